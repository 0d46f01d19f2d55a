/*
 * Draws a fixed-size reservoir sample per partition from the node's default input and publishes it
 * as the default output, handing the rows left out to trySaveScaleout. The sample size comes
 * either from outputSizeRows directly or from outputSizeBytes converted to a row count, and
 * customValidate requires exactly one of the two. When saveSampleInfo is set, process counts the
 * input and records how many rows were kept and how many were left over.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.exceptions.{DssMissingNodeParameterException, DssMutuallyExclusiveParametersException}
import com.dorralin.dssetl.lib.nodes.{Node, SamplerProcessorNode, SamplingStatistics}
import com.dorralin.dssetl.lib.utils.sampler.SamplingStrategy
import com.dorralin.dssetl.lib.nodes.SamplerProcessorNode.NonZeroInflatedRegression

class ReservoirSamplerProcessorNode extends Node with SamplerProcessorNode {

  override def getSparkActions: Int = 1

  /**
   * Boxed, so it stays null until the parameter is set; resolveSampleRows reads it only when
   * outputSizeRows was provided.
   */
  var outputSizeRows: java.lang.Long = _

  def getOutputSizeRows(): java.lang.Long = {
    outputSizeRows
  }
  def setOutputSizeRows(value: java.lang.Long): Unit = {
    outputSizeRows = value
  }

  override def exposedName: String = ReservoirSamplerProcessorNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(
      this.getClass.getName, exposedName, categoryName)
    setupInputOutput(helper)
    helper.addIntegerParameter("seed", required = false)
    helper.addIntegerParameter("outputSizeBytes", required = false, min = Some(1L))
    helper.addIntegerParameter("outputSizeRows", required = false, min = Some(1L))
    helper.addIntegerParameter("rowSizeEstimateNumOfRows", required = false, min = Some(1L))
    helper.addStringParameter("rowSizeEstimateDelimiter", required = false)
    helper.createDescriptor
  }

  /**
   * Exactly one size parameter must be given: if neither is set, a missing-parameter error is
   * thrown, and if both are set, a mutually-exclusive error is thrown.
   */
  override def customValidate(): Unit = {
    super.customValidate()
    val hasOutputSizeRows = isParameterProvided("outputSizeRows")
    val hasOutputSizeBytes = isParameterProvided("outputSizeBytes")
    if (!hasOutputSizeRows && !hasOutputSizeBytes) {
      throw new DssMissingNodeParameterException("Either outputSizeRows or outputSizeBytes parameter is required",
        nodeName = exposedName, parameterName = "outputSizeRows/outputSizeBytes")
    }
    if (hasOutputSizeRows && hasOutputSizeBytes)
      throw new DssMutuallyExclusiveParametersException("Choose one: outputSizeRows or outputSizeBytes property",
        nodeName = exposedName,
        parameterName1 = "outputSizeRows", parameterName2 = "outputSizeBytes")
  }

  /**
   * Unboxes the row count when it is given; otherwise outputSizeBytesToRows derives a row count
   * from the byte target and the input DataFrame.
   */
  private def resolveSampleRows(dataFrame: org.apache.spark.sql.DataFrame): Long = {
    if (isParameterProvided("outputSizeRows")) {
      logDebug(s"Calculating a sample using $outputSizeRows rows")
      outputSizeRows
    } else {
      outputSizeBytesToRows(dataFrame)
    }
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    val sampleRows = resolveSampleRows(defaultInputData)

    // The sample and the leftovers both come from this single call with the node's seed.
    val sampledData = SamplingStrategy(context.getSqlContext(), defaultInputData)
      .sampleUsingReservoirByPartition(sampleRows, seed)

    setDefaultOutputData(sampledData.sample, context.dataCollection)
    trySaveScaleout(sampledData.leftovers, context)

    if (saveSampleInfo) {
      // count() runs an extra Spark job over the input. The kept count is capped at the input
      // size: with sampleRows 1000 and totalRows 600, actualSampleRows is 600 and the leftover
      // count is 0; with 1000 of 5000, 1000 rows are kept and 4000 are left over.
      val totalRows = defaultInputData.count()
      val actualSampleRows = Math.min(sampleRows, totalRows)
      val samplingStats = SamplingStatistics(
        1.0,
        None,
        None,
        None,
        actualSampleRows,
        totalRows - actualSampleRows,
        totalRows,
        problemType = NonZeroInflatedRegression
      )
      trySaveSampleInfo(samplingStats, None, context)
    }
    None
  }

}

/**
 * Holds the node's exposed name along with default constants for the seed, the ratio and the row
 * count.
 */
object ReservoirSamplerProcessorNode
{
  val NodeName: String = "reservoirSampler"

  val DefaultSeed: Int = 1234
  val DefaultRatio: Double = 0.01
  val DefaultNumOfRows: Int = 1000
}
