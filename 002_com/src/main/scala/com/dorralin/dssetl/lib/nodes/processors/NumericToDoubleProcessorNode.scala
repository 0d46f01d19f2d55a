/*
 * Widens numeric columns to double, as a pipeline node with one input and one output. process
 * selects every input column in schema order, casting each numeric one that is not already
 * DoubleType, and stores the result as the default output, returning no report.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.nodes.{Constants, ProcessorNode}
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import org.apache.spark.sql.types.{DoubleType, NumericType}

class NumericToDoubleProcessorNode extends Node with ProcessorNode with Serializable {
  override def getSparkActions: Int = 0

  override def exposedName: String = NumericToDoubleProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor =
    new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
      .addInput(Constants.DefaultInputName)
      .addOutput(Constants.DefaultOutputName)
      .createDescriptor()

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)

    setDefaultOutputData(
      defaultInputData.select(defaultInputData.schema.map {
        // Any NumericType other than DoubleType is cast, for example an integer 3 becomes 3.0;
        // non-numeric columns keep their type.
        case field if field.dataType.isInstanceOf[NumericType] && field.dataType != DoubleType =>
          defaultInputData(field.name).cast(DoubleType)
        case field => defaultInputData(field.name)
      }: _*),
      context.dataCollection)

    None
  }
}

object NumericToDoubleProcessorNode {
  val NodeName = "numericToDouble"
}
