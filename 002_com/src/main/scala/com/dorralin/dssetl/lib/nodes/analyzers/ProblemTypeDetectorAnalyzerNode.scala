/*
 * Reads the node's default input data frame and has ProblemType.detectFromDataFrame classify the
 * target column under the class cardinality limit. It then turns the detected type into a
 * DataReport. The report always holds "problem_type", taken from the type's toString. It adds
 * type-specific counts: majority and minority figures for binary, a total for regression, and a
 * total plus class cardinality for multiclass. The Scala-style and bean-style accessors read and
 * write the same two private fields, so either pair configures the node.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.exceptions.DssInvalidNumericParameterException
import com.dorralin.dssetl.lib.nodes.AnalyzerNode
import com.dorralin.dssetl.lib.nodes.Constants
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema.NodeDescriptor
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.utils.BinaryProblemType
import com.dorralin.dssetl.lib.utils.Multiclass
import com.dorralin.dssetl.lib.utils.ProblemType
import com.dorralin.dssetl.lib.utils.Regression

/**
 * Analyzes the target column and outputs its problem type: Binary, Multiclass or Regression.
 *
 * It contains the information required to determine each problem type.
 * For Binary it also includes the minority and majority classes with their respective counts.
 */
@SerialVersionUID(1L)
class ProblemTypeDetectorAnalyzerNode extends Node with AnalyzerNode {
  private var targetColumn: String = _
  /**
   * The limit starts at ProblemType.DefaultMaxClassCardinality and goes to detection unchanged;
   * customValidate is the only check on it.
   */
  private var classCardinalityLimit: Long = ProblemType.DefaultMaxClassCardinality

  def targetColumnName: String = targetColumn

  def targetColumnName_=(x: String): Unit = { targetColumn = x }

  def maxClassCardinality: Long = classCardinalityLimit

  def maxClassCardinality_=(x: Long): Unit = { classCardinalityLimit = x }

  override def getSparkActions: Int = 1

  override def exposedName: String = ProblemTypeDetectorAnalyzerNode.NodeName

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
    helper.addInput(Constants.DefaultInputName)
    helper.addStringParameter("targetColumnName")
    // Declared as an integer parameter although the field is a Long, and it is optional, unlike
    // targetColumnName.
    helper.addIntegerParameter("maxClassCardinality", required = false)
    helper.createDescriptor()
  }

  override def customValidate(): Unit = {
    super.customValidate()
    // A limit of 1 or less fails. For example, 1 raises DssInvalidNumericParameterException, which
    // reports the range "2" to Int.MaxValue and the offending value "1".
    if (maxClassCardinality < 2) {
      throw new DssInvalidNumericParameterException(
        "The maximum class cardinality parameter should be >= 2",
        this.getNodeName,
        "maxClassCardinality",
        "2",
        Int.MaxValue.toString,
        maxClassCardinality.toString
      )
    }
  }

  override def analyze(context: EtlExecutionContext): DataReport = {
    val df = getDefaultInputData(context.dataCollection)

    val problemType = ProblemType.detectFromDataFrame(df, targetColumnName, maxClassCardinality)
    val report =
      problemType match {
        case binary: BinaryProblemType =>
          val baseReport = Map(
            "majority_count" -> binary.majorityCount,
            "minority_count" -> binary.minorityCount,
            "majority_class" -> binary.majorityClass
          )
          // The two counts and majority_class are always reported, but minority_class is added
          // only when the detected type carries one.
          binary.minorityClass match {
            case Some(minorityClass) => Map("minority_class" -> minorityClass) ++ baseReport
            case None => baseReport
          }
        case regression: Regression =>
          Map("total_count" -> regression.totalCount)
        case multiclass: Multiclass =>
          Map(
            "total_count" -> multiclass.totalCount,
            "class_cardinality" -> multiclass.classCardinality
          )
        // Any other ProblemType subtype adds no extra keys, so the report holds only problem_type.
        case _ => Map.empty[String, Any]
      }

    // None of the branch maps uses the key "problem_type", so the merge never overwrites it.
    DataReport(getNodeName, exposedName, Map("problem_type" -> problemType.toString) ++ report)
  }

  def getMaxClassCardinality: Long = maxClassCardinality

  def getTargetColumnName: String = targetColumnName

  def setMaxClassCardinality(x: Long): Unit = { maxClassCardinality = x }

  def setTargetColumnName(x: String): Unit = { targetColumnName = x }
}

object ProblemTypeDetectorAnalyzerNode {
  private val nodeName = "problemTypeDetector"

  def NodeName: String = nodeName
}
