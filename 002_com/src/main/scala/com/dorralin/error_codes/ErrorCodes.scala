/*
 * Finds the category whose inclusive min–max range holds a code, throwing RuntimeException when
 * none does.
 */
package com.dorralin.error_codes

// Provides categories for looking up codes
object ErrorCodes {
  val Categories = List[CategoryInfo](DSS, PRIME, ETL)

  def lookupCategory(code: Int): CategoryInfo = {
    val matcher = Categories.filter(x => (code >= x.getMin()) && (code <= x.getMax()))
    if (matcher.isEmpty) {
      throw new RuntimeException(s"Unable to lookup category for code $code")
    }
    // Overlapping ranges resolve by Categories list order.
    matcher.head
  }
}
