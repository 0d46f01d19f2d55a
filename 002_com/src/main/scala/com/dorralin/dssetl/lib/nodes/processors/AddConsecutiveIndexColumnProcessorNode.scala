/*
 * Adds an index column to the node's default input by passing the data and the configured column
 * name to RowNumerator.addColumnIndex, then stores the result as the default output in the same
 * data collection. The descriptor from setupDescriptor exposes one input, one output and the
 * optional indexColumnName parameter, which matches the bean property below.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.utils.partitioner.Partitioner
import com.dorralin.dssetl.lib.utils.partitioner.RowNumerator

import scala.beans.BeanProperty

@SerialVersionUID(1L)
class AddConsecutiveIndexColumnProcessorNode extends Node with ProcessorNode {
  override def exposedName: String = AddConsecutiveIndexColumnProcessorNode.NodeName

  /**
   * Declares one Spark action for the numbering step, unlike addIndexColumn, which stays lazy.
   */
  override def getSparkActions: Int = 1

  override def setupDescriptor: NodeDescriptor = {

    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)

    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("indexColumnName", required = false)
    helper.createDescriptor()

  }

  /**
   * The parameter is optional, so this shared default is the name used when no value is given.
   */
  @BeanProperty
  var indexColumnName: String = Partitioner.DefaultRowIndexColumnName

  /**
   * Input and output both go through context.dataCollection, and returning None means this node
   * adds no DataReport.
   */
  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    val outputData = RowNumerator.addColumnIndex(defaultInputData, indexColumnName)
    setDefaultOutputData(outputData, context.dataCollection)
    None
  }
}

object AddConsecutiveIndexColumnProcessorNode {
  private val nodeName = "addConsecutiveIndexColumn"

  /**
   * exposedName reads this value, so the instance and its descriptor carry the same node name.
   */
  def NodeName: String = nodeName
}
