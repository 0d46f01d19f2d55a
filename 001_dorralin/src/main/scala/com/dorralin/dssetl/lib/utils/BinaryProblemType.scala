/*
 * Shared shape for problem types that split values into a minority and a majority side.
 */
package com.dorralin.dssetl.lib.utils

trait BinaryProblemType extends ProblemType {
  def isMinority: (Any) => Boolean
  def isMajority: (Any) => Boolean

  def minorityCount: Long
  def majorityCount: Long

  def minorityClass: Option[Any]
  def majorityClass: Any
}
