/*
 * Splits a numeric target into zero rows as the majority and non-zero rows as the minority. Its
 * majority item is 0 or 0.0, and it has no minority label.
 */
package com.dorralin.dssetl.lib.utils

case class ZeroInflatedRegression(zeroRecordsCount: Long, nonZeroRecordsCount: Long,
                                  mostFrequentMajorityItem: AnyVal) extends BinaryProblemType {

  private val helper = new ProblemTypeHelper(1)

  override val totalCount: Long = nonZeroRecordsCount + zeroRecordsCount

  override val minorityClass: Option[AnyVal] = None
  override val majorityClass: AnyVal = mostFrequentMajorityItem

  /**
   * Minority and majority are decided by isZero, not by label equality.
   */
  override def isMinority: (Any) => Boolean = (v: Any) => !helper.isZero(v)
  override def isMajority: (Any) => Boolean = (v: Any) => helper.isZero(v)

  override def minorityCount: Long = nonZeroRecordsCount
  override def majorityCount: Long = zeroRecordsCount

  override def toString: String =
    ProblemType.ZeroInflatedRegression
}
