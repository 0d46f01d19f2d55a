/*
 * Treats a value as missing when it is null or when its string form is one of a fixed set of
 * placeholder tokens.
 */
package com.dorralin.dssetl.lib.utils

private[dssetl] object StringUtils {

  private val nullValues = Set(
    "null", "na", "n/a", "#N/A", "N/A", "?", ".", "", "Inf", "INF", "inf", "-Inf", "-INF", "-inf", " ", "None",
    "#N/A N/A", "#NA", "-1.#IND", "-1.#QNAN", "-NaN", "-nan", "1.#IND", "1.#QNAN", "NA", "NULL", "NaN", "nan")

  def StringNullValues: Set[String] = nullValues
  def isNullValue(v: Any): Boolean = v match {
    case null => true // scalastyle:off null
    // Matching is exact and case-sensitive on toString, so "NULL" matches but "Null" does not.
    case other => StringNullValues contains other.toString
  }
}
