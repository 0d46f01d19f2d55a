/*
 * Defines a batch input node that reads ORC data from inputPath into a Spark DataFrame and
 * publishes it as the node's single default output. setupDescriptor declares that output and a
 * string parameter named inputPath. load hands inputPath straight to the reader, so it must be set
 * through its bean setter before load runs.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import scala.beans.BeanProperty

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.BatchInputNode
import com.dorralin.dssetl.lib.nodes.Constants.DefaultOutputName
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.security.UserDataFrameReader.decorateDataFrameReader

@SerialVersionUID(1L)
class OrcFileInputNode extends Node with BatchInputNode with Serializable {

  override def getSparkActions: Int = 1
  override def exposedName: String = OrcFileInputNode.NodeName

  @BeanProperty var inputPath: String = _

  override def setupDescriptor(): NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, this.categoryName)

    helper.addOutput(DefaultOutputName)

    helper.addStringParameter("inputPath")

    helper.createDescriptor()
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {

    val userInfo = context.getUserInfo

    // The reader is built with the custom ORC format, then wrapped by decorateDataFrameReader so
    // the load goes through loadAsUser with the context's user info. The resulting frame is stored
    // under the default output in the context's data collection.
    setDefaultOutputData(decorateDataFrameReader(context.getSqlContext.read.format("com.dorralin.dssetl.lib.spark.orc")).loadAsUser(userInfo, inputPath), context.dataCollection)
    // This node produces no DataReport; its result reaches later steps only through the default
    // output.
    None
  }
}

object OrcFileInputNode extends Serializable {
  val NodeName = "orc"
}
