/*
 * Splits an input dataset into an in-memory sample, an optional scale-out sample and discarded
 * rows, with the method chosen by the kind of target column. process reads the default input, and
 * sampleData detects the problem type. Binary classification and zero-inflated targets go through
 * applyBinaryClassSampling, which sizes per-class fractions in calculateSamples from the output
 * byte budget and the mean row size. Other targets fall back to uniform random sampling, or raise
 * an error. customValidate must run before process, because it sanitizes targetColumnName and
 * decides whether discarded rows are saved.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.common.Sanitizer
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.exceptions.{DssHighCardinalityColumnException, DssNotValidColumnException}
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.nodes.SamplerProcessorNode
import com.dorralin.dssetl.lib.nodes.SamplingStatistics
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.utils.ProblemType.DefaultMaxClassCardinality
import com.dorralin.dssetl.lib.utils._
import com.dorralin.dssetl.lib.utils.sampler.FractionWithPredicate
import com.dorralin.dssetl.lib.utils.sampler.SampledDataFrame
import com.dorralin.dssetl.lib.utils.sampler.SamplingStrategy
import com.dorralin.dssetl.lib.DataReport
import org.apache.spark.sql._
import org.apache.spark.sql.types._

object SmartSamplerProcessorNode {
  val NodeName = "smartSampler"

  /**
   * Floor for the automatically chosen majority-to-minority ratio. It applies only when the
   * natural class ratio exceeds it and the data does not fit in memory.
   */
  val StandardRatio = 5.0
  val DiscardedOutputName = "discarded"
  val DefaultSeed = 1234
  val DefaultNumOfRows = 1000

  /**
    * How many original records a single sampled record stands for.
    */
  private def calculateWeight(oldCount: Long, newCount: Long): Double = {
    oldCount.toDouble / newCount
  }

  /**
   * Scales the generator's standard deviation by 1/sqrt(n), so larger samples get a smaller error
   * margin.
   */
  private def calculateStandardError(numOfRecords: Long): Double = {
    XORShiftRandom.Stddev / Math.sqrt(numOfRecords.toDouble)
  }

  case class SampleInfo(minRatio: Double, majRatio: Double, minCount: Long, majCount: Long, totalExpectedSampleRecords: Long)
  case class SampleWeights(minWeight: Double, majWeight: Double)
  case class Samples(
    inMemorySample: SampleInfo, scaleoutSample: Option[SampleInfo],
    inMemoryWeights: SampleWeights, scaleoutWeights: Option[SampleWeights]
  )

  case class SamplingResult(inMemoryDf: DataFrame, scaleoutDf: DataFrame, discardedDf: DataFrame, statistics: SamplingStatistics)
}

class SmartSamplerProcessorNode extends Node with ProcessorNode with DssLogging with SamplerProcessorNode {

  import SmartSamplerProcessorNode._
  import SamplerProcessorNode._

  override def getSparkActions: Int = 2

  /**
   * Sanitized in customValidate. sampleData and process then look the column up by the sanitized
   * name.
   */
  var targetColumnName: String = _

  /**
   * Any value below 1.0, not only -1.0, takes the automatic branch in chooseSamplingRatio.
   */
  var ratio: Double = -1.0 // -1.0 means detect it automatically, otherwise use user defined value
  var fallbackToRandom: Boolean = true

