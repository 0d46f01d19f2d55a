/*
 * Adds an approximate-equality operator ~= to Scala and boxed Java doubles and floats by
 * implicitly wrapping each value in a DoubleDecorator, which compares within ComparisonPrecision.
 */
package com.dorralin.dssetl.common.utils

object DoubleUtils {
  val ComparisonPrecision = 0.000001

  class DoubleDecorator(d: Double) {
    /**
     * Absolute tolerance: 1.0000005 ~= 1.0 holds, 1.00001 ~= 1.0 does not; NaN never matches
     * anything.
     */
    def ~=(other: Double): Boolean = (d - other).abs <= ComparisonPrecision
  }

  implicit def decorateDouble(d: Double): DoubleDecorator = new DoubleDecorator(d)

  implicit def decorateFloat(f: Float): DoubleDecorator = new DoubleDecorator(f.toDouble)

  /**
   * Boxed values are unboxed before wrapping, so a null argument throws NullPointerException
   * instead of comparing.
   */
  implicit def decorateJavaDouble(d: java.lang.Double): DoubleDecorator = new DoubleDecorator(d)

  implicit def decorateJavaFloat(f: java.lang.Float): DoubleDecorator = new DoubleDecorator(f.toDouble)
}
