/*
 * Turns marker values in string columns into real nulls, as a pipeline node with one input and one
 * output. process reads the default input Dataset, marks every string field nullable, rebuilds
 * each row value by value, and stores the result as the default output, returning no report.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes.{Constants, ProcessorNode}
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.utils.StringUtils
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import org.apache.spark.sql.Row
import org.apache.spark.sql.catalyst.encoders.RowEncoder
import org.apache.spark.sql.types.{StringType, StructType}

class NullParserProcessorNode extends Node with DssLogging with ProcessorNode with Serializable {

  var nullValue: String = ""

  override def getSparkActions: Int = 0

  override def exposedName: String = NullParserProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor =
    new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
      .addInput(Constants.DefaultInputName)
      .addOutput(Constants.DefaultOutputName)
      .addStringParameter("nullValue", required = false)
      .createDescriptor()

  /**
    * null value to use instead of any matching value
    */
  def getNullValue: String = nullValue
  /**
    * null value to use instead of any matching value
    */
  def setNullValue(x: String): Unit = {
    nullValue = x
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    val originalSchema = defaultInputData.schema
    // Copied into a local so the row closure reads a plain string instead of the node's mutable
    // field.
    val nullV = nullValue

    // making all string fields nullable
    val newSchema = StructType(originalSchema.map {
      // Only string fields can gain new nulls, so only they are made nullable; the row encoder
      // below is built from this schema.
      case field if field.dataType == StringType =>
        field.copy(nullable = true)
      case field => field
    })

    setDefaultOutputData(
      defaultInputData.map { r =>
        // Values are paired with fields by position, so row order must match the input schema.
        val values = r.toSeq.zip(originalSchema).map {
          case (null, _) => null
          case (value, field) if field.dataType == StringType =>
            // A string becomes null if it equals nullValue or StringUtils.isNullValue accepts it;
            // values of other types pass through unchanged.
            if (value == nullV || StringUtils.isNullValue(value)) null else value
          case (value, _) => value
        }
        Row(values: _*)
      }(org.apache.spark.sql.Encoders.row(newSchema)),
      context.dataCollection
    )

    None
  }
}

object NullParserProcessorNode {
  val NodeName = "nullParser"
}
