package com.dorralin.dssetl.lib.utils.sampler

import org.apache.spark.sql.{DataFrame, Dataset, Row}
import com.dorralin.dssetl.lib.utils.sampler.SamplingStrategy.{IsNotSample, IsSample, IsSampleColumnName}

case class SampledDataFrame(df: Dataset[Row]) {

  /**
    * Splits a dataframe carrying the sample marker column into the sample and the leftovers
    * */

  lazy val split: (Dataset[Row], Dataset[Row]) = (this.sample, this.leftovers)

  /**
   * Both halves drop the marker column, so each keeps only the columns df had apart from it.
   */
  lazy val sample: DataFrame = df.filter(IsSample).drop(IsSampleColumnName)

  lazy val leftovers: DataFrame = df.filter(IsNotSample).drop(IsSampleColumnName)
}
