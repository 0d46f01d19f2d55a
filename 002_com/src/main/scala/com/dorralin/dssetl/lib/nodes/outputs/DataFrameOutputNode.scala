/*
 * Keeps the default input DataFrame when store runs, so Scala code in the same runtime can read it
 * later through getDataFrame; no Spark action runs and no report is returned.
 */
package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node, OutputNode}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import org.apache.spark.sql.DataFrame

object DataFrameOutputNode {
  val NodeName: String = "dataFrame"
}

/**
  * Node handing off data to another consumer in the Scala runtime.
  *
  * Makes a Spark DataFrame available via the `getDataFrame` method.
  *
  */
class DataFrameOutputNode extends Node with OutputNode {

  import com.dorralin.dssetl.lib.nodes.outputs.DataFrameOutputNode.NodeName

  /**
   * None until store runs; each later store call replaces the kept frame.
   */
  private var dataFrame: Option[DataFrame] = None

  override def exposedName: String = NodeName

  /**
   * Zero, since store only keeps a reference and starts no Spark job.
   */
  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper: NodeDescriptorHelper = createNodeDescriptorHelper()
    helper.addInput(Constants.DefaultInputName)
    helper.createDescriptor()
  }

  override def store(context: EtlExecutionContext): Option[DataReport] = {
    dataFrame = Some(getDefaultInputData(context.dataCollection))
    None
  }

  def getDataFrame: Option[DataFrame] = dataFrame

}
