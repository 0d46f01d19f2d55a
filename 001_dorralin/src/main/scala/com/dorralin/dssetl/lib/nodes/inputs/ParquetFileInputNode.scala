/*
 * Defines a batch input node that reads Parquet data from inputPath into a Spark DataFrame and
 * publishes it as the single default output. Six boolean flags configure the reader.
 * setupDescriptor declares inputPath as a string parameter and the six flags as optional boolean
 * parameters, whose values arrive through the bean setters. load then turns each flag into a
 * reader option and loads through the user-aware wrapper, returning no report.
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
class ParquetFileInputNode extends Node with BatchInputNode with Serializable {

  override def getSparkActions: Int = 1
  override def exposedName: String = ParquetFileInputNode.NodeName

  /**
   * These field values apply when the matching bean setter is never called; the descriptor
   * declares no defaults.
   */
  @BeanProperty var inputPath: String = _
  @BeanProperty var binaryAsString: Boolean = false
  @BeanProperty var int96AsTimestamp: Boolean = true
  @BeanProperty var cacheMetadata: Boolean = true
  @BeanProperty var filterPushdown: Boolean = true
  @BeanProperty var convertMetastoreParquet: Boolean = true
  @BeanProperty var mergeSchema: Boolean = false

  override def setupDescriptor(): NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, this.categoryName)

    helper.addOutput(DefaultOutputName)

    // inputPath is added without required = false, unlike every flag below.
    helper.addStringParameter("inputPath")
    // A flag left out of the configuration keeps its field initializer; for example, mergeSchema
    // stays false and filterPushdown stays true.
    helper.addBooleanParameter("binaryAsString", required = false)
    helper.addBooleanParameter("int96AsTimestamp", required = false)
    helper.addBooleanParameter("cacheMetadata", required = false)
    helper.addBooleanParameter("filterPushdown", required = false)
    helper.addBooleanParameter("convertMetastoreParquet", required = false)
    helper.addBooleanParameter("mergeSchema", required = false)

    helper.createDescriptor()
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {

    val userInfo = context.getUserInfo

    // Each flag is passed as a string via Boolean.toString, so mergeSchema = false becomes
    // "false". All six options are set on the plain reader before decorateDataFrameReader wraps
    // it, and loadAsUser is then called on the wrapped value.
    setDefaultOutputData(decorateDataFrameReader(
      context.getSqlContext.read.format("com.dorralin.dssetl.lib.spark.parquet")
        .option("binaryAsString", binaryAsString.toString)
        .option("int96AsTimestamp", int96AsTimestamp.toString)
        .option("cacheMetadata", cacheMetadata.toString)
        .option("filterPushdown", filterPushdown.toString)
        .option("convertMetastoreParquet", convertMetastoreParquet.toString)
        .option("mergeSchema", mergeSchema.toString))
        .loadAsUser(userInfo, inputPath), context.dataCollection)
    // Like the ORC node, this returns no report and publishes data only through the default
    // output.
    None
  }
}

object ParquetFileInputNode extends Serializable {
  val NodeName = "parquet"
}
