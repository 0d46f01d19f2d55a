/*
 * Reads a dataset from inputPath with a Spark reader set to the library's own json format, loading
 * it as the user taken from the execution context. The result is published as the node's default
 * output in the context's data collection. The descriptor declares that single output and the
 * inputPath parameter that load reads.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.BatchInputNode
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.security.UserDataFrameReader

object JsonFileInputNode {
  val NodeName = "json"
}

@SerialVersionUID(1L)
class JsonFileInputNode extends Node with BatchInputNode with Serializable {
  /**
    * The path to input file.
    */
  var inputPath: String = _
  // scalastyle:off
  // @formatter:off
  def getInputPath: String = inputPath
  def setInputPath(value: String) = inputPath = value
  // @formatter:on

  override def getSparkActions: Int = 1

  override def exposedName(): String = JsonFileInputNode.NodeName

  override def setupDescriptor = {
    val helper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("inputPath")
    helper.createDescriptor()
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    val userInfo = context.getUserInfo()

    // The plain reader is wrapped so that loadAsUser can apply the user info to the read of
    // inputPath.
    val dataset = UserDataFrameReader.decorateDataFrameReader(
      context.getSqlContext.read.format("com.dorralin.dssetl.lib.spark.json")).loadAsUser(userInfo, inputPath)

    setDefaultOutputData(
      dataset,
      context.dataCollection
    )
    // No report is returned; the data reaches later nodes only through the default output.
    None
  }
}
