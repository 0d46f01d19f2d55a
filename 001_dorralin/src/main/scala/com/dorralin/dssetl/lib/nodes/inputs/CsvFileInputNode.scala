/*
 * Reads CSV files from a path into a Spark DataFrame through one of two custom data sources, a
 * splittable one or an unsplittable one, and publishes the result as the node's default output.
 * Configuration lives in mutable vars filled through the setters and described by setupDescriptor.
 * customValidate range-checks them, rejects conflicting combinations and forces header on. load
 * turns the vars into reader options and may first read the input to compute partitions aligned to
 * multi-line records. It then reads the input as the context's user and may copy the result to
 * HDFS before publishing it.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import java.util

import spray.json._
import spray.json.DefaultJsonProtocol._
import scala.collection.JavaConverters._
import com.dorralin.dssetl.common.datasets.{FileType, StreamDecorators}
import com.dorralin.dssetl.common.utils.HdfsUtils
import com.dorralin.dssetl.lib.exceptions._
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.nodes._
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.security.UserDataFrameReader._
import com.dorralin.dssetl.lib.spark.csv.multiline.MultilineUtils
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}

@SerialVersionUID(1L)
class CsvFileInputNode extends Node
with DssLogging
with BatchInputNode
with Serializable {

  /**
   * A null value means no stream decorator pipeline: isArchive and customValidate test it with
   * Option(...) and never parse a null string.
   */
  var pipelines: String = _
  var inputPath: String = _
  /**
   * The default is true, and customValidate also resets any false value to true, so the reader
   * always receives "true".
   */
  var header: Boolean = true
  var delimiter: String = ","
  var quote: String = "\""
  var escape: String = _
  var parserLib: String = "commons"
  var mode: String = "PERMISSIVE"
  var charset: String = "UTF-8"
  var inferSchema: Boolean = true
  var comment: String = "#"
  var nullValue: String = ""
  var customSchema: String = ""
  var multiLine: Boolean = false
  var recordSeparator: String = _
  var useDorralinCsvImpl: Boolean = false
  /**
   * customValidate accepts only values in (0, 1]; the default 1.0 passes.
   */
  var sampleFractionForSchemaDetection: Double = CsvFileInputNode.DefaultSampleFractionForSchemaDetection
  var dumpToHdfs: Boolean = false
  var adjustPartitionsToMultiLine: Boolean = false
  /**
   * The values may only be "N" or "NA". load sends the map to the reader as a JSON object, for
   * example {"price":"N"}.
   */
  var conversionTypes: util.Map[String, String] = new util.HashMap[String, String]()

  /**
   * This counts up to 2 when any of the three flags is set and 1 only when all are false. Because
   * inferSchema defaults to true, a default node reports 2.
   */
  override def getSparkActions: Int = {
    if (useDorralinCsvImpl || multiLine || inferSchema) {
      2
    } else {
      1
    }
  }

  override def exposedName: String = CsvFileInputNode.NodeName

  /**
   * Only inputPath is registered as required; every other parameter keeps its var's default when
   * it is absent.
   */
  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addOutput(DefaultOutputName)
    helper.addStringParameter("inputPath")
    helper.addBooleanParameter("header", required = false)
    helper.addStringParameter("delimiter", required = false)
    helper.addStringParameter("quote", required = false)
    helper.addStringParameter("escape", required = false)
    helper.addStringParameter("parserLib", required = false)
    helper.addStringParameter("mode", required = false)
    helper.addStringParameter("charset", required = false)
    helper.addBooleanParameter("inferSchema", required = false)
    helper.addStringParameter("comment", required = false)
    helper.addStringParameter("nullValue", required = false)
    helper.addBooleanParameter("multiLine", required = false)
    helper.addStringParameter("pipelines", required = false)
    helper.addStringParameter("recordSeparator", required = false)
    helper.addBooleanParameter("useDorralinCsvImpl", required = false)
    helper.addFloatParameter(
      "sampleFractionForSchemaDetection", required = false, Some(0.0)
    )
    helper.addBooleanParameter("dumpToHdfs", required = false)
    helper.addStringParameter("customSchema", required = false)
    helper.addBooleanParameter("adjustPartitionsToMultiLine", required = false)
    helper.addStringMapParameter("conversionTypes", required = false)
    helper.createDescriptor()
  }

  override def customValidate(): Unit = {
    super.customValidate()
    // Zero and negative fractions are rejected, and so is anything above one: 0.0 and 1.5 throw,
    // 1.0 passes.
    if (sampleFractionForSchemaDetection <= 0 || sampleFractionForSchemaDetection > 1) {
      throw new DssInvalidNumericParameterException(
        "The sample fraction for schema discovery should be > 0 and <= 1.", getNodeName,
        "sampleFractionForSchemaDetection", "0", "1", sampleFractionForSchemaDetection.toString)
    }
    // A false header is not rejected but silently overridden, with only a log line to show it.
    if (!header) {
      logInfo("Using the first row as a header")
      header = true
    }
    // Any non-null pipelines string, even one that is not an archive, conflicts with partition
    // adjustment.
    if (Option(pipelines).isDefined && adjustPartitionsToMultiLine) {
      throw new DssMutuallyExclusiveParametersException(
        "You can not adjustPartitionsToMultiLine if pipelines specified", getNodeName,
        "adjustPartitionsToMultiLine", "pipelines")
    }
    // The values are checked only when the parameter was explicitly provided. A map such as {"a"
    // -> "X"} throws here.
    if (isParameterProvided("conversionTypes")) {
      val allowedValues = Set("N", "NA")
      if (conversionTypes.asScala.values.exists(!allowedValues.contains(_))) {
        throw new DssUnexpectedNodeParametersException(
          "Conversion can be only N and NA",
          getNodeName, "conversionTypes"
        )
      }
      // An empty map is allowed with inferSchema. Since inferSchema defaults to true, using
      // conversion types requires setting it to false explicitly.
      if (inferSchema && !conversionTypes.isEmpty) {
        throw new DssMutuallyExclusiveParametersException(
          "You can not have both inferSchema=true and " +
            "conversionTypes specified at the same time",
          getNodeName,
          "inferSchema", "conversionTypes"
        )
      }
    }
  }

  /**
   * The pipeline string is parsed only when it is non-null. The input counts as an archive if the
   * pipeline contains TAR, TGZ or ZIP anywhere.
   */
  private def isArchive: Boolean = {
    Option(pipelines).isDefined && {
      val arcs = StreamDecorators.pipelineFromString(pipelines)
      arcs.contains(FileType.TAR) || arcs.contains(FileType.TGZ) || arcs.contains(FileType.ZIP)
    }
  }

  /**
   * Multi-line records are read as unsplittable unless partitions are adjusted to record
   * boundaries. Archived input, and input that only the Dorralin reader decodes, is always
   * unsplittable, whatever multiLine says.
   */
  private def isUnsplittable: Boolean = {
    (multiLine && !adjustPartitionsToMultiLine) || isArchive || useDorralinCsvImpl
  }

  // Dumping only applies to a single unsplittable input file
  private def isDumpRequired(context: EtlExecutionContext): Boolean = {
    // The && chain short-circuits, so the file listing runs only after the unsplittable,
    // dumpToHdfs and executor-count checks all pass. It runs inside doAs under the user's
    // identity. A path that lists two files, or none, yields false.
    isUnsplittable && dumpToHdfs && context.getNumExecutors >= CsvFileInputNode.MinNumberOfExecutorsToDump &&
      context.getUserInfo.doAs {
        val fileSystem = context.getFileSystem(inputPath)
        val files = HdfsUtils.listFiles(fileSystem, inputPath)
        files.length == 1
      }
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    val userInfo = context.getUserInfo

    // escape, pipelines and recordSeparator default to null and are put into the map unchanged.
    // The multiline key is sent in lower case as "multiline".
    val optionsMap: Map[String, String] = Map(
      "header" -> header.toString,
      "multiLine".toLowerCase() -> multiLine.toString,
      "delimiter" -> delimiter,
      "quote" -> quote,
      "escape" -> escape,
      "charset" -> charset,
      "nullValue" -> nullValue,
      "inferSchema" -> inferSchema.toString,
      "pipelines" -> pipelines,
      "recordSeparator" -> recordSeparator,
      "sampleFractionForSchemaDetection" -> sampleFractionForSchemaDetection.toString,
      "customSchema" -> customSchema
    )

    // Multi-line input with adjusted partitions goes to the splittable source, as long as it is
    // neither an archive nor meant for the Dorralin reader.
    val dataFormat =
      if (isUnsplittable)
        "com.dorralin.dssetl.lib.spark.csv.unsplittable"
      else
        "com.dorralin.dssetl.lib.spark.csv.splittable"

    // This builder serves both the preliminary partition read and the final read. conversionTypes
    // is added only after the preliminary read has run.
    val optionsReader = context.getSqlContext.read.format(dataFormat).options(optionsMap)

    // The extra read happens only when multiLine and adjustPartitionsToMultiLine are both true.
    // For example, multiLine=true, adjust=true and no pipelines selects the splittable format and
    // computes a partitions JSON from a first load of inputPath.
    val adjustedPartitionsAsJson: Option[String] = if (multiLine && adjustPartitionsToMultiLine) {
      MultilineUtils.getAdjustedPartitionsJson(
        context, optionsReader.loadAsUser(userInfo, inputPath), escape, inputPath
      )
    } else {
      None
    }

    val csvReader = optionsReader.option(
      "conversionTypes", conversionTypes.asScala.toMap.toJson.toString()
    )
    // The partitions JSON, when present, is passed to the final read as the adjustedPartitions
    // option. Otherwise the read uses the same options without it.
    val df = adjustedPartitionsAsJson match {
      case Some(partitionsJson) =>
        csvReader.option("adjustedPartitions", partitionsJson).loadAsUser(userInfo, inputPath)
      case None => csvReader.loadAsUser(userInfo, inputPath)
    }

    // The dump check runs after the DataFrame is defined. Whatever tryDumpToHdfs returns replaces
    // df as the published output.
    setDefaultOutputData(
      if (isDumpRequired(context)) InputNodeUtils.tryDumpToHdfs(context, df) else df,
      context.dataCollection
    )
    // This node never produces a DataReport.
    None
  }

  /**
   * Plain accessors and mutators for the configuration vars. The setters do no checking; range and
   * combination rules are enforced only in customValidate.
   */
  def getAdjustPartitionsToMultiLine: Boolean = adjustPartitionsToMultiLine
  def getCharset: String = charset
  def getComment: String = comment
  def getConversionTypes: util.Map[String, String] = conversionTypes
  def getCustomSchema: String = customSchema
  def getDelimiter: String = delimiter
  def getDumpToHdfs: Boolean = dumpToHdfs
  def getEscape: String = escape
  def getHeader: Boolean = header
  def getInferSchema: Boolean = inferSchema
  def getInputPath: String = inputPath
  def getMode: String = mode
  def getMultiLine: Boolean = multiLine
  def getNullValue: String = nullValue
  def getParserLib: String = parserLib
  def getPipelines: String = pipelines
  def getQuote: String = quote
  def getRecordSeparator: String = recordSeparator
  def getSampleFractionForSchemaDetection: Double = sampleFractionForSchemaDetection
  def getUseDorralinCsvImpl: Boolean = useDorralinCsvImpl

  def setAdjustPartitionsToMultiLine(adjustPartitionsToMultiLine: Boolean): Unit = {
    this.adjustPartitionsToMultiLine = adjustPartitionsToMultiLine
  }
  def setCharset(charset: String): Unit = {
    this.charset = charset
  }
  def setComment(comment: String): Unit = {
    this.comment = comment
  }
  def setConversionTypes(conversionTypes: util.Map[String, String]): Unit = {
    this.conversionTypes = conversionTypes
  }
  def setCustomSchema(customSchema: String): Unit = {
    this.customSchema = customSchema
  }
  def setDelimiter(delimiter: String): Unit = {
    this.delimiter = delimiter
  }
  def setDumpToHdfs(dumpToHdfs: Boolean): Unit = {
    this.dumpToHdfs = dumpToHdfs
  }
  def setEscape(escape: String): Unit = {
    this.escape = escape
  }
  def setHeader(header: Boolean): Unit = {
    this.header = header
  }
  def setInferSchema(inferSchema: Boolean): Unit = {
    this.inferSchema = inferSchema
  }
  def setInputPath(inputPath: String): Unit = {
    this.inputPath = inputPath
  }
  def setMode(mode: String): Unit = {
    this.mode = mode
  }
  def setMultiLine(multiLine: Boolean): Unit = {
    this.multiLine = multiLine
  }
  def setNullValue(nullValue: String): Unit = {
    this.nullValue = nullValue
  }
  def setParserLib(parserLib: String): Unit = {
    this.parserLib = parserLib
  }
  def setPipelines(pipelines: String): Unit = {
    this.pipelines = pipelines
  }
  def setQuote(quote: String): Unit = {
    this.quote = quote
  }
  def setRecordSeparator(recordSeparator: String): Unit = {
    this.recordSeparator = recordSeparator
  }
  def setSampleFractionForSchemaDetection(sampleFractionForSchemaDetection: Double): Unit = {
    this.sampleFractionForSchemaDetection = sampleFractionForSchemaDetection
  }
  def setUseDorralinCsvImpl(useDorralinCsvImpl: Boolean): Unit = {
    this.useDorralinCsvImpl = useDorralinCsvImpl
  }
}

object CsvFileInputNode {
  val NodeName = "csv"
  /**
   * Equals the top of the accepted range, so a node that never sets the fraction passes
   * validation.
   */
  val DefaultSampleFractionForSchemaDetection = 1.0
  /**
   * With a threshold of 1, the executor check in isDumpRequired rules out only contexts that
   * report zero executors.
   */
  val MinNumberOfExecutorsToDump = 1
}
