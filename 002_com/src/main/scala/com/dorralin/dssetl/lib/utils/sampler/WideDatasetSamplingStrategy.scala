/*
 * Samples on a generated row id rather than on the wide rows, then joins the flags back. Only the
 * id (plus the key column when stratified) is read, and the flagged ids are broadcast and
 * left-joined onto the dataset. The id column is then dropped, so the result has the original
 * columns plus the flag.
 */
package com.dorralin.dssetl.lib.utils.sampler

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.functions.{broadcast, monotonically_increasing_id}
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Dataset, Row, SQLContext}

class WideDatasetSamplingStrategy(sqlContext: SQLContext, df: Dataset[Row]) extends SamplingStrategy {
  private val dataset: Dataset[Row] = df.withColumn(SamplingStrategy.RowIdColumnName, monotonically_increasing_id())

  private val schema = StructType(Seq(
    StructField(SamplingStrategy.RowIdColumnName, LongType, nullable = false),
    StructField(SamplingStrategy.IsSampleColumnName, BooleanType, nullable = true)
  ))

  override protected def getRDDForSampling: RDD[Row] = {
    dataset.select(SamplingStrategy.RowIdColumnName).rdd
  }

  override protected def getPairRDDForSampling(targetColumn: String): RDD[WithKey[Row]] = {
    // Key is field one; the value keeps just the id so that, with the flag appended, it fits the
    // two-field schema.
    dataset.select(SamplingStrategy.RowIdColumnName, targetColumn).rdd
      .map(r => (r.get(1), Row(r.get(0))))
  }

  override protected def createDataFrameWithSampleColumn(rdd: RDDWithSampleColumn): Dataset[Row] = {
    import SamplingStrategy._
    // only sampled row ids are broadcast; rows without a match get a null sample flag
    val broadcastedSamplingDF = broadcast(sqlContext.createDataFrame(rdd, schema).filter(IsSample))
    dataset.join(broadcastedSamplingDF, dataset(RowIdColumnName) === broadcastedSamplingDF(RowIdColumnName), "left_outer")
      .drop(RowIdColumnName)
  }
}
