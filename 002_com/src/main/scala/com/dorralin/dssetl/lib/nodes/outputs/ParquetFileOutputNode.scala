/*
 * Writes the node's default input DataFrame as Parquet files, with a configurable compression
 * codec and save mode. setupDescriptor declares the parameters, and doStore passes the matching
 * bean fields to Spark's DataFrameWriter.
 */
package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{FileOutputNode, Node, Constants}
import com.dorralin.dssetl.lib.schema.NodeDescriptor

import scala.beans.BeanProperty

@SerialVersionUID(1l)
class ParquetFileOutputNode extends Node with FileOutputNode with Serializable {

  @BeanProperty var outputFile: String = _
  /**
   * Passed to Spark as the Parquet "compression" option. When no value is configured, the output
   * files are gzip-compressed.
   */
  @BeanProperty var compressionCodec: String = "gzip"
  @BeanProperty var saveMode: String = "default"

  override def getSparkActions: Int = 1

  override def exposedName: String = ParquetFileOutputNode.NodeName

  override def setupDescriptor(): NodeDescriptor = {
    val helper = createNodeDescriptorHelper
    helper.addInput(Constants.DefaultInputName)
    helper.addStringParameter("outputFile")
    helper.addOutputLocationName("outputFile")
    // Unlike saveMode, no list of allowed values is declared here. Any string is accepted at this
    // point and is only checked by Spark when the write runs.
    helper.addStringParameter("compressionCodec", required = false)
    helper.addStringParameter("saveMode", required = false, options = Some(Array(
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
      .mode(saveMode)
      .option("compression", compressionCodec)
      .parquet(outputFile)
    // Returns no report, so only the written files show the result.
    None
  }
}

object ParquetFileOutputNode extends Serializable {
  val NodeName = "parquet"

}
