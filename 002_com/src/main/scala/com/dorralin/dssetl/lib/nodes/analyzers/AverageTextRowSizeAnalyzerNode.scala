/*
 * Analyzer node that reads its default input dataset, has DatasetUtils compute the mean size of
 * its first rows for a given delimiter and row count, and returns that value in a DataReport under
 * the key "rowSize". setupDescriptor declares one input and two optional parameters. The mutable
 * fields hold those parameters, so setters must run before analyze for their values to be used.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.AnalyzerNode
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema._
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils
import org.apache.spark.sql.Dataset

class AverageTextRowSizeAnalyzerNode extends Node with AnalyzerNode {
  import AverageTextRowSizeAnalyzerNode._

  var delimiter: String = ","
  /**
   * DefaultNumOfRows is an Int widened to Long here, so the default is 1000.
   */
  var numOfRows: Long = DefaultNumOfRows

  override def getSparkActions: Int = 1

  override def exposedName: String = NodeName

  override def setupDescriptor: NodeDescriptor = {
    implicit val helper: NodeDescriptorHelper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)

    helper.addInput(DefaultInputName)
    // The descriptor rejects values below 1, but setNumOfRows itself accepts any Long.
    helper.addIntegerParameter("numOfRows", required = false, min = Some(1))
    helper.addStringParameter("delimiter", required = false)

    helper.createDescriptor()
  }

  override def analyze(context: EtlExecutionContext): DataReport = {
    val input = getDefaultInputData(context.dataCollection)

    // Uses the current delimiter and numOfRows, which stay at "," and 1000 unless the setters
    // change them.
    val firstRowsMeanSize = DatasetUtils.firstRowsMeanSize(input, delimiter, numOfRows)

    // The report map has exactly one entry, whose value is the unchanged result of
    // firstRowsMeanSize.
    val results = Map("rowSize" -> firstRowsMeanSize)
    DataReport(getNodeName, exposedName, results)
  }

  def getDelimiter: String = delimiter

  def getNumOfRows: Long = numOfRows

  def setDelimiter(x: String): Unit = {
    delimiter = x
  }

  /**
   * Later analyze calls read the new value, since the field is read on each call.
   */
  def setNumOfRows(x: Long): Unit = {
    numOfRows = x
  }

}

object AverageTextRowSizeAnalyzerNode {
  val NodeName = "averageTextRowSize"

  val DefaultSeed: Int = 1234
  val DefaultRatio: Double = 0.01
  val DefaultNumOfRows: Int = 1000

}
