/*
 * Holds the two labels and their counts for a two-class target, and tests values against either
 * label. The test picks the comparison from the label's runtime type. Text values are first
 * normalized with parseNumber, so "1.0" matches a label stored as "1".
 */
package com.dorralin.dssetl.lib.utils

case class BinaryClassification(minClass: Any, majClass: Any,
                                minorityCount: Long, majorityCount: Long) extends BinaryProblemType {

  /**
   * A cache size of 1 makes the helper return its functions without memoization.
   */
  private val helper = new ProblemTypeHelper(1)

  override val totalCount: Long = minorityCount + majorityCount

  override val minorityClass: Some[Any] = Some(minClass)
  override val majorityClass: Any = majClass

  override def isMinority: (Any) => Boolean = (v: Any) => equals(v, minClass)
  override def isMajority: (Any) => Boolean = (v: Any) => equals(v, majClass)

  /**
   * Casts the value to the label's own type before comparing. A label of any type not listed never
   * matches.
   */
  private def equals(value: Any, classValue: Any) = {
    classValue match {
      case d: Double => value.asInstanceOf[Double] == d
      case f: Float => value.asInstanceOf[Float] == f
      case i: Int => value.asInstanceOf[Int] == i
      case l: Long => value.asInstanceOf[Long] == l
      case b: Boolean => value.asInstanceOf[Boolean] == b
      case b: Byte => value.asInstanceOf[Byte] == b
      case s: Short => value.asInstanceOf[Short] == s
      case s: String => helper.parseNumber(value.asInstanceOf[String]) == s
      case _ => false
    }
  }

  override def toString: String =
    ProblemType.BinaryClassification
}
