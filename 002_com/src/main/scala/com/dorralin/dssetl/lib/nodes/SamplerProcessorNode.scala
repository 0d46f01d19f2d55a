/*
 * Provides the shared behaviour of Spark processor nodes that sample an input dataset into a main
 * output, with two optional outputs named "scaleout" and "sampleInfo". A byte budget is turned
 * into a target row count from an estimated mean row size, and sampling ratios are capped at 1.
 * customValidate records which optional outputs are connected, and the trySave methods write only
 * those. The sample info is a one-row DataFrame whose schema and values come from the same
 * SamplingStatistics through two builders that take the same branches, so columns and values line
 * up. The companion object holds the output and column names, the problem-type strings, the schema
 * fragments and the defaults.
 */
package com.dorralin.dssetl.lib.nodes

import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils
import org.apache.spark.sql.{Dataset, Row, SQLContext}
import org.apache.spark.sql.types._

import scala.collection.JavaConverters._

trait SamplerProcessorNode extends ProcessorNode with DssLogging {

  import SamplerProcessorNode._

  /**
   * The delimiter and the row count below are passed unchanged to DatasetUtils.firstRowsMeanSize
   * when the mean row size is estimated.
   */
  protected var rowSizeEstimateDelimiter: String = ","
  protected var rowSizeEstimateNumOfRows: Long = DefaultNumOfRows
  /**
   * Byte budget for the sample, boxed and left null until setOutputSizeBytes is called.
   */
  protected var outputSizeBytes: java.lang.Long = _
  protected var seed: Long = DefaultSeed
  /**
   * Both flags stay false until customValidate runs; saveScaleout also decides whether the
   * scaleout weight columns appear in the sample info.
   */
  protected var saveScaleout: Boolean = false
  protected var saveSampleInfo: Boolean = false

  protected def getMeanRowSize(df: Dataset[Row]): Double = {
    DatasetUtils.firstRowsMeanSize(df, rowSizeEstimateDelimiter, rowSizeEstimateNumOfRows)
  }

  /**
   * Divides the byte budget by the estimated mean row size and truncates, e.g. 1,000,000 bytes at
   * 250.0 bytes per row gives 4000 rows, and 1000 bytes at 300.0 gives 3.
   */
  protected def outputSizeBytesToRows(df: Dataset[Row]): Long = {
    logDebug(s"Calculating a sample using $outputSizeBytes bytes")
    val meanRowSize = getMeanRowSize(df)
    (outputSizeBytes / meanRowSize).toLong
  }

  protected def setupInputOutput(helper: NodeDescriptorHelper): Unit = {
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addOptionalOutput(ScaleoutOutputName)
    helper.addOptionalOutput(SampleInfoOutputName)
  }

