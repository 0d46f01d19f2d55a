/*
 * Turns the node's default input dataset into a report that carries all of its rows, with one
 * declared input and one Spark action.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.AnalyzerNode
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema._
import org.apache.spark.sql.Dataset

class DataFrameToReportAnalyzerNode extends Node with AnalyzerNode {
  import DataFrameToReportAnalyzerNode._

  override def getSparkActions: Int = 1

  override def exposedName: String = NodeName

  override def setupDescriptor: NodeDescriptor = {
    implicit val helper: NodeDescriptorHelper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)

    helper.addInput(DefaultInputName)
    helper.createDescriptor()
  }

  override def analyze(context: EtlExecutionContext): DataReport = {
    val input: Dataset[_] = getDefaultInputData(context.dataCollection)

    // collect() is the single Spark action counted by getSparkActions; it pulls every row into
    // driver memory, so the report grows with the input.
    DataReport(getNodeName, exposedName, input.collect())
  }
}

object DataFrameToReportAnalyzerNode {
  val NodeName = "dataFrameToReport"
}
