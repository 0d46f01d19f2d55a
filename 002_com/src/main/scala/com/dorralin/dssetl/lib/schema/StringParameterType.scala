/*
 * Validates a string node property: its declared type must be String, and when choices are
 * configured the value read must be one of them.
 */
package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.exceptions.{DssInvalidChoiceException, DssMissingChoiceException, DssUnexpectedNodeParameterTypeException}
import com.dorralin.dssetl.lib.nodes.Node

case class StringParameterType(options: Option[Array[String]] = None) extends ParameterType("string") {
  override def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    if (propertyDescriptor.getPropertyType != classOf[String]) {
      throw new DssUnexpectedNodeParameterTypeException(
        "expected string", node.getNodeName, propertyDescriptor.getPropertyType.getSimpleName, "string")
    }

    if (options.isDefined) {
      val value: String = propertyDescriptor.getReadMethod.invoke(node).asInstanceOf[String]

      // options is known to be defined here, so the getOrElse fallback is not reached. contains
      // compares with equality, so a null value fails unless null is itself among the choices.
      if (!options.getOrElse(throw new DssMissingChoiceException(
        "Can't get choices", node.getNodeName, propertyDescriptor.getName)).contains(value)) {
        throw new DssInvalidChoiceException(
            f"Invalid constrained choice $value for string parameter",
          node.getNodeName, value, propertyDescriptor.getName)
      }
    }
  }
}
