/*
 * Computes per-column summary statistics: counts of values, nulls and zeros, plus mean, min, max
 * and sample standard deviation. It uses Welford's running update for each value and the pairwise
 * combination formula when partial results meet. A buffer starts from initialValue and is mutated
 * in place by updateColumn for each input and by mergeColumn when two partial buffers are
 * combined. evaluateColumn then builds a fresh result buffer that carries stddev instead of the
 * internal M2 sum. Once a non-null value is neither of numeric type nor a numeric string, the
 * column is flagged non-numeric and only its missing count is reported.
 */
package com.dorralin.dssetl.lib.utils.aggregators

import com.dorralin.dssetl.common.utils.DoubleUtils._
import com.dorralin.dssetl.lib.utils.StringUtils._
import org.apache.spark.sql.types._

import scala.math.{max, min}

class BasicStatsColumnAggregateFunction extends ColumnAggregateFunction {

  override val functionName = "basicStats"

  /**
   * Every column is accepted; whether it is numeric is decided from the values as they arrive.
   */
  override def isApplicable(column: ColumnInfo): Boolean = true

  override def initialValue(columnType: DataType, columnIndex: Int): AggregationBuffer = {
    import BasicStatsColumnAggregateFunction._
    // Min and max start as null because no value has been seen yet, and M2 holds the running sum
    // of squared deviations from the mean.
    AggregationBuffer(CountField -> 0L, MissingCountField -> 0L, MeanField -> 0.0,
      MinField -> null, MaxField -> null, M2Field -> 0.0,
      IsNumericField -> true, ZeroCountField -> 0L)
  }

  /**
   * Welford step, where currentCount must already include newValue. For example, after the single
   * value 2 (mean 2, M2 0), adding 4 with count 2 gives delta 2, mean 3 and M2 0 + 2 × (4 − 3) =
   * 2.
   */
  private def calculateMeanAndM2(previousMean: Double, previousM2: Double,
                                 currentCount: Long, newValue: Double): (Double, Double) = {
    val delta = newValue - previousMean
    val mean = previousMean + delta / currentCount
    (mean, previousM2 + delta * (newValue - mean))
  }

  /**
   * Mutates previous and returns it. A null only raises the missing count, and other values update
   * the statistics only while the column is still numeric, so input after the flag is cleared is
   * ignored.
   */
  override def updateColumn(previous: AggregationBuffer, input: Any, inputType: DataType, columnIndex: Int): AggregationBuffer = {
    if (isNullValue(input)) {
      previous(BasicStatsColumnAggregateFunction.MissingCountField) =
        previous.getLong(BasicStatsColumnAggregateFunction.MissingCountField) + 1
    } else {
      if (previous.getBoolean(BasicStatsColumnAggregateFunction.IsNumericField)) {
        // The check passes either on the Spark type or on the value itself, so numbers held as
        // text still count.
        if (!AggregateUtils.isNumericType(inputType) && !AggregateUtils.isNumericStringValue(input)) {
          // Mark column as non numeric and ignore all previous values
          previous(BasicStatsColumnAggregateFunction.IsNumericField) = false
        } else {
          // The incremented count is handed to the Welford step before it is stored, since that
          // step divides by the count including this value.
          val count = previous.getLong(BasicStatsColumnAggregateFunction.CountField) + 1
          val doubleVal = AggregateUtils.valueToDouble(input, inputType, columnIndex)

          // Zeros are matched with the DoubleUtils ~= operator rather than exact ==.
          if (doubleVal ~= 0.0) {
            previous(BasicStatsColumnAggregateFunction.ZeroCountField) =
              previous.getLong(BasicStatsColumnAggregateFunction.ZeroCountField) + 1
          }

          val (mean, m2) = calculateMeanAndM2(
            previous.getDouble(BasicStatsColumnAggregateFunction.MeanField),
            previous.getDouble(BasicStatsColumnAggregateFunction.M2Field),
            count,
            doubleVal)

          // The stored min and max are null until a value has been recorded; compareDoubleValues
          // combines them with the new value through the given min or max function.
          val newMin = AggregateUtils.compareDoubleValues(doubleVal,
                                                          previous(BasicStatsColumnAggregateFunction.MinField),
                                                          (x: Double, y: Double) => min(x, y),
                                                          columnIndex)
          val newMax = AggregateUtils.compareDoubleValues(doubleVal,
                                                          previous(BasicStatsColumnAggregateFunction.MaxField),
                                                          (x: Double, y: Double) => max(x, y),
                                                          columnIndex)

          // Fields are written only after every new value has been computed from the old state.
          previous(BasicStatsColumnAggregateFunction.CountField) = count
          previous(BasicStatsColumnAggregateFunction.MeanField) = mean
          previous(BasicStatsColumnAggregateFunction.M2Field) = m2
          previous(BasicStatsColumnAggregateFunction.MinField) = newMin
          previous(BasicStatsColumnAggregateFunction.MaxField) = newMax
        }
      }
    }
    previous
  }

