/*
 * Writes the node's default input data frame with the data source named in doStore to outputFile,
 * using the configured save mode and compression codec. doStore first sets the session-wide Avro
 * compression setting and then performs the write. That setting is not restored afterwards, so it
 * stays in the shared SQL context. No report is produced. Bean-style getters and setters expose
 * the three fields behind the descriptor's parameters.
 */
package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.FileOutputNode
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.EtlExecutionContext

/**
  * companion object for AvroFileOutputNode
  * carries node name
  */
object AvroFileOutputNode extends Serializable {
  val NodeName = "avro"
}

/**
  * Node that writes file in `avro` format
  */
@SerialVersionUID(1L)
class AvroFileOutputNode extends Node with FileOutputNode with Serializable {

  protected var outputFile: String = _
  /**
   * Copied as-is into spark.sql.avro.compression.codec.
   */
  protected var compressionCodec: String = "uncompressed"
  /**
   * Passed directly to DataFrameWriter.mode, where Spark treats "default" like "error", so
   * existing output makes the write fail.
   */
  protected var saveMode: String = "default"

  override def exposedName: String = AvroFileOutputNode.NodeName

  override def getSparkActions: Int = 1

  override def setupDescriptor: NodeDescriptor = {
    val helper = createNodeDescriptorHelper
    helper.addInput(Constants.DefaultInputName)
    helper.addStringParameter("outputFile")
    helper.addOutputLocationName("outputFile")
    helper.addStringParameter("saveMode",
      required = false,
      options = Some(Array("overwrite", "append", "ignore", "error", "default")))
    helper.addStringParameter("compressionCodec", required = false)
    helper.createDescriptor
  }

  override def doStore(context: EtlExecutionContext): Option[DataReport] = {
    // This must come before the write, because the codec is read from the session configuration
    // when the files are written.
    context.getSqlContext.setConf("spark.sql.avro.compression.codec", compressionCodec)
    getDefaultInputData(context.dataCollection)
      .write
      .format("org.apache.spark.sql.avro.dorralin")
      .mode(saveMode)
      .save(outputFile)

    // Returning None means the node reports no metrics.
    None
  }

  // bean-style getters and setters
  def getCompressionCodec: String = compressionCodec
  def getOutputFile: String = outputFile
  def getSaveMode: String = saveMode

  def setCompressionCodec(x: String): Unit = {
    compressionCodec = x
  }
  def setOutputFile(x: String): Unit = {
    outputFile = x
  }
  def setSaveMode(x: String): Unit = {
    saveMode = x
  }
}
