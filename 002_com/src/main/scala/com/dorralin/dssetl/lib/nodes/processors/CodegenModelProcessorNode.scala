/*
 * Scores each row of the node's default input dataset with a generated model class loaded by
 * reflection, and writes a dataset of the chosen input columns plus one Double score column as the
 * default output. process hands the input to scoreDataset, which asks the model which columns it
 * reads as strings and as doubles and finds their positions in the input schema. Each Spark row is
 * then copied by sparkRowToDrRow into the model's own row type, with nulls and numeric types
 * normalised by converterFunction, and scored. The setters must be called before process, because
 * scoreField reads columnName once.
 */
package com.dorralin.dssetl.lib.nodes.processors

import org.apache.spark.sql.catalyst.encoders.RowEncoder
import org.apache.spark.sql.types.{DoubleType, StructField, StructType}
import org.apache.spark.sql.Row

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.nodes.{Constants, ProcessorNode, Node}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.prediction.{Row => DrRow}

class CodegenModelProcessorNode extends Node with ProcessorNode {

  var modelId: String = _
  /**
   * With the default empty array, the output holds only the score column.
   */
  var includedColumns: Array[String] = Array.empty[String]
  var columnName = CodegenModelProcessorNode.DefaultScoreColumnName

  def getModelId: String = modelId
  def setModelId(value: String): Unit = {modelId = value}
  def getIncludedColumns: Array[String] = includedColumns
  def setIncludedColumns(value: Array[String]): Unit = {includedColumns = value}
  def getColumnName: String = columnName
  def setColumnName(value: String): Unit = {columnName = value}

  private def newPredictor = CodegenModelProcessorNode.DrPredictor(modelId)

  /**
   * Lazy, so columnName is captured on first scoring; a later setColumnName does not rename the
   * field.
   */
  private lazy val scoreField = new StructField(columnName, DoubleType, false)

  override def exposedName: String = CodegenModelProcessorNode.NodeName
  /**
   * Scoring only adds a map transformation to the plan and triggers no Spark action itself.
   */
  override def getSparkActions = 0

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("modelId")
    helper.addStringArrayParameter("includedColumns", false)
    helper.addStringParameter("columnName", false)
    helper.createDescriptor()
  }

  private def scoreDataset(df: org.apache.spark.sql.DataFrame): org.apache.spark.sql.DataFrame = {
    // A fresh predictor is built on each call and captured by the map closure, so every row of
    // this dataset is scored by the same instance.
    val predictor = newPredictor
    val doublePredictors = predictor.getDoublePredictors
    val stringPredictors = predictor.getStringPredictors

    val schema = df.schema
    // fieldIndex throws IllegalArgumentException when a column the model needs is absent from the
    // input schema.
    val stringIndexes = stringPredictors.map(schema.fieldIndex)
    val doubleIndexes = doublePredictors.map(schema.fieldIndex)

    val fields = includedColumns.map(name => schema(name))
    val includedIndexes = includedColumns.map(schema.fieldIndex)

    // For includedColumns ("id", "age") and columnName "score", the output schema is id, age,
    // score with score a non-nullable Double.
    val outSchema = new StructType(fields :+ scoreField)

    implicit val encoder = org.apache.spark.sql.Encoders.row(outSchema)
    df.map { row =>
      val drRow = CodegenModelProcessorNode.sparkRowToDrRow(stringIndexes, doubleIndexes, row)
      // Values are appended in the same order as outSchema, so included columns come first and the
      // score last.
      val values = includedIndexes.map(row.get) :+ predictor.score(drRow)
      Row.fromSeq(values)
    }
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    setDefaultOutputData(scoreDataset(getDefaultInputData(context.dataCollection)), context.dataCollection)
    None
  }
}

object CodegenModelProcessorNode {

  val NodeName: String = "codegenModel"
  val DefaultScoreColumnName: String = "score"

  // converts numeric values to Double
  private lazy val converterFunction: PartialFunction[Any, Double] = {
    val numeric: PartialFunction[Any, Double] = {
      case x: Double => x
      case x: Float => x.toDouble
      case x: Int => x.toDouble
      case x: Long => x.toDouble
      case x: Short => x.toDouble
      case x: Char => x.toDouble
      case x: Byte => x.toDouble
    }
    val decimal: PartialFunction[Any, Double] = {
      case x: java.math.BigDecimal => x.doubleValue
      case x: BigDecimal => x.doubleValue
      case x: org.apache.spark.sql.types.Decimal => x.toDouble
    }
    // If everything else fails -- convert to string then convert to double
    val anytype: PartialFunction[Any, Double] = {
      case x: Any => x.toString.toDouble
    }
    // Order matters: primitives first, then decimal types, then parsing toString, so "3.5" gives
    // 3.5 while "abc" throws NumberFormatException.
    numeric.orElse(decimal).orElse(anytype)
  }

  private def sparkRowToDrRow(stringIndexes: Seq[Int], doubleIndexes: Seq[Int], row: org.apache.spark.sql.Row): DrRow = {
    val drRow = new DrRow
    // Array positions follow the order of the model's predictor name lists, which is how the model
    // reads them.
    drRow.s = new Array[String](stringIndexes.size)
    drRow.d = new Array[Double](doubleIndexes.size)

    var idx = 0
    while (idx < stringIndexes.size) {
      // nulls become empty strings
      drRow.s(idx) = Option(row.get(stringIndexes(idx))).map(_.toString).getOrElse("")
      idx += 1
    }
    idx = 0
    while (idx < doubleIndexes.size) {
      // A null numeric input is passed to the model as NaN.
      drRow.d(idx) = Option(row.get(doubleIndexes(idx))).map(converterFunction).getOrElse(Double.NaN)
      idx += 1
    }

    drRow
  }

  private case class DrPredictor(modelId: String) {
    /**
     * A modelId of "42" loads com.dorralin.prediction.dr42.DRModel, which must be loadable or
     * this throws ClassNotFoundException.
     */
    val predictorClass = Class.forName(s"com.dorralin.prediction.dr$modelId.DRModel")
    /**
     * Requires the generated class to have an accessible no-argument constructor.
     */
    val predictor = predictorClass.newInstance()

    def score(row: DrRow): Double = {
      // The method is looked up reflectively on each call and its boxed result is unboxed to
      // Double.
      predictorClass.getDeclaredMethod("score", classOf[DrRow]).invoke(predictor, row).asInstanceOf[Double]
    }

    def getStringPredictors:Array[String] = {
      predictorClass.getDeclaredMethod("get_string_predictors").invoke(predictor).asInstanceOf[Array[String]]
    }

    def getDoublePredictors:Array[String] = {
      predictorClass.getDeclaredMethod("get_double_predictors").invoke(predictor).asInstanceOf[Array[String]]
    }
  }
}
