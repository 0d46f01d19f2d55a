/*
 * Estimates how many distinct non-null values a column holds, using a HyperLogLogPlus sketch
 * stored in a mutable aggregation buffer. initialValue creates the sketch and updateColumn offers
 * each row value into it. mergeColumn folds a second partial buffer's sketch into the first, and
 * evaluateColumn replaces the sketch with its cardinality estimate. Update and merge both mutate
 * the buffer they are given and return it.
 */
package com.dorralin.dssetl.lib.utils.aggregators

import com.clearspring.analytics.stream.cardinality.HyperLogLogPlus
import com.dorralin.dssetl.lib.utils.StringUtils
import org.apache.spark.sql.types.DataType

class DistinctItemsColumnAggregateFunction(p: Int = DistinctItemsColumnAggregateFunction.DefaultP,
                                           sp: Int = DistinctItemsColumnAggregateFunction.DefaultSp)
  extends ColumnAggregateFunction{

  import com.dorralin.dssetl.lib.utils.aggregators.DistinctItemsColumnAggregateFunction._

  override def functionName: String = DistinctItemsColumnAggregateFunction.FunctionName
  override def isApplicable(column: ColumnInfo): Boolean = true

  override def initialValue(columnType: DataType, columnIndex: Int): AggregationBuffer = {
    // p sets the sketch's normal precision and sp its sparse precision; higher values spend more
    // memory for better accuracy.
    val hyperLogLog = new HyperLogLogPlus(p, sp)
    AggregationBuffer(HyperLogLogField -> hyperLogLog)
  }

  private def hyperLogLogFromBuffer(buffer: AggregationBuffer): HyperLogLogPlus = {
    buffer.getAs[HyperLogLogPlus](HyperLogLogField)
  }

  override def updateColumn(buffer: AggregationBuffer, input: Any, inputType: DataType,
                            columnIndex: Int): AggregationBuffer = {
    if (!StringUtils.isNullValue(input)) hyperLogLogFromBuffer(buffer).offer(input)
    buffer
  }
  override def mergeColumn(buffer1: AggregationBuffer, buffer2: AggregationBuffer,
                           columnType: DataType, columnIndex: Int): AggregationBuffer = {
    // HyperLogLogPlus only merges sketches built with the same p and sp, so both buffers must come
    // from this function's settings.
    hyperLogLogFromBuffer(buffer1).addAll(hyperLogLogFromBuffer(buffer2))
    buffer1
  }

  override def evaluateColumn(buffer: AggregationBuffer, columnType: DataType,
                              columnIndex: Int): AggregationBuffer = {
    val hyperLogLog = hyperLogLogFromBuffer(buffer)
    AggregationBuffer(NumberOfDistinctField -> hyperLogLog.cardinality())
  }
}

object DistinctItemsColumnAggregateFunction extends Serializable {
  val HyperLogLogField: String = "hyperLogLog"
  val NumberOfDistinctField: String = "numberOfDistinct"
  val FunctionName: String = "distinctItems"

  val DefaultP: Int = 10
  val DefaultSp: Int = 20
}
