package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.nodes.Node

/** ParameterDefinition for a Node
  *
  * @param name is Node's parameterName
  * @param required flag that tells whether the parameter is required
  * @param parameterType is the definition of the parameter type
  */
case class ParameterDefinition(
                               name: String,
                               required: Boolean,
                               parameterType: ParameterType) {
  /**
   * Only the parameter type is checked here. The name and required fields are not consulted.
   */
  def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    parameterType.validate(node, propertyDescriptor)
  }
}
