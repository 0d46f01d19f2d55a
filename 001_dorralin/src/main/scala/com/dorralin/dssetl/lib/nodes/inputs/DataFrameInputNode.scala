/*
 * Wraps an existing Spark DataFrame as a batch input node. Its descriptor declares one output
 * under the default output name, and load places the given DataFrame there in the context's data
 * collection without reading any source, returning no report.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.BatchInputNode
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import org.apache.spark.sql.DataFrame

object DataFrameInputNode {
  val NodeName = "dataFrame"
}

class DataFrameInputNode(dataFrame: DataFrame) extends Node with BatchInputNode {
  override def exposedName: String = DataFrameInputNode.NodeName
  /**
   * Returns zero because load only hands over the DataFrame and runs no Spark action itself.
   */
  override def getSparkActions(): Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.createDescriptor()
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    setDefaultOutputData(this.dataFrame, context.dataCollection)
    None
  }
}
