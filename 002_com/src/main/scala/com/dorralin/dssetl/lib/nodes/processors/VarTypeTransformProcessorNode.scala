/*
 * Spark processor node that retypes columns of its one input DataFrame. The transformations
 * parameter holds JSON strings. customValidate parses them through VarTypeJsonProtocol into
 * parsedTransforms, and process reads that field, so validation must run before process. process
 * checks that each transform's originalName exists in the input, converts the data with
 * VarTypeUtils.convert, stores the result as the default output and returns no report.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.exceptions.DssInvalidJsonStringException
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.utils.{VarTypeTransform, VarTypeUtils}
import com.dorralin.dssetl.lib.nodes.{Constants, Node}
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.utils.DataFrameUtils.checkColumnsExist
import scala.beans.BeanProperty
import scala.util.control.NonFatal
import spray.json._
import VarTypeJsonProtocol._

@SerialVersionUID(1L)
class VarTypeTransformProcessorNode extends Node with ProcessorNode {

  /**
   * Set only by customValidate and null until it runs.
   */
  private var parsedTransforms: Array[VarTypeTransform] = _

  def exposedName: String = VarTypeTransformProcessorNode.NodeName

  @BeanProperty
  var transformations: Array[String] = Array[String]()

  override def getSparkActions: Int = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = createNodeDescriptorHelper
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    // The descriptor requires at least one transformation string.
    helper.addStringArrayParameter("transformations", minItems = Some(1))
    helper.createDescriptor
  }

  override def customValidate(): Unit = {
    super.customValidate()
    try {
      parsedTransforms = parseTransformations
    } catch {
      case NonFatal(e) =>
        // Any non-fatal parse failure, such as malformed JSON or an unknown transformType, is
        // rethrown with the failing exception's class name and its quoted message.
        throw new DssInvalidJsonStringException("Invalid transformations", s"${e.getClass.getName} " + '"' + s"${e.getMessage}" + '"')
    }
  }

  private def parseTransformations: Array[VarTypeTransform] =
    transformations.map(payload => payload.parseJson.convertTo[VarTypeTransform])

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    checkInputColumns(defaultInputData)
    setDefaultOutputData(VarTypeUtils.convert(defaultInputData, parsedTransforms), context.dataCollection)
    None
  }

  private def originalColumnNames: Seq[String] = parsedTransforms.map(_.originalName)

  private def checkInputColumns(df: org.apache.spark.sql.DataFrame): Unit = {
    checkColumnsExist(df, originalColumnNames)
  }

}

object VarTypeTransformProcessorNode {
  private val nodeName: String = "varTypeTransform"
  def NodeName: String = nodeName
}
