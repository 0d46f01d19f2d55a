package com.dorralin.dssetl.lib.nodes

import java.beans.{Introspector, PropertyDescriptor}

import com.dorralin.dssetl.lib.exceptions.{DssInvalidNodeHandleNameException, DssMissingNodeParameterException}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper, ParameterDefinition}
import spray.json.JsValue

import scala.collection.immutable.{TreeMap, TreeSet}
import scala.collection.mutable

/**
 * Node is the basic unit of execution within an ETL workflow. Each node has
 * zero or more inputs, and zero or more outputs.
 */
abstract class Node {

  lazy val descriptor: NodeDescriptor = setupDescriptor()

  protected val parametersProvided: mutable.Set[String] = mutable.Set[String]()

  protected var noArguments: String = _

  def getSparkActions: Int
  def getNodeName(): String = Option(nodeName).getOrElse(Constants.UnnamedNodeName)
  def setNodeName(name: String) {
    nodeName = name
  }

  def setupDefaultOutput(): Unit ={
    addOutput(Constants.DefaultOutputName)
  }

  def getDefaultInputData(collection: GraphDataCollection) = getInputData(Constants.DefaultInputName, collection)

  def setDefaultOutputData(df: org.apache.spark.sql.DataFrame, collection: GraphDataCollection): Unit =
    setOutputData(Constants.DefaultOutputName, df, collection)

  def addInput(inputName: String, linkedNode: Node, linkedNodeHandleName: String): Unit = {
    inputs += ((inputName, IOLink(linkedNode.getNodeName, linkedNodeHandleName)))
  }

  def getInputData(inputName: String, collection: GraphDataCollection): org.apache.spark.sql.DataFrame = {
    collection.getInput(inputs.getOrElse(inputName,
      throw new DssInvalidNodeHandleNameException(
        f"Input name $inputName%s does not exist in node ${getNodeName}%s", inputName, getNodeName)
    ))
  }

  def numInputs: Int = inputs.size

  def getInputs: List[String] = inputs.keySet.toList

  def inputExists(inputName: String): Boolean = inputs.contains(inputName)

  def addOutput(outputName: String) = {
    outputs += outputName
  }

  def setOutputData(outputName: String, df: org.apache.spark.sql.DataFrame, collection: GraphDataCollection): Unit = {
    if (!outputs.contains(outputName)) {
      throw new DssInvalidNodeHandleNameException(f"Output name $outputName%s does not exist in node ${getNodeName}%s",
        outputName, getNodeName)
    }
    collection.setOutput(IOLink(getNodeName, outputName), df)
  }

  def numOutputs: Int = outputs.size

  def getOutputs: List[String] = outputs.toList

  def outputExists(outputName: String): Boolean = outputs.contains(outputName)

  def isParameterProvided(name: String): Boolean = parametersProvided.contains(name)
  def setParameterProvided(name: String): Unit = {
    parametersProvided += name
  }

  def customValidate(): Unit = {}

  def validate(): Unit = {
    val beanInfo = Introspector.getBeanInfo(this.getClass)

    descriptor.params.parameters.foreach(
      param => {
        val parameterProvided = isParameterProvided(param.name)
        if (param.required && !parameterProvided) {
          throw new DssMissingNodeParameterException(
            f"Required parameter ${param.name}%s not provided for node $getNodeName%s of type ${descriptor.className}%s",
            getNodeName, param.name)
        }
        if (parameterProvided) {
          beanInfo.getPropertyDescriptors.foreach(propertyDescriptor => validateParam(param, propertyDescriptor))
        }
      }
    )
    validateIO()
    customValidate()
  }

  private def validateParam(param: ParameterDefinition, propertyDescriptor: PropertyDescriptor): Unit = {
    if (param.name == propertyDescriptor.getName) {
      param.validate(this, propertyDescriptor)
    }
  }

  private def validateIO(): Unit = {
    descriptor.inputs.validate(this, isInput = true)
    descriptor.outputs.validate(this, isInput = false)
  }

  def setupDescriptor(): NodeDescriptor

  def exposedName(): String

  def categoryName(): String

  def shortName(): String = descriptor.shortName
  def asJavaObject(): java.lang.Object = descriptor.asJavaObject
  def asJsonObject(): JsValue = descriptor.asJsonObject

  def createNodeDescriptorHelper(): NodeDescriptorHelper = NodeDescriptorHelper(this)

  // *** DO NOT EDIT THE FOLLOWING BLOCK DUE TO JAVA INTEROP ***
  // scalastyle:off simplify.boolean.expression
  def getNoArguments: String = noArguments
  def setNoArguments(value: String): Unit = { noArguments = value }
  // scalastyle:on simplify.boolean.expression

  private var nodeName: String = _
  private var inputs: TreeMap[String, IOLink] = TreeMap.empty[String, IOLink]
  private var outputs: TreeSet[String] = TreeSet.empty[String]
}