  /**
   * Must run before trySaveScaleout and trySaveSampleInfo, because those methods act only on the
   * flags set here.
   */
  override def customValidate(): Unit = {
    super.customValidate()

    saveScaleout = outputExists(ScaleoutOutputName)
    saveSampleInfo = outputExists(SampleInfoOutputName)

    if (log.isInfoEnabled) {
      logInfo(s"The scaleout records ${if (saveScaleout) "will" else "won't"} be saved")
      logInfo(s"The sample info ${if (saveSampleInfo) "will" else "won't"} be saved")
    }
  }

  /**
   * Computes expected/total in floating point and caps the result at 1.0, e.g. 500 of 2000 gives
   * 0.25 and 3000 of 2000 gives 1.0; a zero total with a positive expected value gives infinity,
   * which is capped to 1.0, and 0 of 0 gives NaN.
   */
  protected def calculateRatio(expected: Long, total: Long): Double = {
    val ratio = expected.toDouble / total.toDouble
    if (ratio > 1.0) 1.0 else ratio
  }

  /**
   * The dataset is dropped silently when no scaleout output is connected.
   */
  protected def trySaveScaleout(scaleout: Dataset[Row], context: EtlExecutionContext): Unit = {
    if (saveScaleout) setOutputData(ScaleoutOutputName, scaleout, context.dataCollection)
  }

  protected def trySaveSampleInfo(samplerResult: SamplingStatistics,
                                  targetColumnType: Option[DataType],
                                  context: EtlExecutionContext): Unit = {
    if (saveSampleInfo) {
      // The DataFrame is built only when the output is connected, so no Spark work is done
      // otherwise.
      val dataset = buildSampleInfoDataFrame(context.getSqlContext(), samplerResult, targetColumnType)
      setOutputData(SampleInfoOutputName, dataset, context.dataCollection)
    }
  }

  private def buildSampleInfoSchema(baseSchema: Seq[StructField],
                                    problemType: String,
                                    targetColumnType: Option[DataType],
                                    sampleResult: SamplingStatistics): Seq[StructField] = {

    // Its branches must mirror those in buildSampleInfoRow, or the row would not fit the schema;
    // binary classification without a target type, non-zero-inflated regression and any other
    // problem type get no extra columns.
    val problemSchema = if (problemType == BinaryClassification && targetColumnType.isDefined) {
      // For binary classification the class value columns take the target column's type, whereas
      // zero-inflated regression stores its major class value as a double.
      val targetType = targetColumnType.getOrElse(NullType)
        Seq(
          StructField(MinorClassWeightColumn, DoubleType, true),
          StructField(MajorClassValue, targetType, true),
          StructField(MinorClassValue, targetType, true)
        ) ++ MinMajStatisticsSchema
    } else if (problemType == ZeroInflatedRegression) {
        Seq(
          StructField(MinorClassWeightColumn, DoubleType, true),
          StructField(MajorClassValue, DoubleType, true)
        ) ++ MinMajStatisticsSchema
    } else {
      Seq.empty[StructField]
    }

    // The scaleout weight columns are added only when scaleout records are saved and both scaleout
    // weights are present; the same test is applied to the row in buildSampleInfoRow.
    val scaleoutSchema = if (!saveScaleout || sampleResult.scaleoutMajWeight.isEmpty || sampleResult.scaleoutMinWeight.isEmpty) Seq.empty[StructField]
      else ScaleoutWeightsStatisticsSchema

    baseSchema ++ problemSchema ++ scaleoutSchema
  }

  private def buildSampleInfoRow(baseRow: Seq[Any],
                                 problemType: String,
                                 sampleResult: SamplingStatistics,
                                 targetColumnType: Option[DataType]): Seq[Any] = {
    // The class columns are in the schema only with a target column type, as here.
    val problemRow = if (problemType == BinaryClassification && targetColumnType.isDefined) {
      Seq(
        sampleResult.minWeight,
        sampleResult.majValue,
        sampleResult.minValue
      ) ++ minMajStatisticsRow(sampleResult)
    } else if (problemType == ZeroInflatedRegression) {
      Seq(
        sampleResult.minWeight,
        sampleResult.majValue
      ) ++ minMajStatisticsRow(sampleResult)
    } else {
      Seq.empty[Any]
    }

    // Same condition as in buildSampleInfoSchema, so the scaleout values appear exactly when their
    // columns do.
    val scaleoutRow = if (!saveScaleout || sampleResult.scaleoutMajWeight.isEmpty || sampleResult.scaleoutMinWeight.isEmpty)
        Seq.empty[Any] else scaleoutWeightsRow(sampleResult)

    baseRow ++ problemRow ++ scaleoutRow
  }

  private def buildSampleInfoDataFrame(sqlContext: SQLContext,
                                       samplingStats: SamplingStatistics,
                                       targetColumnType: Option[DataType]): Dataset[Row] = {

    val problemType = samplingStats.problemType
    val numOfSampledRecords = samplingStats.numOfSampledRecords
    val numOfScaleoutRecords = samplingStats.numOfScaleoutRecords
    val totalNumOfRecords = samplingStats.totalNumOfRecords
    val majWeight = samplingStats.majWeight

    // These five values are in the same order as BaseInfoSchema, which the positional Row.fromSeq
    // below relies on.
    val baseValues = Seq(
      problemType,
      numOfSampledRecords,
      numOfScaleoutRecords,
      totalNumOfRecords,
      majWeight
    )

    // The resulting column order is the base columns, then the problem-type columns, then the
    // scaleout weights.
    val schema = StructType(buildSampleInfoSchema(BaseInfoSchema, problemType, targetColumnType, samplingStats))
    val values = buildSampleInfoRow(baseValues, problemType, samplingStats, targetColumnType)
    val row = Row.fromSeq(values)
    // Produces a DataFrame with exactly one row.
    sqlContext.createDataFrame(List(row).asJava, schema)
  }

  def getOutputSizeBytes: java.lang.Long = outputSizeBytes

  def getRowSizeEstimateDelimiter: String = rowSizeEstimateDelimiter

  def getRowSizeEstimateNumOfRows: Long = rowSizeEstimateNumOfRows

  def getSeed: Long = seed

  def setOutputSizeBytes(value: java.lang.Long): Unit = {
    outputSizeBytes = value
  }

  def setRowSizeEstimateDelimiter(value: String): Unit = {
    rowSizeEstimateDelimiter = value
  }

  def setRowSizeEstimateNumOfRows(value: Long): Unit = {
    rowSizeEstimateNumOfRows = value
  }

  def setSeed(value: Long): Unit = {
    seed = value
  }
}

@SuppressWarnings(Array("org.wartremover.warts.Null"))
object SamplerProcessorNode {
  val ScaleoutOutputName = "scaleout"
  val SampleInfoOutputName = "sampleInfo"

  // sampleInfo columns
  val NumOfSampledRecordsColumn = "estimatedNumberOfSampledRecords"
  val NumOfScaleoutRecordsColumn = "estimatedNumberOfScaleoutRecords"
  val SampleMajCountColumn = "estimatedSampledMajorityCount"
  val SampleMinCountColumn = "estimatedSampledMinorityCount"
  val TotalMajCountColumn = "majorityCount"
  val TotalMinCountColumn = "minorityCount"
  val TotalNumberOfRecordsColumn = "totalNumberOfRecords"
  val MajorClassWeightColumn = "majorClassWeight"
  val MinorClassWeightColumn = "minorClassWeight"
  val ScaleoutMajorClassWeightColumn = "scaleoutMajorClassWeight"
  val ScaleoutMinorClassWeightColumn = "scaleoutMinorClassWeight"
  val MajorClassValue = "majorClassValue"
  val MinorClassValue = "minorClassValue"
  val ProblemTypeColumn = "problemType"

  // Problem types
  val BinaryClassification = "binary_classification"
  val ZeroInflatedRegression = "zero_inflated_regression"
  val NonZeroInflatedRegression = "non_zero_inflated_regression"

  /**
   * Non-nullable columns that every sample-info row starts with, in the order used by
   * buildSampleInfoDataFrame.
   */
  val BaseInfoSchema: Seq[StructField] = Seq(
    StructField(ProblemTypeColumn, StringType, false),
    StructField(NumOfSampledRecordsColumn, LongType, false),
    StructField(NumOfScaleoutRecordsColumn, LongType, false),
    StructField(TotalNumberOfRecordsColumn, LongType, false),
    StructField(MajorClassWeightColumn, DoubleType, false)
  )

  /**
   * Whole-dataset majority and minority counts, then the sampled counts, in the same order as
   * minMajStatisticsRow.
   */
  val MinMajStatisticsSchema: Seq[StructField] = Seq(
    StructField(TotalMajCountColumn, LongType, true),
    StructField(TotalMinCountColumn, LongType, true),
    StructField(SampleMajCountColumn, LongType, true),
    StructField(SampleMinCountColumn, LongType, true)
  )

  /**
   * Majority then minority scaleout weight, matching scaleoutWeightsRow.
   */
  val ScaleoutWeightsStatisticsSchema: Seq[StructField] = Seq(
    StructField(ScaleoutMajorClassWeightColumn, DoubleType, true),
    StructField(ScaleoutMinorClassWeightColumn, DoubleType, true)
  )

  private def minMajStatisticsRow(statistics: SamplingStatistics): Seq[Any] = {
    Seq(
      statistics.majCount,
      statistics.minCount,
      statistics.sampleMajCount,
      statistics.sampleMinCount
    )
  }

  private def scaleoutWeightsRow(statistics: SamplingStatistics): Seq[Any] = {
    Seq(
      statistics.scaleoutMajWeight,
      statistics.scaleoutMinWeight
    )
  }

  // Default number of rows used to estimate the mean row size
  val DefaultNumOfRows: Int = 1000
  // Default seed for random generator in sampler
  val DefaultSeed: Int = 1234
}