  /**
   * Combines two partial (mean, M2) pairs. For example, values 2 and 4 (count 2, mean 3, M2 2)
   * merged with value 6 (count 1, mean 6, M2 0) give count 3, mean (6 + 6) / 3 = 4, delta 3 and M2
   * 2 + 0 + 9 × 2 × 1 / 3 = 8, matching a single pass over 2, 4 and 6.
   */
  private def mergeMeanAndM2(firstMean: Double, firstM2: Double, firstCount: Long,
                             secondMean: Double, secondM2: Double, secondCount: Long): (Double, Double) = {
    val count = firstCount + secondCount
    if (count == 0) {
      // Both sides are empty: keep the first one instead of dividing by zero
      (firstMean, firstM2)
    } else {
      val mean = ((firstMean * firstCount) + (secondMean * secondCount)) / count
      val delta = secondMean - firstMean
      val m2 = firstM2 + secondM2 + (delta * delta * firstCount * secondCount) / count
      (mean, m2)
    }
  }

  /**
   * Folds buffer2 into buffer1 and returns buffer1. Missing counts always add up; the statistics
   * merge only when both sides are still numeric, otherwise buffer1 is flagged non-numeric and
   * evaluateColumn ignores its numbers.
   */
  override def mergeColumn(buffer1: AggregationBuffer, buffer2: AggregationBuffer,
                           columnType: DataType, columnIndex: Int): AggregationBuffer = {

    buffer1(BasicStatsColumnAggregateFunction.MissingCountField) =
      buffer1.getLong(BasicStatsColumnAggregateFunction.MissingCountField) +
        buffer2.getLong(BasicStatsColumnAggregateFunction.MissingCountField)

    if (buffer1.getBoolean(BasicStatsColumnAggregateFunction.IsNumericField) &&
        buffer2.getBoolean(BasicStatsColumnAggregateFunction.IsNumericField)) {
      val count = buffer1.getLong(BasicStatsColumnAggregateFunction.CountField) +
        buffer2.getLong(BasicStatsColumnAggregateFunction.CountField)
      val zeroCount = buffer1.getLong(BasicStatsColumnAggregateFunction.ZeroCountField) +
        buffer2.getLong(BasicStatsColumnAggregateFunction.ZeroCountField)

      val (mean, m2) =
        // A null M2 on either side makes both mean and M2 null, and that null carries through
        // later merges and gives a null stddev.
        if (buffer1.isNullAt(BasicStatsColumnAggregateFunction.M2Field) ||
            buffer2.isNullAt(BasicStatsColumnAggregateFunction.M2Field)) {
          (null, null)
        } else {
          // Both original counts are read here, before CountField is overwritten with their sum
          // below; reversing that order would skew the weights.
          mergeMeanAndM2(buffer1.getDouble(BasicStatsColumnAggregateFunction.MeanField),
            buffer1.getDouble(BasicStatsColumnAggregateFunction.M2Field),
            buffer1.getLong(BasicStatsColumnAggregateFunction.CountField),
            buffer2.getDouble(BasicStatsColumnAggregateFunction.MeanField),
            buffer2.getDouble(BasicStatsColumnAggregateFunction.M2Field),
            buffer2.getLong(BasicStatsColumnAggregateFunction.CountField))
        }

      val newMin = AggregateUtils.compareDoubleValues(buffer1(BasicStatsColumnAggregateFunction.MinField),
                                                      buffer2(BasicStatsColumnAggregateFunction.MinField),
                                                      (x: Double, y: Double) => min(x, y),
                                                      columnIndex)

      val newMax = AggregateUtils.compareDoubleValues(buffer1(BasicStatsColumnAggregateFunction.MaxField),
                                                      buffer2(BasicStatsColumnAggregateFunction.MaxField),
                                                      (x: Double, y: Double) => max(x, y),
                                                      columnIndex)

      buffer1(BasicStatsColumnAggregateFunction.CountField) = count
      buffer1(BasicStatsColumnAggregateFunction.ZeroCountField) = zeroCount
      buffer1(BasicStatsColumnAggregateFunction.MeanField) = mean
      buffer1(BasicStatsColumnAggregateFunction.M2Field) = m2
      buffer1(BasicStatsColumnAggregateFunction.MinField) = newMin
      buffer1(BasicStatsColumnAggregateFunction.MaxField) = newMax
    } else {
      buffer1(BasicStatsColumnAggregateFunction.IsNumericField) = false
    }

    buffer1
  }