  override def exposedName: String = NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    setupInputOutput(helper)
    helper.addOptionalOutput(DiscardedOutputName)
    helper.addIntegerParameter("seed", required = false)
    helper.addIntegerParameter("outputSizeBytes")
    helper.addIntegerParameter("rowSizeEstimateNumOfRows", required = false)
    helper.addStringParameter("rowSizeEstimateDelimiter", required = false)
    helper.addStringParameter("targetColumnName")
    helper.addFloatParameter("ratio", required = false)
    helper.addBooleanParameter("fallbackToRandom", required = false)
    helper.createDescriptor()
  }

  /**
   * Set in customValidate, so process saves discarded rows only if the optional discarded output
   * was wired up at validation time.
   */
  private var saveDiscarded: Boolean = false
  override def customValidate(): Unit = {
    super.customValidate()
    // sanitize special characters in col name
    targetColumnName = Sanitizer.sanitizeName(targetColumnName)
    saveDiscarded = outputExists(DiscardedOutputName)
    if (log.isInfoEnabled) {
      val s = if (saveDiscarded) "will" else "won't"
      logInfo(s"The discarded records $s be saved")
    }
  }

  def getFallbackToRandom: Boolean = fallbackToRandom
  def getRatio: Double = ratio
  def getTargetColumnName: String = targetColumnName

  def setFallbackToRandom(x: Boolean): Unit = {fallbackToRandom = x}
  def setRatio(x: Double): Unit = {ratio = x}
  def setTargetColumnName(x: String): Unit = {targetColumnName = x}

  private def saveDiscardedOutput(discardedDf: DataFrame)(implicit context: EtlExecutionContext): Unit = {
    if (saveDiscarded) {
      setOutputData(DiscardedOutputName, discardedDf, context.dataCollection)
    }
  }

  /**
   * Gives an empty result that still carries the input schema. It is used when no scale-out sample
   * exists or no discarded rows are kept.
   */
  private def createEmptyDataFrame(sqlContext: SQLContext, schema: StructType): DataFrame = {
    val context = sqlContext.sparkContext
    sqlContext.createDataFrame(context.parallelize[Row](Seq.empty), schema)
  }

  /**
    * Finds the smallest ratio, going up from 1.0 in steps of 0.01, at which the minority share of
    * ''requiredInMemorySampleRecords'' does not exceed the minority count.
    * @return the found ratio, or the ''maximumRatio'' if none up to it fits
    */
  private def searchMaxRatio(problemType: BinaryProblemType, requiredInMemorySampleRecords: Long, maximumRatio: Double): Double = {
    // The loop stops at the first candidate that fits, so the smallest fitting ratio wins. Because
    // the step is repeatedly added as a Double, candidates drift slightly from exact hundredths.
    var inMemorySampleRatio: Option[Double] = None
    val step = 0.01
    val requiredRecords = requiredInMemorySampleRecords.toDouble
    var candidate = 1.0
    while (candidate <= maximumRatio && inMemorySampleRatio.isEmpty) {
      // Checks whether the minority share of the budget fits the minority count. For example, with
      // 1000 required records and 100 minority records, 1000/(c+1) truncates to 100 or less at
      // about c = 9.0. If minorityCount is already at least half the budget, 1.0 is returned at
      // once.
      if ((requiredRecords / (candidate + 1.0)).toLong <= problemType.minorityCount) {
        inMemorySampleRatio = Some(candidate)
      }
      candidate += step
    }
    inMemorySampleRatio.getOrElse(maximumRatio)
  }

  private def chooseSamplingRatio(problemType: BinaryProblemType, maxInMemorySampleRecords: Long): Double = {
    val totalRecords = problemType.minorityCount + problemType.majorityCount
    val majMinRatio = problemType.majorityCount.toDouble / problemType.minorityCount

    // A user-given ratio is capped at the data's real majority/minority ratio, since no more
    // majority records per minority record exist.
    if (ratio >= 1.0) {
      Math.min(ratio, majMinRatio)
    } else {
      // Rebalancing happens only when the data exceeds the in-memory budget and is more skewed
      // than StandardRatio; otherwise the natural ratio is kept. Example: 100 minority, 10000
      // majority and a budget of 1000 give a natural ratio of 100, a search result of about 9, and
      // 9 is used. A search result of 3 would be raised to 5.0.
      if (totalRecords > maxInMemorySampleRecords && !(majMinRatio <= StandardRatio)) {
        val boundary = searchMaxRatio(problemType, maxInMemorySampleRecords, majMinRatio)
        logInfo(s"Ratio boundaries are [$boundary, $majMinRatio]")
        if (boundary <= StandardRatio) {
          StandardRatio
        } else {
          boundary
        }
      } else {
        majMinRatio
      }
    }
  }

  private def calculateSampleWeights(problemType: BinaryProblemType, sampleInfo: SampleInfo): SampleWeights = {
    val minWeight = calculateWeight(problemType.minorityCount, sampleInfo.minCount)
    val majWeight = calculateWeight(problemType.majorityCount, sampleInfo.majCount)
    SampleWeights(minWeight, majWeight)
  }

  /**
    * Calculates the random generator error, if the result sample is expected to be balanced
    */
  private def calculateErrorBounds(requiredClassRatio: Double, majCount: Long, minCount: Long): (Double, Double) = {
    val total = majCount + minCount
    if (Math.abs(requiredClassRatio - 1.0) <= 0.01) {
      val standardError = calculateStandardError(total)
      logInfo(s"Calculated the random generator standard error $standardError")
      ((standardError * minCount / total), (standardError * majCount / total))
    } else {
      (0.0, 0.0)
    }
  }

  private def subtractError(sampleRatio: Double, error: Double): Double = {
    // A fraction of 1.0 or more already means take every record, so lowering it would lose rows;
    // only true fractions are reduced.
    if (sampleRatio < 1.0) sampleRatio - error else sampleRatio
  }

  private def calculateSamples(problemType: BinaryProblemType, meanRowSize: Double): Samples = {
    val majorityCount: Long = problemType.majorityCount
    val minorityCount = problemType.minorityCount
    val totalRecords = minorityCount + majorityCount
    // figure out how many records can we process in-memory
    val maxRecords: Double = totalRecords * calculateRatio(outputSizeBytes, (totalRecords * meanRowSize).toLong)
    val ratio: Double = chooseSamplingRatio(problemType, maxRecords.toLong)
    logInfo(s"The $ratio majority to minority ratio will be used for sampling")

    val (minError, majError) = calculateErrorBounds(ratio, majorityCount, minorityCount)
    // The minority count in memory is the budget's share at ratio r, budget/(r+1). For example,
    // 1000/(9+1) = 100, capped at the real minority count. The majority count is then min(100*9,
    // majority) = 900.
    val inMemoryMin: Long = Math.min((maxRecords / (ratio + 1.0)).toLong, minorityCount)
    val inMemorySample = SampleInfo(
      minRatio = subtractError(calculateRatio(inMemoryMin, minorityCount), minError),
      majRatio = {
        val value = Math.min((inMemoryMin * ratio).toLong, majorityCount)
        calculateRatio(value, majorityCount) + majError
      },
      minCount = inMemoryMin,
      majCount = Math.min((inMemoryMin * ratio).toLong, majorityCount),
      totalExpectedSampleRecords = {
        val maj = Math.min((inMemoryMin * ratio).toLong, majorityCount)
        inMemoryMin + maj
      }
    )
    // A scale-out sample exists only if some minority records did not fit in memory. With 500
    // minority records and 100 in memory, 400 go to scale-out at fraction 1.0, alongside up to
    // 400*9 majority records from those not already counted.
    val scaleoutSample = if (inMemoryMin < minorityCount) {
      val min = minorityCount - inMemoryMin
      val leftoverMajCount = majorityCount - Math.min((inMemoryMin * ratio).toLong, majorityCount)
      val maj = Math.min((min * ratio).toLong, leftoverMajCount)
      Some(SampleInfo(
        minRatio = 1.0,
        majRatio = calculateRatio(maj, leftoverMajCount),
        minCount = min,
        majCount = maj,
        totalExpectedSampleRecords = maj + min
      ))
    } else None

    val inMemoryWeights = calculateSampleWeights(problemType, inMemorySample)
    // Scale-out weights also divide the full class counts, not the leftover counts, by the
    // scale-out sample sizes.
    val scaleoutWeights = scaleoutSample.map(calculateSampleWeights(problemType, _))
    Samples(inMemorySample, scaleoutSample, inMemoryWeights, scaleoutWeights)
  }

  private def sampleByClass(sqlContext: SQLContext, problemType: BinaryProblemType, info: SampleInfo, df: DataFrame): SampledDataFrame = {
    val predicates = Seq(
      FractionWithPredicate(problemType.isMinority, info.minRatio),
      FractionWithPredicate(problemType.isMajority, info.majRatio)
    )
    // Applies a separate fraction to each class, keyed on the target column with the node's seed,
    // and returns both the picked and the unpicked rows.
    SamplingStrategy(sqlContext, df).markSampledRecordsByKey(targetColumnName, predicates, seed)
  }

  private def applyBinaryClassSampling(sqlContext: SQLContext, inputDf: DataFrame, meanRowSize: Double, totalNumOfRecords: Long,
                                       problemType: BinaryProblemType): SamplingResult = {
    val samples = calculateSamples(problemType, meanRowSize)
    val inMemorySampledDf = sampleByClass(sqlContext, problemType, samples.inMemorySample, inputDf)
    val (inMemoryDf, inMemoryLeftoversDf) = inMemorySampledDf.split

    // Scale-out sampling draws only from the in-memory leftovers, so no row can appear in both
    // samples.
    val scaleoutSample = samples.scaleoutSample.map(sampleByClass(sqlContext, problemType, _, inMemoryLeftoversDf))
    val scaleoutDf = scaleoutSample.map(_.sample).getOrElse(createEmptyDataFrame(sqlContext, inputDf.schema))
    // Without a scale-out sample, every row not picked for memory counts as discarded.
    val scaleoutLeftovers = scaleoutSample.map(_.leftovers).getOrElse(inMemoryLeftoversDf)

    val minWeight = samples.inMemoryWeights.minWeight
    val majWeight = samples.inMemoryWeights.majWeight
    val scaleoutMinWeights = samples.scaleoutWeights.map(_.minWeight)
    val scaleoutMajWeights = samples.scaleoutWeights.map(_.majWeight)
    val totalExpectedSampleRecords = samples.inMemorySample.totalExpectedSampleRecords
    val scaleoutSampleRecords = samples.scaleoutSample.map(_.totalExpectedSampleRecords).getOrElse(0L)

    // The primary weight and expected count describe the in-memory sample. The scale-out weights
    // stay None when the whole minority class fit in memory.
    val statistics = SamplingStatistics(majWeight, Some(minWeight), scaleoutMajWeights, scaleoutMinWeights,
      totalExpectedSampleRecords, scaleoutSampleRecords, totalNumOfRecords, None, None,
      Some(problemType.majorityCount), Some(problemType.minorityCount),
      Some(samples.inMemorySample.majCount), Some(samples.inMemorySample.minCount))

    SamplingResult(inMemoryDf, scaleoutDf, scaleoutLeftovers, statistics)
  }

  private def sampleBinaryClassification(sqlContext: SQLContext, inputDf: DataFrame, meanRowSize: Double, problemType: BinaryClassification): SamplingResult = {
    // Besides the class counts, only the statistics differ from the zero-inflated path. Here they
    // record the actual majority and minority class values.
    val result = applyBinaryClassSampling(sqlContext, inputDf, meanRowSize, problemType.majorityCount + problemType.minorityCount, problemType)
    val statistics = result.statistics.copy(
      majValue = Some(problemType.majClass),
      minValue = Some(problemType.minClass),
      problemType = BinaryClassification
    )
    result.copy(statistics = statistics)
  }

  private def sampleZeroInflated(sqlContext: SQLContext, inputDf: DataFrame, meanRowSize: Double, zeroProblem: ZeroInflatedRegression): SamplingResult = {
    val result = applyBinaryClassSampling(sqlContext, inputDf, meanRowSize, zeroProblem.nonZeroRecordsCount + zeroProblem.zeroRecordsCount, zeroProblem)
    val statistics = result.statistics.copy(
      majValue = Some(0.0),
      problemType = ZeroInflatedRegression
    )
    result.copy(statistics = statistics)
  }

  private def sampleRandomly(sqlContext: SQLContext, inputDf: DataFrame, meanRowSize: Double, problemType: ProblemType): SamplingResult = {
    val totalCount = problemType.totalCount
    // The record budget is the output bytes over the mean row size. For example, 1,000,000 bytes
    // at 200 bytes a row allow 5000 rows.
    val maxRecords = (outputSizeBytes.toDouble / meanRowSize).toLong

    val ratio = calculateRatio(maxRecords, totalCount)
    val sampledDf = SamplingStrategy(sqlContext, inputDf).markSampledRecords(ratio, seed)

    // The statistics expect at most the whole dataset in memory, with a weight of 1.0, and every
    // remaining record as the scale-out count.
    val inMemorySample = Math.min(maxRecords, totalCount)
    val statistics = SamplingStatistics(1.0, None, None, None,
      inMemorySample, totalCount - inMemorySample, totalCount,
      problemType = NonZeroInflatedRegression
    )
    // The unpicked rows fill the scale-out slot, and the discarded output is always empty on this
    // path.
    SamplingResult(sampledDf.sample, sampledDf.leftovers, createEmptyDataFrame(sqlContext, inputDf.schema), statistics)
  }

  private def sampleData(df: DataFrame)(implicit context: EtlExecutionContext): SamplingResult = {
    // Spark's fieldIndex throws if the sanitized column name is not in the schema. This stops
    // sampling before any problem-type detection.
    val targetColumnIndex: Int = df.schema.fieldIndex(targetColumnName)
    val targetColumnType = df.schema.fields(targetColumnIndex).dataType
    val meanRowSize = getMeanRowSize(df)
    val problemType = ProblemType.detectFromDataFrame(df, targetColumnName, DefaultMaxClassCardinality)
    // The order of cases matters. Both specific binary-style types must match before the catch-all
    // ProblemType case.
    problemType match {
      case bc: BinaryClassification =>
        log.info("Binary column detected. Running smart sampler...")
        sampleBinaryClassification(context.getSqlContext(), df, meanRowSize, bc)

      case zif: ZeroInflatedRegression =>
        log.info("Zero boosted column detected. Running zero boosted sampler...")
        sampleZeroInflated(context.getSqlContext(), df, meanRowSize, zif)

      case pt: ProblemType =>
        // With fallback turned off, any non-binary, non-zero-inflated target ends the run with an
        // error instead of a uniform sample.
        if (!fallbackToRandom) {
          throw createColumnException(targetColumnName, targetColumnType)
        }
        log.info("The specified column is not binary. Running random sampler...")
        sampleRandomly(context.getSqlContext(), df, meanRowSize, pt)
    }
  }

  private def createColumnException(columnName: String, columnType: DataType) = {
    // Numeric columns are reported as unsuitable, and every other type as high-cardinality.
    columnType match {
      case _: NumericType =>
        new DssNotValidColumnException(s"Column is not suitable for smart sampler", columnName)
      case _ =>
        new DssHighCardinalityColumnException(
          s"Column has high cardinality", columnName)
    }
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    val result = sampleData(defaultInputData)(context)
    // The in-memory sample goes to the default output. The discarded and scale-out frames are
    // passed on afterward, and the discarded rows are saved only if saveDiscarded was set during
    // validation.
    setDefaultOutputData(result.inMemoryDf, context.dataCollection)
    saveDiscardedOutput(result.discardedDf)(context)
    trySaveScaleout(result.scaleoutDf, context)
    // The target column's input type is passed along with the statistics when the sample info is
    // saved.
    val dataType = defaultInputData.schema(targetColumnName).dataType
    trySaveSampleInfo(result.statistics, Some(dataType), context)
    None
  }
}
