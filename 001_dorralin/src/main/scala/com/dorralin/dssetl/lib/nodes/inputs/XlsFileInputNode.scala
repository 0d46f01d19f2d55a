/*
 * Reads a spreadsheet file into the node's default output as a Spark DataFrame through a custom
 * Spark data source. Parameters declared in the descriptor are set through the bean-style setters
 * and checked in customValidate. load then copies them into a string option map that the data
 * source reads. customValidate rejects an out-of-range sample fraction and forces the header flag
 * to true, so after validation load always asks for the first row to be read as column names. The
 * file is read as the requesting user, and the result is repartitioned to the executor count.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.exceptions.DssInvalidNumericParameterException
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes.BatchInputNode
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.security.UserDataFrameReader
import com.dorralin.dssetl.lib.nodes.Constants

object XlsFileInputNode {
  val NodeName: String = "xls"
}

@SerialVersionUID(1L)
class XlsFileInputNode extends Node with DssLogging with BatchInputNode {

  override def getSparkActions: Int = 2

  var pipelines: String = _
  var inputPath: String = _
  var header: Boolean = true
  var nullValue: String = ""
  var isXlsx: Boolean = false

  var inferSchema: Boolean = true
  var sampleFractionForSchemaDetection: Double = 1.0
  var customSchema: String = ""

  override def customValidate(): Unit = {
    super.customValidate()
    // Only the half-open range (0, 1] is accepted: 0.25 and 1.0 pass, while 0, a negative value or
    // 1.5 throw, with the bounds and the rejected value carried in the exception.
    if (sampleFractionForSchemaDetection <= 0 || sampleFractionForSchemaDetection > 1) {
      throw new DssInvalidNumericParameterException("The sample fraction for schema discovery should be > 0 and <= 1.",
        nodeName = getNodeName(), parameter = "sampleFractionForSchemaDetection", min = "0", max = "1",
       value = sampleFractionForSchemaDetection.toString)
    }
    // Whatever the caller set, validation leaves header true, so load always sends header=true to
    // the reader.
    if (!header) {
      logInfo("Using the first row as a header")
      header = true // overwrite if false
    }
  }

  override def exposedName: String = XlsFileInputNode.NodeName // scalastyle:ignore field.name

  /**
   * Declares one default output and the parameters the framework may fill in; inputPath is the
   * only one declared without required = false.
   */
  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(
      this.getClass.getName, exposedName, categoryName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("inputPath")
    helper.addBooleanParameter("header", required = false)
    helper.addStringParameter("nullValue", required = false)
    helper.addBooleanParameter("isXlsx", required = false)
    helper.addStringParameter("pipelines", required = false)
    helper.addBooleanParameter("inferSchema", required = false)
    helper.addStringParameter("customSchema", required = false)
    helper.addFloatParameter("sampleFractionForSchemaDetection", required = false, Some(0.0))
    helper.createDescriptor
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    // The data source takes only string options, so the booleans and the fraction are converted
    // with toString.
    val options: Map[String, String] = Map(
      "header" -> header.toString,
      "isXlsx" -> isXlsx.toString,
      "nullValue" -> nullValue,
      "pipelines" -> pipelines,
      "inferSchema"->inferSchema.toString,
      "sampleFractionForSchemaDetection"->sampleFractionForSchemaDetection.toString,
      "customSchema"->customSchema
    )

    // The reader is wrapped so that loadAsUser reads inputPath with the context's user info. The
    // frame is then repartitioned to context.getNumExecutors() partitions before it is stored as
    // the default output in the shared data collection.
    setDefaultOutputData(UserDataFrameReader.decorateDataFrameReader(
      context.getSqlContext().read.format("com.dorralin.dssetl.lib.spark.xls")
        .options(options)).loadAsUser(context.getUserInfo, inputPath).repartition(context.getNumExecutors()), context.dataCollection)
    // The result is delivered through setDefaultOutputData, so no DataReport is returned.
    None
  }

  def getCustomSchema(): String = customSchema
  def getHeader(): Boolean = header

  def getInferSchema(): Boolean = inferSchema

  def getInputPath(): String = inputPath

  def getIsXlsx(): Boolean = isXlsx

  def getNullValue(): String = nullValue

  def getPipelines(): String = pipelines

  def getSampleFractionForSchemaDetection(): Double = sampleFractionForSchemaDetection

  def setCustomSchema(value: String): Unit = {
    customSchema = value
  }

  def setHeader(value: Boolean): Unit = {
    header = value
  }

  def setInferSchema(value: Boolean): Unit = {
    inferSchema = value
  }

  def setInputPath(value: String): Unit = {
    inputPath = value
  }

  def setIsXlsx(value: Boolean): Unit = {
    isXlsx = value
  }

  def setNullValue(value: String): Unit = {
    nullValue = value
  }

  def setPipelines(value: String): Unit = {
    pipelines = value
  }

  def setSampleFractionForSchemaDetection(value: Double): Unit = {
    sampleFractionForSchemaDetection = value
  }
}