  /**
   * Returns a new buffer rather than the working one, with StddevField in place of the internal
   * M2.
   */
  override def evaluateColumn(buffer: AggregationBuffer, columnType: DataType, columnIndex: Int): AggregationBuffer = {
    val missingCount = buffer.getLong(BasicStatsColumnAggregateFunction.MissingCountField)
    if (buffer.getBoolean(BasicStatsColumnAggregateFunction.IsNumericField)) {
      val zeroCount = buffer.getLong(BasicStatsColumnAggregateFunction.ZeroCountField)
      val count = buffer.getLong(BasicStatsColumnAggregateFunction.CountField)
      // Sample standard deviation divides by count − 1, so values 2, 4 and 6 (M2 8, count 3) give
      // sqrt(8 / 2) = 2. It is null for fewer than two values, where that divisor would be zero.
      val stddev = if (count > 1 && !buffer.isNullAt(BasicStatsColumnAggregateFunction.M2Field)) {
                    Math.sqrt(buffer.getDouble(BasicStatsColumnAggregateFunction.M2Field) / (count - 1))
                   } else null
      // With no value counted there is no mean, as there is no min or max.
      val meanValue = if (count > 0) AggregateUtils.rowValueToDouble(buffer, BasicStatsColumnAggregateFunction.MeanField) else null
      val minValue = AggregateUtils.rowValueToDouble(buffer, BasicStatsColumnAggregateFunction.MinField)
      val maxValue = AggregateUtils.rowValueToDouble(buffer, BasicStatsColumnAggregateFunction.MaxField)

      AggregationBuffer(BasicStatsColumnAggregateFunction.CountField -> count,
        BasicStatsColumnAggregateFunction.MissingCountField -> missingCount,
        BasicStatsColumnAggregateFunction.MeanField -> meanValue,
        BasicStatsColumnAggregateFunction.MinField -> minValue,
        BasicStatsColumnAggregateFunction.MaxField -> maxValue,
        BasicStatsColumnAggregateFunction.StddevField -> stddev,
        BasicStatsColumnAggregateFunction.IsNumericField -> true,
        BasicStatsColumnAggregateFunction.ZeroCountField -> zeroCount
      )
    } else {
      // For a non-numeric column only the missing count and the flag carry information, so every
      // numeric field, count included, is null.
      AggregationBuffer(BasicStatsColumnAggregateFunction.CountField -> null,
        BasicStatsColumnAggregateFunction.MissingCountField -> missingCount,
        BasicStatsColumnAggregateFunction.MeanField -> null,
        BasicStatsColumnAggregateFunction.MinField -> null,
        BasicStatsColumnAggregateFunction.MaxField -> null,
        BasicStatsColumnAggregateFunction.StddevField -> null,
        BasicStatsColumnAggregateFunction.IsNumericField -> false,
        BasicStatsColumnAggregateFunction.ZeroCountField -> null
      )
    }
  }

}

/**
 * M2Field is private because M2 lives only in working buffers and is dropped from the evaluated
 * output.
 */
object BasicStatsColumnAggregateFunction extends Serializable {
  val CountField = "count"
  val MissingCountField = "missingCount"
  val ZeroCountField = "zeroCount"
  val MeanField = "mean"
  val MinField = "min"
  val MaxField = "max"
  val StddevField = "stddev"
  val IsNumericField = "isNumeric"
  private val M2Field = "M2"

  val CountIndex = 0
  val MeanIndex = 1
  val MinIndex = 2
  val MaxIndex = 3
  val StddevIndex = 4
  private val M2Index = 4
}
