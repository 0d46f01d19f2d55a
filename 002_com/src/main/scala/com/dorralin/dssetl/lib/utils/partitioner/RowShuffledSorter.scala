/*
 * Repartitions the rows into numPartitions by xxHash(seed) of the index column, then sorts each
 * partition by xxHash(SORT_PRIME + seed), so the same seed gives the same shuffled order.
 */
package com.dorralin.dssetl.lib.utils.partitioner

import com.dorralin.dssetl.lib.utils.HashingUtils.xxHash
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.col

object RowShuffledSorter {
  val DefaultPartitions = 400L
  val MinPartitions = 1L
  val MaxPartitions = 800L
  val SORT_PRIME = 769L

  def addShuffledSort(df: DataFrame, indexName: String, seed: Long, numPartitions: Long): DataFrame = {
    df
      .repartition(numPartitions.toInt, xxHash(seed)(col(indexName)))
      .sortWithinPartitions(xxHash(SORT_PRIME + seed)(col(indexName)))
  }
}
