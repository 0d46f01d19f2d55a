/*
 * Contract for one per-column aggregation: initialValue creates a buffer, updateColumn feeds it
 * each input, mergeColumn combines partial buffers, and evaluateColumn produces the final result.
 * isApplicable decides which columns take part.
 */
package com.dorralin.dssetl.lib.utils.aggregators

import org.apache.spark.sql.types._

trait ColumnAggregateFunction extends Serializable {
  def functionName: String
  def isApplicable(column: ColumnInfo): Boolean
  def initialValue(columnType: DataType, columnIndex: Int): AggregationBuffer
  def updateColumn(buffer: AggregationBuffer, input: Any, inputType: DataType, columnIndex: Int): AggregationBuffer
  def mergeColumn(buffer1: AggregationBuffer, buffer2: AggregationBuffer,
                  columnType: DataType, columnIndex: Int): AggregationBuffer
  def evaluateColumn(buffer: AggregationBuffer, columnType: DataType, columnIndex: Int): AggregationBuffer
}
