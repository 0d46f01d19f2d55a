/*
 * Adds computed columns to a Spark DataFrame. The descriptor declares one default input, one
 * default output and a string-map parameter. process reads the input, turns each map entry into an
 * aliased SQL expression, and writes the widened frame to the default output.
 */
package com.dorralin.dssetl.lib.nodes.processors

import java.util

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import org.apache.spark.sql.functions

import scala.collection.JavaConverters._
import scala.beans.{BeanProperty}

@SerialVersionUID(1L)
class AddColumnProcessorNode extends Node with ProcessorNode {
  override def exposedName: String = AddColumnProcessorNode.NodeName

  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)

    // generic map parameter with type string
    helper.addStringMapParameter("columnExpressions")
    helper.createDescriptor()
  }

  // new column name to sql expression
  @BeanProperty
  var columnExpressions: util.Map[String, String] = _

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    // Each entry becomes expr(value).as(key); for example, ("total", "price * qty") yields a
    // column named total computed per row. New columns come in the map's iteration order.
    val modifiedColumns = columnExpressions.asScala.map {
      case (columnName, sqlExpr) => functions.expr(sqlExpr).as(columnName)
    }
    // keep every existing column and append the computed ones
    val columns = defaultInputData.columns.map(functions.col) ++ modifiedColumns
    // Existing columns keep their order and come first; with an empty map the output has exactly
    // the input's columns.
    val outputData = defaultInputData.select(columns: _*)
    setDefaultOutputData(outputData, context.dataCollection)
    // No data report is produced.
    None
  }
}

object AddColumnProcessorNode {
  private val nodeName = "addColumn"

  def NodeName: String = nodeName
}
