/*
 * Records how many rows a plain regression target holds.
 */
package com.dorralin.dssetl.lib.utils

case class Regression(totalCount: Long) extends ProblemType {

  override def toString: String =
    ProblemType.Regression
}
