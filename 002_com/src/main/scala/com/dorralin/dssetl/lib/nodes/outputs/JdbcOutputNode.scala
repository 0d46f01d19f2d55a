package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, JdbcNode, Node, OutputNode}

object JdbcOutputNode {
  val NodeName = "jdbc"
  val DefaultBatchSize = 1000
}

/**
  * Output to JDBC database node.
  *
  * Set 'url' and 'dbtable' values to get to the desired database and table.
  *
  * Modes for 'saveMode'
  * * 'overwrite' - Drop the table and recreate it via the JDBC dialect
  * * 'append' - Insert into table. Will complain about conflicts with existing schema or data
  * * 'error' - If the table exists an exception will be thrown
  * * 'ignore' - If the table exits, do not create it
  *
  * URL parameters can be be put in either the 'url' parameter or in the 'properties' parameter.
  *
  * Known 'properties'
  * * user
  * * password
  * * batchsize - default value is 1000
  * * isolationLevel - one of 'NONE', 'READ_COMMITTED', or 'REPEATABLE_READ'. Default is 'READ_UNCOMMITTED'.
  * Performance considerations apply.
  *
  * Increase the number of partitions of the input data frame to gain additional parallellism
  *
  */
class JdbcOutputNode extends Node with JdbcNode with OutputNode with Serializable {

  import JdbcOutputNode.NodeName

  override def exposedName: String = NodeName

  override def getSparkActions: Int = 1

  override def setupDescriptor: NodeDescriptor = {
    val helper: NodeDescriptorHelper = createNodeDescriptorHelper()
    helper.addInput(Constants.DefaultInputName)
    addJdbcProperties(helper)
    helper.addStringParameter("saveMode", required = false, options = Some(Array("overwrite", "append", "ignore", "error")))
    helper.addIntegerParameter("batchSize", required = false)
    helper.createDescriptor()
  }

  /**
   * The default of append inserts into the existing table instead of dropping it.
   */
  var saveMode: String = "append"
  /**
   * Held as a Long although the descriptor declares an integer parameter.
   */
  var batchSize: Long = JdbcOutputNode.DefaultBatchSize

  override def store(context: EtlExecutionContext): Option[DataReport] = {
    // This must run before the write, which reads dbtable.
    normalizeTableName() // defined in JdbcNode
    val defaultInputData = getDefaultInputData(context.dataCollection)

    // getProperty returns null when the key is absent, and only then is registration skipped.
    val keyFilePath = credentialsDataWithKeyFile.getProperty("private_key_file")
    if(keyFilePath != null) {
      context.registerPrivateKeyFile(keyFilePath)
      logInfo(s"dssetl output node register context with key file $keyFilePath")
    }

    // url and dbtable go in both as options and as jdbc arguments, and the credentials properties
    // are passed as well. saveMode goes straight to Spark.
    defaultInputData.write.mode(saveMode).format("jdbc")
      .option("url", url)
      .option("dbtable", dbtable)
      .option("driver", driver)
      .option("batchSize".toLowerCase, batchSize)  // not case sensative in spark
      .jdbc(url, dbtable, credentialsDataWithKeyFile)
    // No data report is produced for JDBC output.
    None
  }

  def getBatchSize(): Long = batchSize

  def getSaveMode(): String = saveMode

  def setBatchSize(value: Long): Unit = batchSize = value

  def setSaveMode(value: String): Unit = saveMode = value

}
