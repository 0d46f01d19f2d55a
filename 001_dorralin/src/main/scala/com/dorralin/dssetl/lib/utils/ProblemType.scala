package com.dorralin.dssetl.lib.utils

import com.dorralin.dssetl.lib.utils.partitioner.DssProblemTypeException
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, functions}

trait ProblemType {

  /**
   * Tests the case class, not the string constant, so a ZeroInflatedRegression is not counted here
   * even though it is also a BinaryProblemType.
   */
  def isBinaryClassification: Boolean = this.isInstanceOf[BinaryClassification]

  def isZeroInflatedRegression: Boolean = this.isInstanceOf[ZeroInflatedRegression]

  def isRegression: Boolean = this.isInstanceOf[Regression]

  def isMulticlass: Boolean = this.isInstanceOf[Multiclass]

  def totalCount: Long

  /**
   * Both BinaryClassification and ZeroInflatedRegression pass; Regression and Multiclass throw,
   * naming themselves by their toString string.
   */
  def toBinaryProblemType: BinaryProblemType =
    this match {
      case t: BinaryProblemType => t
      case other => throw new DssProblemTypeException(s"Problem type is not binary, but ${other.toString}")
    }
}

object ProblemType {
  val DefaultMaxClassCardinality: Long = 100

  /**
   * These strings are also what each problem type's toString returns, so they round-trip between
   * hints and results.
   */
  val BinaryClassification: String = "binary_classification"
  val ZeroInflatedRegression: String = "zero_inflated_regression"
  val Regression: String = "non_zero_inflated_regression"
  val Multiclass: String = "multiclass_classification"

  /**
    * Detect the problem type (e.g. binary classification) based on the values in the target column
    * @param df: input dataframe
    * @param targetColumnName: name of target column
    * @param maxClassCardinality: maximum number of unique classes for categorical target
    */
  def detectFromDataFrame(df: DataFrame, targetColumnName: String,
                          maxClassCardinality: Long): ProblemType = {
    val dataset = df.select(targetColumnName)
    val targetColumnType = dataset.schema.headOption
      .getOrElse(throw new DssProblemTypeException("Could not determine data type for target column.")).dataType
    // Spark keeps strings as UTF8String internally; toString turns them into java Strings so the
    // detector normalizes them through parseNumber.
    val accessorFunction: (InternalRow => Any) = targetColumnType match {
      case StringType => (internalRow: InternalRow) => Option(internalRow.get(0, targetColumnType)).map(_.toString).orNull
      case BooleanType | ByteType | ShortType | IntegerType | LongType | FloatType | DoubleType =>
        (internalRow: InternalRow) => internalRow.get(0, targetColumnType)
      case _ => throw new DssProblemTypeException("Problem type detection not supported for columns of type "
        + targetColumnType.toString)
    }

    // Each partition folds its rows one at a time into its own detector, then combine merges the
    // partition results; the column name is passed so errors can name it.
    dataset.queryExecution.toRdd.aggregate(ProblemTypeDetector(
      maxClassCardinality,
      targetColumnName
    ))(
      (detector, row) => detector.update(accessorFunction(row), 1),
      ProblemTypeDetector.combine
    ).getProblemType
  }

  /**
    * Detect the problem type (e.g. binary classification) based on the values in the target column
    * @param df: input dataframe
    * @param targetColumnName: name of target column
    * @param hint: hint of how to treat target values. Might be one of BinaryClassification, ZeroInflatedRegression,
    *           Regression or Multiclass. It can be used to override the auto-detected problem type.
    * @param maxClassCardinality: maximum number of unique classes for categorical target
    */
  def detectFromDataFrame(df: DataFrame, targetColumnName: String, hint: String,
                          maxClassCardinality: Long): ProblemType = {
    // the user might give a hint to treat target as categorical
    if (Seq(ProblemType.BinaryClassification, ProblemType.Multiclass).contains(hint)) {
      // instead of inferring the problem type, the user gives us the hint to treat the target as categorical
      ProblemType.detect(ProblemType.getTargetColumnStats(df, targetColumnName), maxClassCardinality)
    } else {
      // Any other hint, including ZeroInflatedRegression and Regression, falls back to
      // auto-detection in one pass over the rows.
      ProblemType.detectFromDataFrame(df, targetColumnName, maxClassCardinality)
    }
  }

  /**
   * determine problem type
   * @param targetColumnStats : map keys are unique values of target, values are counts of occurrences
   */
  def detect(targetColumnStats: Map[Any, Long], maxClassCardinality: Long): ProblemType = {
    // Built without a column name, so any exception from this path reports "unknown".
    val detector = ProblemTypeDetector(maxClassCardinality)

    // Each distinct value is fed once with its total count, rather than once per row.
    for {
      (key, count) <- targetColumnStats
    } {
      detector.update(key, count)
    }

    detector.getProblemType
  }

  /**
   * Every distinct value and its count is collected to the driver; null forms its own group.
   */
  def getTargetColumnStats(df: DataFrame, targetColumnName: String): Map[Any, Long] = {
    // COLLECT OCCURRENCES PER DISTINCT CLASS
    df.groupBy(functions.col(targetColumnName))
      .count()
      .collect()
      .map(r => (r.get(0), r.getLong(1)))
      .toMap
  }

  /**
   * ZeroInflatedRegression counts as binary, matching BinaryProblemType covering both. Qualified
   * names here compare by equality instead of binding a variable.
   */
  def isHintBinary(problemTypeHint: String): Boolean = problemTypeHint match {
    case ProblemType.BinaryClassification | ProblemType.ZeroInflatedRegression => true
    case _ => false
  }

  def getAsStringArray: Array[String] = {
    Array(
      ProblemType.BinaryClassification,
      ProblemType.ZeroInflatedRegression,
      ProblemType.Regression,
      ProblemType.Multiclass
    )
  }
}
