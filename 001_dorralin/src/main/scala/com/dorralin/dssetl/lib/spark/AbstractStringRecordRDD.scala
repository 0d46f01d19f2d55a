package com.dorralin.dssetl.lib.spark

import java.io.InputStream

import com.dorralin.dssetl.common.utils.SerializableHadoopConfiguration
import org.apache.spark.{Partition, SparkContext, TaskContext}
import org.apache.spark.rdd.RDD

/**
  * Base class for RDDs implementing reading data from given paths. The data is read to StringRecord objects.
  * Each path becomes one partition.
  */
abstract class AbstractStringRecordRDD(
    @transient private val sc: SparkContext,
    protected val paths: Seq[String],
    protected val formats: String)
  extends RDD[StringRecord](sc, Nil) {

  // this is a hack to make Hadoop configuration available in executors
  private val hadoopConfiguration = SerializableHadoopConfiguration.broadcastConfiguration(sc, sc.hadoopConfiguration)

  override def getPartitions: Array[Partition] = {
    // Spark requires partitions(i).index == i, so indices come from the same zipWithIndex order as
    // the array. An empty paths list gives an RDD with no partitions.
    paths.zipWithIndex.map {
      case (path, i) => new StringRecordPartition(path, i)
    }.toArray
  }

  override def compute(thePart: Partition, context: TaskContext): Iterator[StringRecord] = {
    // This cast holds because getPartitions only creates StringRecordPartition instances.
    val partition = thePart.asInstanceOf[StringRecordPartition]
    // sc is transient, so executors get the configuration from the broadcast instead.
    val configuration = SerializableHadoopConfiguration.retrieveConfiguration(hadoopConfiguration)
    IteratorUtils.createRecordIteratorFromFile(partition.path,
      formats,
      createStringRecordIterator,
      configuration,
      Some(context)
    )
  }

  protected def createStringRecordIterator(stream: InputStream): StringRecordIterator
}
