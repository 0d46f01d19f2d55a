/*
 * Lets JEXL expressions operate on Spark columns. JexlArithmetic finds operator overloads by
 * reflection on the arithmetic class, so these methods take over when the left operand is a Column
 * and build a new Column instead of computing a value. The arrayGet and arraySet methods handle
 * bracket access on an ExpDataFrame, resolving a column by position or by name. Assignments change
 * the wrapped frame in place.
 */
package com.dorralin.dssetl.lib.expression

import com.dorralin.dssetl.lib.exceptions.DssExpressionException
import org.apache.commons.jexl3.JexlArithmetic
import org.apache.spark.sql.Column

class DFArithmetic(asStrict: Boolean) extends JexlArithmetic(asStrict) {
  def mod(left: Column, right: Any): Column = left.mod(right)
  def add(left: Column, right: Any): Column = left.plus(right)
  def subtract(left: Column, right: Any): Column = left.minus(right)
  def multiply(left: Column, right: Any): Column = left.multiply(right)
  def divide(left: Column, right: Any): Column = left.divide(right)
  def equals(left: Column, right: Any): Column = left.equalTo(right)
  def lessThan(left: Column, right: Any): Column = left.lt(right)
  def greaterThan(left: Column, right: Any): Column = left.gt(right)
  def lessThanOrEqual(left: Column, right: Any): Column = left.leq(right)
  def greaterThanOrEqual(left: Column, right: Any): Column = left.geq(right)

  /**
   * An Integer key goes to col(Int), which maps the position to a name, so df[0] reads the first
   * column. A String key reads by name. Any other key type, such as a Long, throws
   * DssExpressionException.
   */
  def arrayGet(df: ExpDataFrame, property: Any): Column = property match {
    case i: java.lang.Integer => df.col(i)
    case s: String => df.col(s)
    case _ => throw DssExpressionException("Invalid expression: unsupported column address type",
      "unsupported column address type")
  }
  def arraySet(df: ExpDataFrame, property: Any, value: Column): Column = {
    property match {
      case i: java.lang.Integer => df.withColumnMutable(i, value)
      case s: String => df.withColumnMutable(s, value)
      case _ => throw DssExpressionException("Invalid expression: unsupported column address type",
        "unsupported column address type")
    }
    // The frame is replaced in place through withColumnMutable. Returning the assigned Column lets
    // an assignment expression such as df['x'] = df['y'] * 2 evaluate to that Column.
    value
  }
}
