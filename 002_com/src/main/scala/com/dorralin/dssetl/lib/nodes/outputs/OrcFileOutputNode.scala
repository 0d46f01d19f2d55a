/*
 * Writes the node's default input DataFrame to disk as ORC through Spark's DataFrameWriter. The
 * descriptor declares one input and the string parameters outputFile and saveMode, and doStore
 * reads those same bean fields when it writes.
 */
package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{FileOutputNode, Node, Constants}
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import scala.beans.BeanProperty

class OrcFileOutputNode extends Node with FileOutputNode with Serializable {
  @BeanProperty var outputFile: String = _
  /**
   * Spark maps "default" to the same behaviour as "error", so writing to a path that already
   * exists fails unless the mode is changed.
   */
  @BeanProperty var saveMode: String = "default"

  /**
   * Reports one Spark action, matching the single save call in doStore.
   */
  override def getSparkActions: Int = 1

  override def exposedName: String = OrcFileOutputNode.NodeName

  override def setupDescriptor(): NodeDescriptor = {
    val helper = createNodeDescriptorHelper
    helper.addInput(Constants.DefaultInputName)
    helper.addStringParameter("outputFile")
    helper.addOutputLocationName("outputFile")
    helper.addStringParameter("saveMode", required=false, options = Some(Array(
      "overwrite",
      "append",
      "ignore",
      "error",
      "default")))

    helper.createDescriptor()
  }

  override protected def doStore(context: EtlExecutionContext): Option[DataReport] = {
    this.getDefaultInputData(context.dataCollection)
      .write
      .format("orc")
      .mode(saveMode)
      .save(outputFile)

    // No DataReport is built; writing the files is the node's only effect.
    None
  }
}

object OrcFileOutputNode extends Serializable {
  val NodeName: String = "orc"
}
