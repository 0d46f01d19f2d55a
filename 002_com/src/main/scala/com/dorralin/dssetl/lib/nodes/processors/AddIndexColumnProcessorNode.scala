/*
 * Adds a Spark-generated id column to the default input with monotonically_increasing_id and hands
 * the frame on as the default output. No Spark action runs here, which is why getSparkActions
 * reports zero. The descriptor has the same shape as the consecutive-index node: one input, one
 * output and the optional indexColumnName.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import org.apache.spark.sql.functions.monotonically_increasing_id

import scala.beans.BeanProperty

@SerialVersionUID(1L)
class AddIndexColumnProcessorNode extends Node with ProcessorNode {
  override def exposedName: String = AddIndexColumnProcessorNode.NodeName

  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {

    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)

    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("indexColumnName", required = false)
    helper.createDescriptor()
  }

  /**
   * Used when the optional parameter is omitted. An existing column with this name is replaced,
   * not duplicated.
   */
  @BeanProperty
  var indexColumnName: String = "row_id"

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    // The ids are unique and increasing but not consecutive, because the partition index sits in
    // the upper bits: rows in partition 0 get 0, 1, 2, while partition 1 starts at 8589934592 (1
    // << 33).
    val outputData = getDefaultInputData(context.dataCollection)
      .withColumn(indexColumnName, monotonically_increasing_id())
    setDefaultOutputData(outputData, context.dataCollection)
    None
  }
}

object AddIndexColumnProcessorNode {
  private val nodeName = "addIndexColumn"

  def NodeName: String = nodeName
}
