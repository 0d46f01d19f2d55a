/*
 * Renames the columns of the default input data so each column gets the name paired with it by the
 * shared Sanitizer, then hands the result on as the default output. process first checks the
 * number of unnamed columns and then asks checkDuplicatedColumns for (newName, originalName) pairs
 * under the strategy chosen by name. It builds the output with a single select that aliases each
 * original column to its new name. No report is returned.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.common.Sanitizer.{Strategies, checkDuplicatedColumns, checkNumberOfUnnamedColumns}
import com.dorralin.dssetl.lib.nodes.Constants.{DefaultInputName, DefaultOutputName}
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Node, ProcessorNode}
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import org.apache.spark.sql.functions.col
import scala.beans.BeanProperty

object SanitizeSchemaProcessorNode {
  final val NodeName = "sanitizeSchema"
}

class SanitizeSchemaProcessorNode extends Node with ProcessorNode {
  /**
   * Must be a key of Strategies, since it is looked up with Strategies(strategy) when process
   * runs.
   */
  @BeanProperty var strategy: String = "basic"

  /**
   * Zero because process only builds a lazy select and triggers no Spark job.
   */
  override def getSparkActions: Int = 0
  override def exposedName: String = SanitizeSchemaProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(DefaultInputName)
    helper.addOutput(DefaultOutputName)
    // Optional, so "basic" stays in effect unless set, and the offered choices are exactly the
    // keys of Strategies.
    helper.addStringParameter(name = "strategy", required = false, options = Some(Strategies.keySet.toArray))
    helper.createDescriptor()
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    val columnNames = defaultInputData.columns

    checkNumberOfUnnamedColumns(columnNames)

    // The outcome of the checkDuplicatedColumns function can have changed some names and now it's important that all the names are set correctly.
    val unduplicatedNames = checkDuplicatedColumns(columnNames, Strategies(strategy))
    // Backticks make Spark read each original name literally, so a name such as "a.b" is not taken
    // as a nested field.
    setDefaultOutputData(defaultInputData.select(unduplicatedNames.map({ case (newName, originalName) => col(s"`${originalName}`").as(newName) }): _*), context.dataCollection)

    None
  }
}
