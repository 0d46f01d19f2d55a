/*
 * Accepts a property only if its declared getter type is primitive or boxed boolean; the value
 * itself is never read, so nothing else is checked.
 */
package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.exceptions.DssUnexpectedNodeParameterTypeException
import com.dorralin.dssetl.lib.nodes.Node

case object BooleanParameterType extends ParameterType("boolean") {
  override def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    val propertyType: Class[_] = propertyDescriptor.getPropertyType
    if (propertyType != classOf[Boolean] && propertyType != classOf[java.lang.Boolean]) {
      throw new DssUnexpectedNodeParameterTypeException(
        "expected boolean", node.getNodeName, propertyType.getSimpleName, "boolean")
    }
  }
}
