/*
 * Computes exploratory statistics for each column of the default input and reports them per
 * column. The four mutable fields tune the frequent-items and distinct-items aggregators and are
 * offered as optional descriptor parameters with the same names. analyze builds a composite
 * aggregate function from the input schema and applies it to the input. It then post-processes the
 * per-column buffers and puts the result into the report.
 */
package com.dorralin.dssetl.lib.nodes.analyzers

import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.nodes.AnalyzerNode
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.schema._
import com.dorralin.dssetl.lib.utils.aggregators.{AggregationBuffer, ColumnAggregateFunctionComposite, DistinctItemsColumnAggregateFunction, FrequentItemsColumnAggregateFunction}
import org.apache.spark.sql.Dataset

class EdaAnalyzerNode extends Node with AnalyzerNode {
  import EdaAnalyzerNode._

  /**
   * Defaults come from the aggregator companions and EdaAnalyzerNode; the setters below replace
   * them, and analyze reads whatever values are set when it runs.
   */
  var frequentItemsMinFrequency: Double = FrequentItemsColumnAggregateFunction.DefaultFrequency
  var showCountsThreshold: Long = DefaultShowCountsThreshold
  var distinctItemsNormalPrecision: Long = DistinctItemsColumnAggregateFunction.DefaultP
  var distinctItemsSparsePrecision: Long = DistinctItemsColumnAggregateFunction.DefaultSp

  override def getSparkActions: Int = 1

  override def exposedName: String = NodeName

  override def setupDescriptor: NodeDescriptor = {
    implicit val helper: NodeDescriptorHelper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)

    helper.addInput(DefaultInputName)
    // The lower bounds keep the frequency above zero and the threshold at 2 or more; both
    // precisions are capped at 32, and the normal precision must be at least 4.
    helper.addFloatParameter("frequentItemsMinFrequency", required = false, min = Some(1E-4))
    helper.addIntegerParameter("showCountsThreshold", required = false, min = Some(2))
    helper.addIntegerParameter("distinctItemsNormalPrecision",
      required = false, min = Some(MinDistinctNormalPrecision), max = Some(MaxDistinctNormalPrecision))
    helper.addIntegerParameter("distinctItemsSparsePrecision",
      required = false, min = Some(0), max = Some(MaxDistinctSparsePrecision))

    helper.createDescriptor()
  }

  override def analyze(context: EtlExecutionContext): DataReport = {
    val input = getDefaultInputData(context.dataCollection)

    // The precisions are held as Long but passed to the builder as Int; values inside the
    // descriptor's 0 to 32 range convert unchanged.
    val caf =  new ColumnAggregateFunctionComposite.Builder(input.schema)
      .withBasicStats
      .withFrequentItems(frequentItemsMinFrequency)
      .withDistinctItems(p = distinctItemsNormalPrecision.toInt, sp = distinctItemsSparsePrecision.toInt)
      .build()

    val edaResult = caf(input)
    val filteredEdaResult = postProcessEda(edaResult)

    DataReport(getNodeName, exposedName, filteredEdaResult)
  }

  private def postProcessEda(edaResult: Seq[AggregationBuffer]): Seq[AggregationBuffer] = {
    // Both helpers go through the column stats buffer and then the frequent-items sub-buffer, so
    // they depend on the builder having included withFrequentItems.
    def countValueCounts(edaForColumn: AggregationBuffer): Long =
      edaForColumn
        .getBuffer(ColumnAggregateFunctionComposite.ColumnStatsField)
        .getBuffer(FrequentItemsColumnAggregateFunction.FunctionName)
        .getAs[TraversableOnce[_]](FrequentItemsColumnAggregateFunction.ValueCounts)
        .size
        .toLong

    def isFrequencyEstimate(edaForColumn: AggregationBuffer): Boolean =
      edaForColumn
        .getBuffer(ColumnAggregateFunctionComposite.ColumnStatsField)
        .getBuffer(FrequentItemsColumnAggregateFunction.FunctionName)
        .getAs[Boolean](FrequentItemsColumnAggregateFunction.IsFrequencyCountEstimate)

    edaResult map { edaForColumn =>
      // When the frequent-item counts are exact rather than estimated, their number of entries is
      // written over the distinct-items count; for example, value counts with 3 entries set the
      // distinct count to 3.
      if (!isFrequencyEstimate(edaForColumn)) {
        val numberOfDistinctValues = countValueCounts(edaForColumn)
        edaForColumn
          .getBuffer(ColumnAggregateFunctionComposite.ColumnStatsField)
          .getBuffer(DistinctItemsColumnAggregateFunction.FunctionName)
          .update(DistinctItemsColumnAggregateFunction.NumberOfDistinctField, numberOfDistinctValues)
      }

      edaForColumn
    }

    // Value counts are filtered using the showCountsThreshold field, which defaults to 2.
    FrequentItemsColumnAggregateFunction.filterValueCounts(edaResult, showCountsThreshold)
  }

  /**
   * Accessors for the four tuning fields; the setters store the value as given and do not apply
   * the descriptor's min and max.
   */
  def getDistinctItemsNormalPrecision: Long = distinctItemsNormalPrecision

  def getDistinctItemsSparsePrecision: Long = distinctItemsSparsePrecision

  def getFrequentItemsMinFrequency: Double = frequentItemsMinFrequency

  def getShowCountsThreshold: Long = showCountsThreshold

  def setDistinctItemsNormalPrecision(x: Long): Unit = {
    distinctItemsNormalPrecision = x
  }

  def setDistinctItemsSparsePrecision(x: Long): Unit = {
    distinctItemsSparsePrecision = x
  }

  def setFrequentItemsMinFrequency(x: Double): Unit = {
    frequentItemsMinFrequency = x
  }

  def setShowCountsThreshold(x: Long): Unit = {
    showCountsThreshold = x
  }
}

object EdaAnalyzerNode {
  val NodeName = "eda"
  /**
   * Bounds that setupDescriptor applies to the distinct-items precision parameters.
   */
  val MinDistinctNormalPrecision: Int = 4
  val MaxDistinctNormalPrecision: Int = 32
  val MaxDistinctSparsePrecision: Int = 32
  val DefaultShowCountsThreshold = 2
}
