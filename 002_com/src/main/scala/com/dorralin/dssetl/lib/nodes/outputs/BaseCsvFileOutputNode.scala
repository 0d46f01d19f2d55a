package com.dorralin.dssetl.lib.nodes.outputs

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.FileOutputNode
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.spark.csv.multiline.MultilineUtils
import org.apache.spark.sql.DataFrameWriter
import org.apache.spark.sql.Row

import scala.collection.JavaConversions._

/**
 * Base CSV output node.
 * Extends FileOutputNode to handle file operations for the csv based target.
 * Declares parameters specific for CSV output format and provides utility methods to use
 * those parameters.
 */
trait BaseCsvFileOutputNode extends FileOutputNode with Serializable {
  /**
   * CSV output format name.
   */
  val CsvFormat = "com.dorralin.dssetl.lib.spark.csv.splittable"

  /**
   * Public accessible parameters.
   */
  protected var outputFile: String = _
  protected var header: Boolean = true
  protected var delimiter: String = ","
  /**
   * Quote and escape are both a double quote by default, so an embedded quote is written doubled:
   * a"b becomes "a""b".
   */
  protected var quote: String = "\""
  protected var escape: String = "\""
  protected var nullValue: String = ""
  protected var quoteMode: String = "MINIMAL"
  protected var saveMode: String = "default"

  /**
   * Declares all possible CSV output parameters.
   */
  protected def declareOutputCsvFileParameters(helper: NodeDescriptorHelper): Unit = {
    helper.addOutputLocationName("outputFile")
    helper.addStringParameter("outputFile")
    helper.addBooleanParameter("header", required = false)
    helper.addStringParameter("delimiter", required = false)
    helper.addStringParameter("quote", required = false)
    helper.addStringParameter("escape", required = false)
    helper.addStringParameter("nullValue", required = false)
    helper.addStringParameter("quoteMode", required = false)
    helper.addStringParameter("saveMode",
      required = false,
      options = Some(Array("overwrite", "append", "ignore", "error", "default")))
  }

  /**
   * Format dfWriter using common CSV parameters and write content to the output file.
   */
  protected def doFormatAndWrite(dfWriter: DataFrameWriter[Row], format: String): Unit = {
    // This uses the same csvOptions as calculateRowCount, so rereading the output parses it with
    // the delimiter, quote and escape it was written with.
    dfWriter
      .format(format)
      .mode(saveMode)
      .options(csvOptions)
      .save(outputFile)
  }

  /**
   * These keys are shared by the writer and the row-count reader. Adding a write-only option here
   * also passes it to the reader.
   */
  protected def csvOptions: Map[String, String] = Map(
    "header" -> header.toString,
    "delimiter" -> delimiter,
    "quote" -> quote,
    "escape" -> escape,
    "nullValue" -> nullValue,
    "quoteMode" -> quoteMode
  )

  /**
    * Reads a saved csv with `multiline` option enabled and counts the number of rows.
    */
  protected def calculateRowCount(context: EtlExecutionContext, path: String): Long = {
    // do not infer schema to avoid computation, we just need the row count
    val reader = context.getSqlContext.read.format(CsvFormat)
      .options(csvOptions)
      .option(BaseCsvFileOutputNode.OptionMultiline, "true")
      .option(BaseCsvFileOutputNode.OptionInferSchema, "false")

    // The path is loaded once here only to work out partition adjustments, which depend on the
    // escape character.
    val adjustedPartitionsJson = MultilineUtils.getAdjustedPartitionsJson(
      context, reader.load(path), escape, path
    )

    // When adjustments are found, the file is reloaded with them. Otherwise it is read plainly in
    // multiline mode. count() runs a Spark job over the whole output.
    adjustedPartitionsJson
      .map(s => reader.option(BaseCsvFileOutputNode.OptionAdjustPartitions, s).load(path))
      .getOrElse(reader.load(path))
      .count()
  }

  // bean-style getters
  def getDelimiter: String = delimiter
  def getEscape: String = escape
  def getHeader: Boolean = header
  def getNullValue: String = nullValue
  def getOutputFile: String = outputFile
  def getQuote: String = quote
  def getQuoteMode: String = quoteMode
  def getSaveMode: String = saveMode

  // bean-style setters
  def setDelimiter(x: String): Unit = { delimiter = x }
  def setEscape(x: String): Unit = { escape = x }
  def setHeader(x: Boolean): Unit = { header = x }
  def setNullValue(x: String): Unit = { nullValue = x }
  def setOutputFile(x: String): Unit = { outputFile = x }
  def setQuote(x: String): Unit = { quote = x }
  def setQuoteMode(x: String): Unit = { quoteMode = x }
  def setSaveMode(x: String): Unit = { saveMode = x }
}

/**
 * companion object for BaseCsvFileOutputNode
 */
object BaseCsvFileOutputNode extends Serializable {
  /**
   * These strings are passed as reader option keys, so their spelling must match what the CSV
   * source expects, including the capital L in multiLine.
   */
  val OptionMultiline = "multiLine"
  val OptionAdjustPartitions = "adjustedPartitions"
  val OptionInferSchema = "inferSchema"
}
