/*
 * Feeds whole rows of the dataset to sampling and rebuilds a DataFrame from them, so each result
 * row keeps all original columns plus the flag.
 */
package com.dorralin.dssetl.lib.utils.sampler

import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Dataset, Row, SQLContext}

class RegularSamplingStrategy(sqlContext: SQLContext, df: Dataset[Row]) extends SamplingStrategy {

  override protected def getRDDForSampling: RDD[Row] = {
    df.rdd
  }

  override protected def getPairRDDForSampling(targetColumn: String): RDD[WithKey[Row]] = {
    val fieldIndex: Int = df.schema.fieldIndex(targetColumn)
    df.rdd
      .map(r => (r.get(fieldIndex), r))
  }

  override protected def createDataFrameWithSampleColumn(rdd: RDDWithSampleColumn): Dataset[Row] = {
    // Appended last, matching the flag each row carries at its end.
    val schema = df.schema.add(SamplingStrategy.IsSampleColumnName, BooleanType)
    sqlContext.createDataFrame(rdd, schema)
  }
}
