/*
 * Validates a Long node property. The declared getter type must be long or java.lang.Long, and the
 * value must fall within optional inclusive bounds, which are reported as "none" when unset.
 */
package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.exceptions.{DssInvalidNumericParameterException, DssUnexpectedNodeParameterTypeException}
import com.dorralin.dssetl.lib.nodes.Node

/** IntegerParameterType represents Long in Java
  */
case class IntegerParameterType(min: Option[Long] = None, max: Option[Long] = None) extends ParameterType("long") {
  private val minValue: Long = min.getOrElse(Long.MinValue)
  private val maxValue: Long = max.getOrElse(Long.MaxValue)

  override def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    val propertyType: Class[_] = propertyDescriptor.getPropertyType
    if (propertyType != classOf[Long] && propertyType != classOf[java.lang.Long]) {
      throw new DssUnexpectedNodeParameterTypeException(
        "expected integer", node.getNodeName, propertyType.getSimpleName, "integer")
    }

    // The cast unboxes the reflective result. An int or Integer property never gets this far,
    // because the type check above already rejected it.
    val value: Long = propertyDescriptor.getReadMethod.invoke(node).asInstanceOf[Long]
    if (value < minValue || value > maxValue) {
      throw new DssInvalidNumericParameterException(
        f"Invalid integer parameter $value",
        node.getNodeName, propertyDescriptor.getName, min.map(_.toString).getOrElse("none"),
        max.map(_.toString).getOrElse("none"), value.toString)
    }
  }
}
