/*
 * Wraps a Spark DataFrame so scripts get a small set of frame operations. Most operations return a
 * new wrapper, but withColumnMutable swaps the inner DataFrame, which is what arraySet relies on.
 * Every join first checks whether the right side fits under a byte threshold and, if it does,
 * marks it for a broadcast join. Results built through the one-argument apply get
 * DefaultThresholdBytes rather than this instance's threshold.
 */
package com.dorralin.dssetl.lib.expression

import org.apache.spark.sql.functions.broadcast
import org.apache.spark.sql.{Column, DataFrame, Row}
import org.apache.spark.util.SizeEstimator

import scala.annotation.varargs

class ExpDataFrame(private var dataset: DataFrame, joinBroadcastThresholdBytes: Long) {

  /**
   * Samples up to 100 rows to estimate bytes per row, then derives how many rows fit in the
   * threshold. For example, if 100 rows estimate at 10,000 bytes, each row is 100 bytes;
   * 524,288,000 / 100 gives 5,242,880 rows. Broadcasting is allowed only when fetching that many
   * rows returns fewer.
   */
  private def canBroadcast(broadcastDf: DataFrame): Boolean = {
    val smallRows = broadcastDf.take(100)
    if (smallRows.length > 0) {
      val estimatedRowSize = SizeEstimator.estimate(smallRows) / smallRows.length
      val estimatedMaxRows = joinBroadcastThresholdBytes / estimatedRowSize
      // This second take pulls up to estimatedMaxRows rows to the driver. The Long is narrowed
      // with toInt before the call.
      broadcastDf.take(estimatedMaxRows.toInt).length < estimatedMaxRows
    } else {
      // we are assuming that empty datasets can be broadcasted
      true
    }
  }
  private def joinDataset(other: ExpDataFrame, joiner: (DataFrame, DataFrame) => DataFrame): ExpDataFrame = {
    val otherDataset = other.getDF
    ExpDataFrame(
      if(canBroadcast(otherDataset)) joiner(dataset, broadcast(otherDataset)) else joiner(dataset, otherDataset)
    )
  }
  def join(other: ExpDataFrame, joinExpr: Column, joinType: String): ExpDataFrame =
    joinDataset(other, _.join(_, joinExpr, joinType))
  def join(other: ExpDataFrame, columns: Array[String], joinType: String): ExpDataFrame =
    joinDataset(other, _.join(_, columns, joinType))
  def join(other: ExpDataFrame, column: String, joinType: String): ExpDataFrame =
    join(other, Array(column), joinType)
  def join(other: ExpDataFrame): ExpDataFrame =
    joinDataset(other, _.join(_))
  def drop(column: Column): ExpDataFrame = ExpDataFrame(dataset.drop(column))
  def drop(column: String): ExpDataFrame = ExpDataFrame(dataset.drop(column))
  @varargs
  def drop(columns: String*): ExpDataFrame = ExpDataFrame(dataset.drop(columns: _*))
  def col(column: String): Column = dataset.col(column)
  /**
   * The position indexes the current columns array, so an index past the last column throws
   * ArrayIndexOutOfBoundsException.
   */
  def col(column: Int): Column = dataset.col(dataset.columns(column))
  @varargs
  def select(col: String, cols: String*): ExpDataFrame = ExpDataFrame(dataset.select(col, cols: _*))
  @varargs
  def select(columns: Column*): ExpDataFrame = ExpDataFrame(dataset.select(columns: _*))
  def where(column: Column): ExpDataFrame = ExpDataFrame(dataset.where(column))
  def where(conditionExpr: String): ExpDataFrame = ExpDataFrame(dataset.where(conditionExpr))
  def withColumnRenamed(existingName: String, newName: String): ExpDataFrame =
    ExpDataFrame(dataset.withColumnRenamed(existingName, newName))
  def withColumn(colName: String, col: Column): ExpDataFrame = ExpDataFrame(dataset.withColumn(colName, col))
  /**
   * This and the overload below are the only methods that reassign the dataset, so other wrappers
   * holding the old DataFrame don't see the change.
   */
  def withColumnMutable(colName: String, col: Column): Unit = {
    dataset = dataset.withColumn(colName, col)
  }
  def withColumnMutable(colIndex: Int, col: Column): Unit = {
    dataset = dataset.withColumn(dataset.columns(colIndex), col)
  }
  def getDF: DataFrame = dataset
}

object ExpDataFrame {
  val DefaultThresholdBytes: Long = 500L * 1024 * 1024 // 500 MB
  def apply(df: DataFrame, joinBroadcastThresholdBytes: Long): ExpDataFrame =
    new ExpDataFrame(df, joinBroadcastThresholdBytes)
  def apply(df: DataFrame): ExpDataFrame = new ExpDataFrame(df, DefaultThresholdBytes)
}
