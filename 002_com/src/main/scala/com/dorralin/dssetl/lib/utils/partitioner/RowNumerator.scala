package com.dorralin.dssetl.lib.utils.partitioner

import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils.ensureUniqueColName
import org.apache.spark.sql.functions._
import org.apache.spark.sql.DataFrame

import scala.collection.SortedMap

object RowNumerator {
  type MonoId = Long
  type PartitionId = Int

  private case class PartitionCounter(id: PartitionId, count: Long)

  def addColumnIndex(df: DataFrame, indexColName: String): DataFrame = {
    val indexColNameUnique = ensureUniqueColName(indexColName, df)
    // Temporary names are made unique so existing columns are not overwritten. Both are dropped
    // after indexing.
    val partCol = ensureUniqueColName("__spark__part__", df)
    val monoCol = ensureUniqueColName("__spark__mono__", df)

    val dfPart = df
      .withColumn(partCol, spark_partition_id())
      .withColumn(monoCol, monotonically_increasing_id())

    def toGlobalIndex(partitionOffsets: SortedMap[PartitionId, Long])(monoIdx: MonoId, partitionIdx: PartitionId): Long = {
      // strip the partition id that monotonically_increasing_id keeps above the lower 33 bits
      val monoIdxCleansed = monoIdx - (partitionIdx.toLong << 33L)
      // Empty partitions get no own key, so in the example below partition 2 falls back to key 1
      // and starts at 5.
      partitionOffsets
        .filterKeys(_ <= partitionIdx) // globalOffset corresponds to partitionIdx if it's index is <= current idx
        .headOption.map(_._2)
        .getOrElse(0L) + monoIdxCleansed
    }

    def buildIndexUdf(partitionOffsets: SortedMap[PartitionId, Long]) = {
      udf[Long, MonoId, PartitionId](toGlobalIndex(partitionOffsets))
    }

    // Only one row per non-empty partition reaches the driver.
    val offsets = dfPart
      .groupBy(partCol).count()
      .collect()
      .map(row => (row.getInt(0), row.getLong(1)))
      .sorted
      .foldLeft(Array(PartitionCounter(0, 0))) { case (counters, (i, counter)) =>
        // The offset for partition i + 1 is the number of rows in partitions up to i. Counts (0 →
        // 5), (2 → 3) give (0, 0), (1, 5), (3, 8).
        counters :+ PartitionCounter(i + 1, counters.last.count + counter)
      }
      .dropRight(1) // last one is unnecessary (total count of rows)
      .map { case PartitionCounter(i, counter) => (i, counter) }
      .toMap

    // offsets in descending partition order, so the first key <= a partition id is the closest one
    val sortedOffsets = SortedMap(offsets.toList: _*)(SortedMap.empty[PartitionId, Long].ordering.reverse)

    val dfWithIdx = dfPart
      .withColumn(indexColNameUnique, buildIndexUdf(sortedOffsets)(col(monoCol), col(partCol)))
      .drop(monoCol, partCol)

    //move index to the beginning
    val moveIndexToBeginning = dfWithIdx.columns.partition(_ == indexColNameUnique) match {
      case (index, rest) => index ++ rest
    }

    dfWithIdx.select(moveIndexToBeginning map col: _*)
  }
}
