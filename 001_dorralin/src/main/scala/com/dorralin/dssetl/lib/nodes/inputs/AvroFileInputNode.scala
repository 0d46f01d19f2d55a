/*
 * Defines a batch input node that reads Avro data from the configured inputPath into a Spark
 * DataFrame and publishes it as the node's default output. setupDescriptor declares the one output
 * and the inputPath string parameter, and load reads that path through the user-aware reader.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{BatchInputNode, Constants, Node}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.security.UserDataFrameReader
import scala.beans.BeanProperty

@SerialVersionUID(1L)
class AvroFileInputNode extends Node with BatchInputNode with Serializable {

  override def getSparkActions: Int = 1

  override def exposedName: String = AvroFileInputNode.NodeName

  /**
   * Filled through its bean setter under the same name as the string parameter declared in
   * setupDescriptor, and read only in load.
   */
  @BeanProperty var inputPath: String = _

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, this.exposedName, this.categoryName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("inputPath")
    helper.createDescriptor
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    val userInfo = context.getUserInfo()
    // Loads inputPath as the context's user through the user-aware reader, using the DorraLin
    // Avro format.
    val dataFrame = UserDataFrameReader.decorateDataFrameReader(
      context.getSqlContext().read.format("org.apache.spark.sql.avro.dorralin")
    ).loadAsUser(userInfo, inputPath)

    setDefaultOutputData(dataFrame, context.dataCollection)
    // No report is produced, so downstream nodes get the data only through the data collection.
    None
  }
}

object AvroFileInputNode extends Serializable {
  /**
   * Name returned by exposedName and passed to the descriptor helper.
   */
  val NodeName = "avro"
}
