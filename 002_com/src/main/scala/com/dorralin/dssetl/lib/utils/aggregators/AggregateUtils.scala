/*
 * Helpers for aggregators: checking whether a Spark type or a string value is numeric, converting
 * Spark-typed cell values to Double, and reading nullable doubles from an AggregationBuffer. It
 * also merges two nullable doubles with a caller-supplied function, so results stay null only when
 * both inputs are null.
 */
package com.dorralin.dssetl.lib.utils.aggregators

import java.math.BigDecimal

import com.dorralin.dssetl.lib.exceptions.DssEdaUnexpectedDataTypeException
import org.apache.spark.sql.types._

object AggregateUtils {

  private[aggregators] def isNumericType(dataType: DataType): Boolean = {
    dataType match {
      case _: NumericType => true
      case _ => false
    }
  }

  private[aggregators] def isNumericStringValue(s: Any): Boolean = {
    s match {
      case s: String =>
        try {
          // The value is parsed only to test it and then discarded, so "1e3" gives true and "abc"
          // gives false.
          s.toDouble
          true
        } catch {
          case _: NumberFormatException => false
        }
      case _ => false
    }
  }

  private[aggregators] def valueToDouble(value: Any, valueType: DataType, columnIndex: Int): Double = {
    valueType match {
      case ByteType => value.asInstanceOf[scala.Byte].toDouble
      case DoubleType => value.asInstanceOf[scala.Double]
      case LongType => value.asInstanceOf[Long].toDouble
      case FloatType => value.asInstanceOf[Float].toDouble
      case IntegerType => value.asInstanceOf[Int].toDouble
      case ShortType => value.asInstanceOf[scala.Short].toDouble
      // Strings are parsed, so a non-numeric string throws NumberFormatException here.
      case StringType => value.toString.toDouble
      case _: DecimalType =>
        value match {
          // java and scala BigDecimal values are both accepted, as well as Spark's Decimal
          case value: BigDecimal => value.doubleValue
          case value: scala.BigDecimal => value.doubleValue
          case value: Decimal => value.toDouble
        }
      case _ => throw new DssEdaUnexpectedDataTypeException(
        s"invalid DataType cannot be converted to double ${valueType.toString}",
        valueType.toString, columnIndex.toString)
    }
  }

  private[aggregators] def rowValueToDouble(buffer: AggregationBuffer, field: String): java.lang.Double = {
    if (buffer.isNullAt(field)) {
      // A boxed java.lang.Double is returned so that a missing value stays null instead of
      // becoming 0.0.
      null
    } else {
      buffer.getDouble(field)
    }
  }


  private[aggregators] def compareDoubleValues(a: Any, b: Any, compareFn: (Double, Double) => Double, columnIndex: Int): java.lang.Double = {
    (a, b) match {
      // When only one side is null, the other is returned unchanged, so (null, 3.0) gives 3.0.
      // When both are present, compareFn decides, so math.max(2.0, 5.0) gives 5.0.
      case (null, null) => null
      case (a: Double, null) => a
      case (null, b: Double) => b
      case (a: Double, b: Double) => compareFn(a, b)
      case other =>
        throw new DssEdaUnexpectedDataTypeException("compare expects doubles",
          other.getClass.getSimpleName, columnIndex.toString)
    }
  }
}
