/*
 * Rewrites columns of one input frame according to a per-column conversion code and writes a
 * single output frame. The descriptor declares the default input and output, a required
 * conversionTypes map, and optional conversionInfo, convertedNames and skipBoolean parameters.
 * convertFields walks the input schema once. For each field it picks either the unchanged column
 * or a UDF built from a ColumnConversionUtils parser, then either keeps the result in place or
 * keeps the original and adds the result under a new name.
 */
package com.dorralin.dssetl.lib.nodes.processors

import java.util

import scala.collection.JavaConverters._

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.Constants.{DefaultInputName, DefaultOutputName}
import com.dorralin.dssetl.lib.nodes.{Node, ProcessorNode}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.utils.ColumnConversionUtils
import org.apache.spark.sql.{Column, DataFrame, functions}
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.DoubleType

object ConvertFieldsProcessorNode {
  val NodeName = "convertFields"

  /**
   * Parsers receive text only: null becomes the literal text null and other values are trimmed, so
   * " 12 " arrives as "12".
   */
  private def stringify(colValue: Any): String = {
    Option(colValue)
      .map(_.toString().trim())
      .getOrElse("null")
  }

  private def buildConvertUdf(convertFunc: String => Double) = {
    udf((colValue: AnyRef) => convertFunc(stringify(colValue)))
  }

  /**
   * Captures the column's conversionInfo entry in the closure, so the D and $ parsers get
   * per-column data.
   */
  private def buildConvertUdf(convertFunc: (String, String) => Double, conversionData: String) = {
    udf((colValue: AnyRef) => convertFunc(stringify(colValue), conversionData))
  }
}

@SerialVersionUID(1L)
class ConvertFieldsProcessorNode extends Node with ProcessorNode {
  import ConvertFieldsProcessorNode._

  /**
   * Keyed by column name; each value is a code such as N, P, D, $, L or NA.
   */
  var conversionTypes: util.Map[String, String] = new util.HashMap[String, String]()
  var conversionInfo: util.Map[String, String] = new util.HashMap[String, String]()
  var convertedNames: util.Map[String, String] = new util.HashMap[String, String]()
  var skipBoolean: Boolean = false

  override def exposedName: String = ConvertFieldsProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)

    helper.addInput(DefaultInputName)
    helper.addOutput(DefaultOutputName)

    helper.addStringMapParameter("conversionTypes")

    helper.addStringMapParameter("conversionInfo", required = false)
    helper.addStringMapParameter("convertedNames", required = false)
    helper.addBooleanParameter("skipBoolean", required = false)

    helper.createDescriptor
  }

  private def convertFields(df: DataFrame): DataFrame = {
    val conversions = conversionTypes.asScala
    val conversionData = conversionInfo.asScala
    val conversionNames = getConvertedNames.asScala
    // Each field yields the column for its own position plus an optional extra renamed column, and
    // unzip splits these into two lists.
    val (orig, processed) = df.schema.map {
      field =>
        val name = field.name
        val conversion = conversions.get(name)
        val col: Column = functions.col(name)
        // Fields with no code, and fields already of DoubleType whatever their code, pass through
        // as they are.
        if (conversion.isEmpty || field.dataType == DoubleType) {
          (col, None)
        }
        else {
          val conversionD = conversionData.getOrElse(name, "")
          conversion.getOrElse("") match {
            // The parsed number only decides nullness: values that parse to NaN become null, and
            // all others keep their original value and type.
            case "N" =>
              (when(buildConvertUdf(ColumnConversionUtils.parseNumeric)(col).isNaN, lit(null))
                .otherwise(col).as(name), None)
            case "P" => (buildConvertUdf(ColumnConversionUtils.parsePercentage)(col), None)
            case "D" => (buildConvertUdf(ColumnConversionUtils.parseDate, conversionD)(col), None)
            case "$" => (buildConvertUdf(ColumnConversionUtils.parseCurrency, conversionD)(col), None)
            case "L" => (buildConvertUdf(ColumnConversionUtils.parseLength)(col), None)
            case "NA" => (buildConvertUdf(ColumnConversionUtils.parseNA)(col), None)
            // Unrecognized codes leave the column unchanged.
            case _ => (col, None)
          }
        } match {
          // a renamed conversion keeps the original column and adds the converted one under the new name
          case (result, secondary) if conversionNames.contains(name) => (col, Some(result.as(conversionNames(name))))
          case (result, secondary) => (result.as(name), None)
        }
    }.unzip
    // Original positions come first, then the renamed results in schema order. With fields a and
    // b, where b is coded P and renamed bPct, the output is a, b, bPct, and b is untouched.
    df.select(orig ++ processed.flatten: _*)
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    setDefaultOutputData(convertFields(getDefaultInputData(context.dataCollection)), context.dataCollection)
    None
  }

  override def getSparkActions: Int = 0

  def getConversionInfo: util.Map[String, String] = conversionInfo
  def getConversionTypes: util.Map[String, String] = conversionTypes
  def getConvertedNames: util.Map[String, String] = convertedNames
  def getSkipBoolean: Boolean = skipBoolean

  def setConversionInfo(x: util.Map[String, String]): Unit = {conversionInfo = x}
  def setConversionTypes(x: util.Map[String, String]): Unit = {conversionTypes = x}
  def setConvertedNames(x: util.Map[String, String]): Unit = {convertedNames = x}
  def setSkipBoolean(x: Boolean): Unit = {skipBoolean = x}
}
