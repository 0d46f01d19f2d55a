/*
 * Collects a node's handle names, parameter definitions and output location names through chained
 * add calls, then turns them into a NodeDescriptor. Each add method appends to one buffer and
 * returns the same helper, so definitions keep their call order. createDescriptor copies the
 * buffers into immutable lists and wraps the handles in IODescriptors. Those constructors throw on
 * repeated handle names, so such mistakes surface only then.
 */
package com.dorralin.dssetl.lib.schema

import com.dorralin.dssetl.lib.nodes.Node

import scala.collection.mutable.ListBuffer

// Helper used to build node descriptor
class NodeDescriptorHelper(className: String, exposedName: String, categoryName: String) {
  /**
   * Required and optional names are kept apart per side, so each pair becomes one IODescriptor;
   * nothing here checks them for repeats.
   */
  private val inputs = new ListBuffer[String]
  private val optionalInputs = new ListBuffer[String]
  private val outputs = new ListBuffer[String]
  private val optionalOutputs = new ListBuffer[String]
  /**
   * Shared by all add*Parameter methods in call order; parameter names are not checked for repeats
   * here.
   */
  private val parameters = new ListBuffer[ParameterDefinition]
  private val outputLocationNames = new ListBuffer[String]

  def addOutputLocationName(name: String): NodeDescriptorHelper = {
    outputLocationNames += name
    this
  }

  def addInput(name: String): NodeDescriptorHelper = {
    inputs += name
    this
  }

  def addOptionalInput(name: String): NodeDescriptorHelper = {
    optionalInputs += name
    this
  }

  def addOutput(name: String): NodeDescriptorHelper = {
    outputs += name
    this
  }

  def addOptionalOutput(name: String): NodeDescriptorHelper = {
    optionalOutputs += name
    this
  }

  /**
   * Every parameter defaults to required; callers pass required = false for optional ones.
   */
  def addStringParameter(name: String, required: Boolean = true, options: Option[Array[String]] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, StringParameterType(options))
    this
  }

  def addBooleanParameter(name: String, required: Boolean = true): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, BooleanParameterType)
    this
  }

  def addIntegerParameter(name: String, required: Boolean = true, min: Option[Long] = None, max: Option[Long] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, IntegerParameterType(min, max))
    this
  }

  def addFloatParameter(name: String, required: Boolean = true, min: Option[Double] = None, max: Option[Double] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, FloatParameterType(min, max))
    this
  }

  /**
   * minItems and maxItems are passed to the array type, while the element type is built with its
   * defaults, so items get no options or value bounds.
   */
  def addStringArrayParameter(name: String, required: Boolean = true, minItems: Option[Int] = None, maxItems: Option[Int] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, ArrayParameterType(StringParameterType(), minItems, maxItems))
    this
  }

  def addBooleanArrayParameter(name: String, required: Boolean = true, minItems: Option[Int] = None, maxItems: Option[Int] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, ArrayParameterType(BooleanParameterType, minItems, maxItems))
    this
  }

  def addIntegerArrayParameter(name: String, required: Boolean = true, minItems: Option[Int] = None, maxItems: Option[Int] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, ArrayParameterType(IntegerParameterType(), minItems, maxItems))
    this
  }

  def addFloatArrayParameter(name: String, required: Boolean = true, minItems: Option[Int] = None, maxItems: Option[Int] = None): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, ArrayParameterType(FloatParameterType(), minItems, maxItems))
    this
  }

  /**
   * Only the value type is chosen for maps; there is no size setting as with arrays.
   */
  def addStringMapParameter(name: String, required: Boolean = true): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, MapParameterType(StringParameterType()))
    this
  }

  def addIntegerMapParameter(name: String, required: Boolean = true): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, MapParameterType(IntegerParameterType()))
    this
  }

  def addFloatMapParameter(name: String, required: Boolean = true): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, MapParameterType(FloatParameterType()))
    this
  }

  def addBooleanMapParameter(name: String, required: Boolean = true): NodeDescriptorHelper = {
    parameters += ParameterDefinition(name, required, MapParameterType(BooleanParameterType))
    this
  }

  /**
   * May be called more than once, since each call snapshots the current buffers and later add
   * calls leave earlier descriptors unchanged.
   */
  def createDescriptor(): NodeDescriptor = {
    new NodeDescriptor(
      className,
      exposedName,
      categoryName,
      new IODescriptor(inputs.toList, optionalInputs.toList),
      new IODescriptor(outputs.toList, optionalOutputs.toList),
      ParameterDescriptors(parameters.toList),
      outputLocationNames.toList
    )
  }
}

object NodeDescriptorHelper {
  /**
   * Takes the class name from the node's runtime class, so a subclass instance records the
   * subclass name.
   */
  def apply(node: Node): NodeDescriptorHelper = new NodeDescriptorHelper(node.getClass.getName, node.exposedName, node.categoryName)
}
