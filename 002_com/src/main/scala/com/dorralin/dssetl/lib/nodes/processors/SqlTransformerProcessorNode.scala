/*
 * Runs a user-supplied Spark SQL query over one or more inputs and stores the query's result as
 * the default output. setupDescriptor declares one input per name in inputTables, falling back to
 * the default input name. process registers each of those inputs as a temporary view under that
 * name and then executes sql on the session, so the table names in the query must match
 * inputTables.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node}
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}

object SqlTransformerProcessorNode {
  private val nodeName = "sqlTransformer"

  def NodeName: String = nodeName
}

@SerialVersionUID(1L)
class SqlTransformerProcessorNode extends Node with ProcessorNode {

  var sql: String = _
  var inputTables: Array[String] = Array()

  /**
   * One less than the number of input tables, so three tables give 2; once setupDescriptor has
   * filled an empty array with the default input, this is 0.
   */
  def getSparkActions: Int = inputTables.length - 1

  override def exposedName: String = SqlTransformerProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    if (inputTables.isEmpty)
      inputTables = Array(Constants.DefaultInputName)
    inputTables.foreach(helper.addInput(_))
    helper.addStringParameter("sql")
    helper.addStringArrayParameter("inputTables", minItems = Some(1))
    helper.addOutput(Constants.DefaultOutputName)
    helper.createDescriptor
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val dataCollection = context.dataCollection
    // Each input is registered under its own table name so the SQL can refer to it. A view of the
    // same name from an earlier node is replaced.
    inputTables.foreach(table => getInputData(table, dataCollection).createOrReplaceTempView(table))
    val transDF = context.getSparkSession().sql(sql)
    setDefaultOutputData(transDF, dataCollection)

    None
  }

  def getInputTables: Array[String] = inputTables
  def getSql: String = sql

  def setInputTables(x: Array[String]): Unit = {
    inputTables = x
  }
  def setSql(x: String): Unit = {
    sql = x
  }
}
