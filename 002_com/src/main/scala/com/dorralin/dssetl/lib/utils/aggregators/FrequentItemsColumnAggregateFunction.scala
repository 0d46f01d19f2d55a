/*
 * Tracks the approximate most frequent values of a column in a counter map with a fixed capacity,
 * plus a flag recording whether the counts may be understated. Values are keyed by their string
 * form. Both updates and merges go through addValue, which changes the buffer's map in place.
 * evaluateColumn turns the map into keys ordered by descending count plus a copy of the counts.
 * filterValueCounts later removes the flag and, for columns with many counted values, the counts
 * themselves.
 */
package com.dorralin.dssetl.lib.utils.aggregators

import com.dorralin.dssetl.lib.utils.StringUtils
import org.apache.spark.sql.types.DataType

import scala.collection.mutable

class FrequentItemsColumnAggregateFunction(frequency: Double = FrequentItemsColumnAggregateFunction.DefaultFrequency)
  extends ColumnAggregateFunction {
  import FrequentItemsColumnAggregateFunction._

  override def functionName: String = FunctionName
  override def isApplicable(column: ColumnInfo): Boolean = true

  /**
   * Map capacity is 1/frequency truncated to an integer; for example, 0.01 gives 100 keys.
   */
  private val sizeOfMap = frequencyBuckets(Some(frequency))

  override def initialValue(columnType: DataType, columnIndex: Int): AggregationBuffer = {
    AggregationBuffer(
      FrequencyBufferField -> mutable.Map.empty[String, Long],
      IsFrequencyCountEstimate -> false
    )
  }

  private def addValue(buffer: AggregationBuffer, input: Any, count: Long, isEstimate: Boolean) = {
    val map = retrieveFrequencyMap(buffer)
    val key = input.toString

    var isEstimated = retrieveIsEstimated(buffer) || isEstimate

    // An existing key always grows, and a new key is added freely until the map is full, after
    // which the counts become approximate.
    if (map.contains(key)) {
      map.update(key, map(key) + count)
    } else if (map.size < sizeOfMap) {
      map.+=(key -> count)
    }else {
      isEstimated = true
      // we will lose some info here
      val minCount = if (map.values.isEmpty) 0L else map.values.min
      // When the map is full, say the minimum is 2 and the incoming count is 5: the key is added,
      // every entry at 2 is dropped, and the rest lose 2, leaving the new key at 3. An incoming
      // count equal to the minimum is dropped along with them.
      if (count - minCount >= 0L) {
        map.+=((key, count))
        map.retain((key, value) => value > minCount)
        map.transform { case (key, value) => value - minCount}
      } else {
        // A count below the minimum, for example 1 against 3, is not stored; instead every entry
        // loses that count.
        map.transform {case (key, value) => value - count}
      }
    }
    setIsEstimated(buffer, isEstimated)
    buffer
  }

  private def retrieveFrequencyMap(buffer: AggregationBuffer): mutable.Map[String, Long] =
    buffer.getAs[mutable.Map[String, Long]](FrequencyBufferField)

  private def retrieveIsEstimated(buffer: AggregationBuffer): Boolean =
    buffer.getAs[Boolean](IsFrequencyCountEstimate)

  private def setIsEstimated(buffer: AggregationBuffer, isEstimated: Boolean) =
    buffer.update(IsFrequencyCountEstimate, isEstimated)

  override def updateColumn(buffer: AggregationBuffer, input: Any, inputType: DataType,
                            columnIndex: Int): AggregationBuffer = {
    if (!StringUtils.isNullValue(input))
      addValue(buffer, input, 1, isEstimate = false)
    else
      buffer
  }

  override def mergeColumn(buffer1: AggregationBuffer, buffer2: AggregationBuffer,
                           columnType: DataType, columnIndex: Int): AggregationBuffer = {
    val map = retrieveFrequencyMap(buffer2)
    val isFrequencyMap2Estimated = retrieveIsEstimated(buffer2)
    // buffer2's entries are replayed into buffer1 with their counts, and buffer2's estimate flag
    // is carried over.
    map.foldLeft(buffer1)((acc, item) => addValue(acc, item._1, item._2, isFrequencyMap2Estimated))
  }

  override def evaluateColumn(buffer: AggregationBuffer, columnType: DataType,
                              columnIndex: Int): AggregationBuffer = {
    val map = retrieveFrequencyMap(buffer)
    val sortedKeys: Seq[String] = map.toSeq.sortBy(-_._2).map(_._1)
    val resultBuffer = AggregationBuffer(TopItemsField -> sortedKeys)
    resultBuffer(ValueCounts) = map.toMap
    resultBuffer(IsFrequencyCountEstimate) = retrieveIsEstimated(buffer)
    resultBuffer
  }
}

object FrequentItemsColumnAggregateFunction extends Serializable {
  val FunctionName: String = "frequentItems"

  val IsFrequencyCountEstimate = "IsFrequencyCountEstimate"
  val FrequencyBufferField: String = "frequency"
  val TopItemsField: String = "topItems"
  val ValueCounts: String = "valueCounts"

  val DefaultFrequency = 0.01
  def frequencyBuckets(frequency: Option[Double]): Int = (1 / frequency.getOrElse(DefaultFrequency)).toInt
  def filterValueCounts(edaResult: Seq[AggregationBuffer], showCountsThreshold: Long): Seq[AggregationBuffer] =
    edaResult.map{ fullAggBuffer =>
        val aggBuffer = fullAggBuffer.getBuffer(ColumnAggregateFunctionComposite.ColumnStatsField)
          .getBuffer(FrequentItemsColumnAggregateFunction.FunctionName)
        // ValueCounts holds a Map, so its size is the number of distinct counted values.
        val freqCountLen = aggBuffer.getAs[TraversableOnce[_]](FrequentItemsColumnAggregateFunction.ValueCounts).size
        aggBuffer.remove(FrequentItemsColumnAggregateFunction.IsFrequencyCountEstimate)
        if (freqCountLen > showCountsThreshold)
          aggBuffer.remove(FrequentItemsColumnAggregateFunction.ValueCounts)
        fullAggBuffer
      }
}
