/*
 * A Hadoop RDD whose partitions are fixed by the caller's FilePartitions instead of coming from
 * the input format's own split computation.
 */
package org.apache.spark.rdd

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.hadoop.mapreduce.lib.input.FileSplit
import org.apache.hadoop.mapreduce.InputFormat
import org.apache.spark.{Partition, SparkContext}
import org.apache.spark.sql.execution.datasources.FilePartition

class NewHadoopPrepartitionedRDD[K, V](sc: SparkContext,
                                       inputFormatClass: Class[_ <: InputFormat[K, V]],
                                       keyClass: Class[K],
                                       valueClass: Class[V],
                                       @transient private val _conf: Configuration,
                                       inputPartitions: Array[FilePartition])
  extends NewHadoopRDD[K, V](sc, inputFormatClass, keyClass, valueClass, _conf) {
  /**
   * Each partition becomes one FileSplit built only from its first file, and it keeps the
   * partition's index. The call to head throws if a partition has no files.
   */
  private val splitPartitions: Array[Partition] = inputPartitions.map(p => {
    val file =  p.files.head
    val split = new FileSplit(file.filePath.toPath, file.start, file.length, file.locations)
    new NewHadoopPartition(id, p.index, split): Partition
  })

  /**
   * Returns the prebuilt splits, so the input format's getSplits is never consulted.
   */
  override def getPartitions: Array[Partition] =  splitPartitions
}
