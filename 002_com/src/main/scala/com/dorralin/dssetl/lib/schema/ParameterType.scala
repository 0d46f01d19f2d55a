package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.nodes.Node

/** ParameterType defines Node parameter type and knows how to validate parameter values against the described type
  */
abstract class ParameterType(val typeName: String) {
  /**
   * Returns normally when the property fits this type and reports a mismatch by throwing.
   */
  def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit
}
