/*
 * Prepares a two-class dataset with RowTargetSplitter. process reads the default input, detects
 * the problem type from the target column with at most two classes, and runs the splitter with the
 * downsample rate and the three column names. The resulting dataset becomes the default output.
 * The class values and weights the splitter computes, together with the problem type, are returned
 * as a DataReport. customValidate rejects equal target and class column names and a zero rate.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.exceptions._
import com.dorralin.dssetl.lib.utils.partitioner.{RowTargetSplitter, DssSmartDownsampleRatioException}
import com.dorralin.dssetl.lib.utils.ProblemType
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes.{Constants, Node}
import com.dorralin.dssetl.lib.nodes.ProcessorNode
import com.dorralin.dssetl.lib.schema.NodeDescriptor

object TargetSplitterProcessorNode {
  private val nodeName = "targetSplitter"
  private val majorityOutputName = "majority"
  private val minorityOutputName = "minority"
  private val defaultSampleWeightColumnName = "sample_weight"
  private val defaultTargetClassColumnName = "etl_class_column"

  def NodeName: String = nodeName
  def MajorityOutputName: String = majorityOutputName
  def MinorityOutputName: String = minorityOutputName
  def DefaultSampleWeightColumnName: String = defaultSampleWeightColumnName
  def DefaultTargetClassColumnName: String = defaultTargetClassColumnName
}

@SerialVersionUID(1L)
class TargetSplitterProcessorNode extends Node with ProcessorNode {
  // NODE CONFIGURATION
  var smartDownsampleRate: Double = _
  /**
   * The target column to split on and the names for the weight and class columns given to the
   * splitter; none has a default, so each starts as null until its setter runs.
   */
  var targetColumnName: String = _
  var sampleWeightColumnName: String = _
  var targetClassColumnName: String = _

  override def exposedName: String = TargetSplitterProcessorNode.NodeName
  def getSparkActions: Int = 1

  override def setupDescriptor: NodeDescriptor = {
    val helper = createNodeDescriptorHelper()
    helper.addInput(Constants.DefaultInputName)
    helper.addOutput(Constants.DefaultOutputName)
    // The declared range is 0 to 1, but customValidate also rejects exactly 0, so a valid rate
    // lies in (0, 1].
    helper.addFloatParameter("smartDownsampleRate", min = Some(0.0), max = Some(1.0))
    helper.addStringParameter("targetColumnName")
    helper.addStringParameter("sampleWeightColumnName")
    helper.addStringParameter("targetClassColumnName")

    helper.createDescriptor
  }

  override def customValidate(): Unit = {
    // Parent checks run first, so their errors are raised before the column and rate checks below.
    super.customValidate()
    // Scala == is null-safe, so two unset (null) names also count as equal and throw.
    if (targetClassColumnName == targetColumnName) {
      throw new DssMutuallyExclusiveParametersException(
        "targetClassColumnName and targetColumnName should not be the same",
        exposedName,
        "targetClassColumnName",
        "targetColumnName"
      )
    }
    // Only an exact 0.0 fails; a rate such as 0.0001 passes.
    if (smartDownsampleRate == 0.0) {
      throw new DssSmartDownsampleRatioException("smartDownsampleRate can not be 0.")
    }
  }

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val inputData = getDefaultInputData(context.dataCollection)
    val problemType = ProblemType // detected with at most two classes, as a binary problem
      .detectFromDataFrame(inputData, targetColumnName, maxClassCardinality = 2)
      .toBinaryProblemType

    val result = new RowTargetSplitter(problemType, smartDownsampleRate)
      .process(inputData, targetColumnName, sampleWeightColumnName, targetClassColumnName)

    setDefaultOutputData(result.dataset, context.dataCollection)
    val weights = result.weights
    val reportMap = Map(
      "minority_weight" -> weights.minWeight,
      "majority_value" -> weights.majValue,
      "majority_weight" -> weights.majWeight,
      "problem_type" -> problemType.toString
    ) ++ (weights.minValue match {
      case Some(minValue) => Some("minority_value" -> minValue)
      case None => None
    })

    // Unlike the other processor nodes here, this one returns a report.
    Some(DataReport(getNodeName, exposedName, reportMap))
  }

  def getSampleWeightColumnName: String = sampleWeightColumnName
  def getSmartDownsampleRate: Double = smartDownsampleRate
  def getTargetClassColumnName: String = targetClassColumnName
  def getTargetColumnName: String = targetColumnName

  def setSampleWeightColumnName(x: String): Unit = {
    sampleWeightColumnName = x
  }
  def setSmartDownsampleRate(x: Double): Unit = {
    smartDownsampleRate = x
  }
  def setTargetClassColumnName(x: String): Unit = {
    targetClassColumnName = x
  }
  def setTargetColumnName(x: String): Unit = {
    targetColumnName = x
  }
}
