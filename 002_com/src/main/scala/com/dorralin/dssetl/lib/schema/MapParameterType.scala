/*
 * Validates a map-valued property. It first checks that the declared type can hold a
 * java.util.Map, then samples one entry. That entry's key must be exactly String, and its value
 * exactly the boxed class matching the values type.
 */
package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor
import java.util

import com.dorralin.dssetl.lib.exceptions.{DssUnexpectedNodeMapElementTypeException, DssUnexpectedNodeParameterTypeException}
import com.dorralin.dssetl.lib.nodes.Node

case class MapParameterType(values: ParameterType) extends ParameterType("map") {
  private def validateAny[T](nodeName: String, any: Any, expectedType: Class[T], expectedTypeStr: String): Unit = {
    // Runtime classes are compared for equality, not assignability: a java.lang.Integer value
    // fails an integer check that expects java.lang.Long.
    if (any.getClass != expectedType) {
      throw new DssUnexpectedNodeMapElementTypeException(
        s"expected $expectedTypeStr", nodeName, any.getClass.getSimpleName, expectedTypeStr)
    }
  }

  private def validateKey(nodeName: String, key: Object): Unit = {
    validateAny(nodeName, key, classOf[java.lang.String], "string")
  }

  private def validateValue(nodeName: String, value: Object): Unit = values match {
    case _: StringParameterType => validateAny(nodeName, value, classOf[java.lang.String], "string")
    case BooleanParameterType => validateAny(nodeName, value, classOf[java.lang.Boolean], "boolean")
    case _: IntegerParameterType => validateAny(nodeName, value, classOf[java.lang.Long], "integer")
    case _: FloatParameterType => validateAny(nodeName, value, classOf[java.lang.Double], "double")
    // Nested array or map value types are not handled and raise a plain RuntimeException rather
    // than a Dss exception.
    case arr =>
      throw new RuntimeException(f"Unsupported ParameterType ${arr.typeName}")
  }

  override def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    val propertyType: Class[_] = propertyDescriptor.getPropertyType
    // In this direction, isAssignableFrom accepts a property declared as Map or as a supertype
    // such as Object. It rejects a concrete declared type such as HashMap.
    if (!propertyType.isAssignableFrom(classOf[util.Map[Object, Object]])) {
      throw new DssUnexpectedNodeParameterTypeException(
        "expected map", node.getNodeName, propertyType.getSimpleName, "map")
    }

    val map: util.Map[Object, Object] = propertyDescriptor.getReadMethod.invoke(node).asInstanceOf[util.Map[Object, Object]]

    // Only the first entry in the map's iteration order is checked, and an empty map passes with
    // no element checks.
    if (!map.isEmpty) {
      val entry: util.Map.Entry[Object, Object] = map.entrySet().iterator().next()
      validateKey(node.getNodeName, entry.getKey)
      validateValue(node.getNodeName, entry.getValue)
    }
  }
}
