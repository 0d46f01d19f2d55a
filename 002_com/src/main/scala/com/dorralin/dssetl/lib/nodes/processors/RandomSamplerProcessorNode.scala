/*
 * Takes a random sample of the default input and passes it on as the default output. The ratio is
 * either given directly as sampleRatio or derived from a target output size in bytes, and exactly
 * one of the two must be set. Records are marked by SamplingStrategy. The sample goes to the
 * output, the leftovers are offered to trySaveScaleout, and when saveSampleInfo is set, sampling
 * statistics are recorded as well.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.exceptions.DssMissingNodeParameterException
import com.dorralin.dssetl.lib.exceptions.DssMutuallyExclusiveParametersException
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.SamplerProcessorNode
import com.dorralin.dssetl.lib.nodes.SamplingStatistics
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.utils.sampler.SamplingStrategy
import org.apache.spark.sql.DataFrame
import scala.beans.BeanProperty

class RandomSamplerProcessorNode extends Node with SamplerProcessorNode {

  override def exposedName: String = RandomSamplerProcessorNode.NodeName

  /**
   * Boxed so that it can stay null when the parameter is not supplied.
   */
  @BeanProperty var sampleRatio: java.lang.Double = _

  override def getSparkActions = 1

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)
    setupInputOutput(helper)
    helper.addIntegerParameter("seed", required = false)
    helper.addIntegerParameter("outputSizeBytes", required = false, min = Some(1L))
    helper.addIntegerParameter("rowSizeEstimateNumOfRows", required = false, min = Some(1L))
    helper.addStringParameter("rowSizeEstimateDelimiter", required = false)
    helper.addFloatParameter("sampleRatio", required = false, min = Some(0.0), max = Some(1.0))

    helper.createDescriptor
  }

  /**
   * The explicit ratio wins only when it is provided and positive. Otherwise the target byte size
   * is turned into a row count and compared with the total to get a ratio.
   */
  private def calculateSampleRatio(df: DataFrame, totalRows: Long): Double = {
    // A provided ratio of 0 is not used and falls through to the size-based path.
    if (isParameterProvided("sampleRatio") && sampleRatio > 0) {
      logDebug(s"Calculating a sample using $sampleRatio ratio")
      sampleRatio
    } else {
      calculateRatio(outputSizeBytesToRows(df), totalRows)
    }
  }

  override def customValidate(): Unit = {
    super.customValidate()
    val sampleRatioProvided = isParameterProvided("sampleRatio")
    val outputSizeBytesProvided = isParameterProvided("outputSizeBytes")
    // Requires exactly one of the two settings: neither or both throws.
    if (!outputSizeBytesProvided && !sampleRatioProvided) {
      throw DssMissingNodeParameterException("Either sampleRatio or outputSizeBytes parameter is required", exposedName, "outputSizeRows/outputSizeBytes")
    }
    if (outputSizeBytesProvided && sampleRatioProvided) {
      throw DssMutuallyExclusiveParametersException("Choose one: sampleRatio or outputSizeBytes property", exposedName, "sampleRatio", "outputSizeBytes")
    }
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    // Counting is a Spark action. The count feeds both the ratio calculation and the statistics
    // below.
    val totalRowCount = defaultInputData.count()
    val ratio = calculateSampleRatio(defaultInputData, totalRowCount)

    // seed comes from the shared sampler settings and can make repeated runs mark the same
    // records.
    val frame = SamplingStrategy(context.getSqlContext, defaultInputData).markSampledRecords(ratio, seed)
    setDefaultOutputData(frame.sample, context.dataCollection)
    trySaveScaleout(frame.leftovers, context)

    if (saveSampleInfo) {
      // Counts are derived from the ratio, not counted from the sample. With 999 rows at 0.5,
      // toLong truncates 499.5 to 499 sampled, leaving 500 scaleout records.
      trySaveSampleInfo(SamplingStatistics(majWeight = 1.0,
                                           minWeight = None,
                                           scaleoutMajWeight = None,
                                           scaleoutMinWeight = None,
                                           numOfSampledRecords = (totalRowCount * ratio).toLong,
                                           numOfScaleoutRecords = totalRowCount - (totalRowCount * ratio).toLong,
                                           totalNumOfRecords = totalRowCount,
                                           problemType = SamplerProcessorNode.NonZeroInflatedRegression), None, context)

    }
    None
  }
}

object RandomSamplerProcessorNode {
  val NodeName: String = "randomSampler"
}
