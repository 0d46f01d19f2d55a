/*
 * Splits the default input's rows on one column: rows with a present value go to the default
 * output, and rows whose value is null go to the optional "discarded" output; for a Double or
 * Float column, NaN values are discarded too. customValidate must run before process, because it
 * sanitizes columnName and records whether the discarded output is connected, and process relies
 * on both. The split is built from two Spark filters, and no report is returned.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.common.Sanitizer
import com.dorralin.dssetl.lib
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes._
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import org.apache.spark.sql.types.{DoubleType, FloatType}

import scala.beans.BeanProperty

object FilterNullRecordsProcessorNode {
  val NodeName: String = "filterNullRecords"
  val DiscardedOutputName: String = "discarded"
}

class FilterNullRecordsProcessorNode extends Node
  with ProcessorNode with DssLogging with Serializable {

  /**
   * Set only in customValidate; while it is false, the discarded frame is still defined in process
   * but is never handed to an output.
   */
  private var saveDiscarded: Boolean = false

  @BeanProperty
  var columnName: String = _

  override def getSparkActions: Int = 0

  override def exposedName = FilterNullRecordsProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(DefaultInputName)
    helper.addOutput(DefaultOutputName)
    helper.addOptionalOutput(FilterNullRecordsProcessorNode.DiscardedOutputName)
    helper.addStringParameter("columnName")
    helper.createDescriptor()
  }

  override def customValidate(): Unit = {
    super.customValidate
    saveDiscarded = outputExists(FilterNullRecordsProcessorNode.DiscardedOutputName)
    if (log.isInfoEnabled) {
      val s = if (saveDiscarded) "will" else "won't"
      logInfo(s"The discarded null records $s be saved")
    }

    // Process uses this sanitized name both to reference the column and to find its exact spelling
    // in the schema.
    columnName = Sanitizer.sanitizeName(columnName)
  }

  override def process(context: EtlExecutionContext): Option[lib.DataReport] = {
    val inputData = getDefaultInputData(context.dataCollection)

    val forFilter = inputData(columnName)
    // The lookup is case-insensitive, must match the whole name, and keeps the first schema name
    // that matches.
    val exactColumnName = inputData.schema
      .names
      .find(_.equalsIgnoreCase(columnName))
      .getOrElse(throw new IllegalArgumentException(s"""Field "$columnName" does not exist in the DataFrame"""))
    // Only Double and Float columns get the NaN test. For example, a Double column holding 1.0,
    // null and NaN keeps 1.0 and discards the other two, while a String column discards nulls
    // only.
    val (filteredData, discardedData) = Seq(DoubleType, FloatType).exists(_ == inputData.schema(exactColumnName).dataType) match {
      // The kept and discarded conditions are complements, so each input row lands in exactly one
      // of the two frames, including null rows, where the AND evaluates to false.
      case true => (inputData.filter(forFilter.isNotNull && !forFilter.isNaN), inputData.filter(forFilter.isNull || forFilter.isNaN))
      case false => (inputData.filter(forFilter.isNotNull), inputData.filter(forFilter.isNull))
    }

    setDefaultOutputData(filteredData, context.dataCollection)
    if (saveDiscarded) {
      setOutputData(FilterNullRecordsProcessorNode.DiscardedOutputName,
        discardedData, context.dataCollection)
    }

    None
  }
}
