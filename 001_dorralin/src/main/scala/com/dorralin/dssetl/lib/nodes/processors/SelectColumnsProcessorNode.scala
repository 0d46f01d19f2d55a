/*
 * Narrows a Spark DataFrame to a configured list of columns as one processor step. The descriptor
 * declares a default input, a default output and a string-array parameter named "columns". process
 * reads the default input from the context's data collection, checks that each requested name
 * exists, then selects those names in their given order and stores the result as the default
 * output.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.nodes.Constants.{DefaultInputName, DefaultOutputName}
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.utils.DataFrameUtils
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Node, ProcessorNode}
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.col

import scala.beans.BeanProperty

object SelectColumnsProcessorNode {
  final val NodeName = "selectColumns"
}

class SelectColumnsProcessorNode extends Node with DssLogging with ProcessorNode {
  /**
   * Stays null until set, and process uses it as is; its order sets the order of the output
   * columns.
   */
  @BeanProperty var columns: Array[String] = _

  /**
   * Zero because select is a lazy Spark transformation and starts no job by itself.
   */
  override def getSparkActions: Int = 0
  override def exposedName: String = SelectColumnsProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = createNodeDescriptorHelper()
    helper.addInput(DefaultInputName)
    helper.addOutput(DefaultOutputName)
    helper.addStringArrayParameter("columns")
    helper.createDescriptor()
  }

  private def checkColumns(df: DataFrame): Unit = {
    DataFrameUtils.checkColumnsExist(df, columns)
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)

    // Validate before building the select so every requested name is checked against the input
    // first.
    checkColumns(defaultInputData)

    setDefaultOutputData(
      defaultInputData.select(columns.map(name => col(name)): _*),
      context.dataCollection)

    // No data report is produced for this step.
    None
  }
}
