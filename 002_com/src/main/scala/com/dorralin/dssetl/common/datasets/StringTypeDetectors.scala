/*
 * Infers a Spark SQL column type from string cell values, one cell at a time, and merges
 * per-column type arrays. inferField is called for each cell with the type found so far; a
 * non-null value is tested starting at that type and falls through Integer, Long, Double, Boolean
 * and finally String parses. mergeTypes combines two column-type arrays into one.
 */
package com.dorralin.dssetl.common.datasets

import com.dorralin.dssetl.common.exceptions.DssCsvDetectColumnBadTypeException
import org.apache.spark.sql.types._

import scala.util.control.Exception.allCatch

object StringTypeDetectors {
  /**
   * Ranks numeric types from narrowest to widest; mergeTypes keeps the higher rank, e.g.
   * IntegerType (2) and DoubleType (5) merge to DoubleType.
   */
  val NumericPrecedence: Map[DataType, Int] = Map[DataType, Int](
    ByteType -> 0, ShortType -> 1,
    IntegerType -> 2, LongType -> 3,
    FloatType -> 4, DoubleType -> 5
  )
  val InfoDetectionSize: Int = 1000
  val MaxColumnNameLength: Int = 200
  val StringHeaderRatio: Double = 0.75

  /**
   * Each try step returns its type if the parse succeeds, otherwise passes the value to the next
   * step, ending at StringType.
   */
  private def tryInteger(value: String, doNarrow: Boolean): DataType = {
    if ((allCatch opt value.toInt).isDefined) {
      IntegerType
    } else tryLong(value, doNarrow)
  }

  private def tryLong(value: String, doNarrow: Boolean): DataType = {
    if ((allCatch opt value.toLong).isDefined) {
      LongType
    } else tryDouble(value, doNarrow)
  }

  //fixme Move me to more appropriate util class
  import com.dorralin.dssetl.common.utils.DoubleUtils.decorateDouble
  /**
   * Truncates toward zero and compares with ~=; e.g. 12.0 gives IntegerType, 3000000000.0 gives
   * LongType because it exceeds Integer.MAX_VALUE, and 12.5 gives DoubleType.
   */
  private def tryInferInteger(floating: Double): DataType = {
    val asIntegral = floating.toLong // will truncate to integer, if present
    if (floating ~= asIntegral) {
      if (math.abs(floating) > Integer.MAX_VALUE) {
        LongType //fixme There still be dragons with floats, as compared to types wider than Long
      } else IntegerType
    } else DoubleType
  }

  private def tryDouble(value: String, doNarrow: Boolean): DataType = {
    if ((allCatch opt value.toDouble).isDefined) {
      val floating = value.toDouble
      // With doNarrow, a value within Long range such as "12.0" may be reported as an integral
      // type; larger magnitudes stay DoubleType.
      if (doNarrow && !(math.abs(floating) > Long.MaxValue)) { // may consider it as integral
        tryInferInteger(floating)
      } else DoubleType
    } else tryBoolean(value)
  }

  private def tryBoolean(value: String): DataType = {
    if ((allCatch opt value.toBoolean).isDefined) {
      BooleanType
    } else { //fixme What about Date/Time/Datetime detection?
      StringType
    }
  }

  /**
   * Parsing starts at the previous type, so narrower steps are skipped; a Boolean column accepts
   * only booleans, and types outside this chain raise the exception with a 1-based column number.
   */
  private def handleNew(previous: DataType,
                        value: String,
                        fieldNum: Int,
                        path: String,
                        doNarrow: Boolean = false): DataType = {
    previous match {
      case _: NullType => tryInteger(value.trim, doNarrow)
      case _: IntegerType => tryInteger(value.trim, doNarrow)
      case _: LongType => tryLong(value.trim, doNarrow)
      case _: DoubleType => tryDouble(value.trim, doNarrow)
      case _: BooleanType => tryBoolean(value.trim)
      case _: StringType => StringType
      case other: DataType => throw new DssCsvDetectColumnBadTypeException(
        s"Unexpected data type $other", (fieldNum + 1).toString, other.toString, path)
    }
  }

  /**
   * Checked on the untrimmed value, so only exact matches with nullValues count as null.
   */
  private def isNull(value: String, nullValues: Set[String]): Boolean =
    value == null || value.isEmpty || nullValues.contains(value)

  def inferField(previous: DataType,
                 value: String,
                 fieldNum: Int,
                 path: String,
                 nullValues: Set[String] = Set(""),
                 doNarrow: Boolean = false): DataType =
    // Null cells leave the inferred type unchanged, so an all-null column keeps its starting type.
    if (isNull(value, nullValues)) {
      previous
    } else {
      handleNew(previous, value, fieldNum, path, doNarrow)
    }

  def mergeTypes(first: Array[DataType], second: Array[DataType]): Array[DataType] = {
    // zipAll pads the shorter array with NullType; StringType beats any non-null type, and pairs
    // matching no rule, such as BooleanType with IntegerType, become NullType.
    first.zipAll(second, NullType, NullType).map {
      case (t1, t2) if t1 == t2 => t1
      case (NullType, t2) => t2
      case (t1, NullType) => t1
      case (StringType, _) => StringType
      case (_, StringType) => StringType
      case (t1, t2) if Seq(t1, t2).forall(NumericPrecedence.contains) => {
        if (NumericPrecedence(t1) > NumericPrecedence(t2)) t1 else t2
      }
      case _ => NullType // fixme Is this the most appropriate bad case type marker?
    }
  }
}
