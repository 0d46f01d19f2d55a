package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import org.apache.spark.sql.functions
import org.apache.spark.sql.types.DataType
import org.apache.spark.sql.types.StructType

import scala.beans.BeanProperty

/**
 * A processor node for applying a new schema to a spark DataFrame
 *
 * If namesOnly is true, will only overwrite existing names with the names in the new schema (in order)
 * If namesOnly is false, names and data types will be overwritten (columns are paired in order)
 */
@SerialVersionUID(1L)
class ApplySchemaProcessorNode extends Node
                                  with ProcessorNode {

  override def exposedName: String = ApplySchemaProcessorNode.NodeName

  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)

    helper.addStringParameter("newSchema")
    helper.addBooleanParameter("namesOnly", required = false)
    helper.createDescriptor()
  }

  @BeanProperty var newSchema: String = _

  @BeanProperty var namesOnly: Boolean = false

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)

    // The JSON must describe a struct. Any other data type fails the cast, and malformed JSON
    // throws.
    val targetSchema = DataType.fromJson(newSchema).asInstanceOf[StructType]

    val applyNamesOnly = namesOnly

    // zip pairs fields by position and stops at the shorter side. With 5 input columns and 3
    // target fields, the output has 3 columns and the last two inputs are dropped. Extra target
    // fields are ignored.
    val columns =  defaultInputData.schema.zip(targetSchema).map { case (field, targetField) =>
        // A cast is added only when the types differ, so namesOnly keeps every original type.
        val column = if (applyNamesOnly || field.dataType == targetField.dataType) {
          functions.col(field.name)
        } else {
          functions.col(field.name).cast(targetField.dataType)
        }
        // An alias is added only when the name actually changes.
        if (field.name != targetField.name) column.as(targetField.name) else column
    }

    val output = defaultInputData.select(columns: _*)
    setDefaultOutputData(output, context.dataCollection)
    None // we do not generate any data report
  }
}

object ApplySchemaProcessorNode {

  private val nodeName = "applySchema"

  def NodeName: String = nodeName

}
