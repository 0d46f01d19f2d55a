/*
 * Holds a lower and an upper bound, and getFraction returns their width.
 */
package com.dorralin.dssetl.lib.utils.partitioner

case class Bounds(bottomBound: Double, topBound: Double) {
  def getFraction(): Double = {
    topBound - bottomBound
  }
}
