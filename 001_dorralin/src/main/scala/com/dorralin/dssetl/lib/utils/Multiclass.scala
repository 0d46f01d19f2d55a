/*
 * Records the row count and the number of distinct classes seen.
 */
package com.dorralin.dssetl.lib.utils

case class Multiclass(totalCount: Long, classCardinality: Int) extends ProblemType {

  override def toString: String =
    ProblemType.Multiclass
}
