/*
 * Validates a floating-point node property. The declared type must be float or double, primitive
 * or boxed, and the value read, widened to double, must lie within optional inclusive bounds.
 */
package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.exceptions.{DssInvalidNumericParameterException, DssUnexpectedNodeParameterTypeException}
import com.dorralin.dssetl.lib.nodes.Node

case class FloatParameterType(min: Option[Double] = None, max: Option[Double] = None) extends ParameterType("double") {
  /**
   * Missing bounds default to the extreme finite doubles, so only the configured side constrains:
   * min = Some(0.5) alone rejects 0.4 and accepts 1e300.
   */
  private val minValue: Double = min.getOrElse(Double.MinValue)
  private val maxValue: Double = max.getOrElse(Double.MaxValue)

  override def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    val propertyType: Class[_] = propertyDescriptor.getPropertyType
    if (propertyType != classOf[Float] &&
      propertyType != classOf[java.lang.Float] &&
      propertyType != classOf[Double] &&
      propertyType != classOf[java.lang.Double]) {
      throw new DssUnexpectedNodeParameterTypeException(
        "expected float", node.getNodeName, propertyType.getSimpleName, "float")
    }

    // A float or double is widened to a double; a null result becomes 0.0 here and is
    // range-checked like any other value.
    val value: Double = propertyDescriptor.getReadMethod.invoke(node) match {
      case number: Number => number.doubleValue()
      case _ => 0.0
    }
    // A NaN value compares false against both bounds and so is not rejected here.
    if (value < minValue || value > maxValue) {
      throw new DssInvalidNumericParameterException(
        f"Invalid float parameter $value",
        node.getNodeName, propertyDescriptor.getName, min.map(_.toString).getOrElse("none"),
        max.map(_.toString).getOrElse("none"), value.toString)
    }
  }
}
