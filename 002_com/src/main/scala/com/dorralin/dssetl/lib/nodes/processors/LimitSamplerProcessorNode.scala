package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.nodes.{Constants, ProcessorNode}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.utils.TimeBasedIterator
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import org.apache.spark.annotation.DeveloperApi
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.Row
import org.apache.spark.{Partition, TaskContext}
import scala.concurrent.duration._
import scala.util.Random
import LimitSamplerProcessorNode._

/**
 * Processor that samples given number of records from input Dataset. The processor based on `timeout` value truncates
 * partitions and limits number of records with an over fetch approach. The over fetch approach assumes that we start
 * reading from a queue in several independent threads (a single thread per partition) and limit the number of records
 * that every thread pulls.
 */
@SerialVersionUID(1L)
class LimitSamplerProcessorNode extends Node with ProcessorNode with Serializable {
  // number of output rows
  var outputSizeRows: Long = 0
  // minimum number of records that needs to be pulled from every partition
  var minimumSizeRows: Long = 0
  // the node truncates execution of every partition after `timeout` has passed
  var timeout: Long = DefaultTimeout
  // number of dataset partitions which will be sampled from
  // if not set it equals the number of executors
  var numOfPartitions: Long = _
  var seed: Long = DefaultSeed

  override def getSparkActions: Int = 0

  override def exposedName: String = NodeName

  override def setupDescriptor: NodeDescriptor =
    new NodeDescriptorHelper(this.getClass.getName, exposedName, categoryName)
      .addInput(Constants.DefaultInputName)
      .addOutput(Constants.DefaultOutputName)
      .addIntegerParameter("outputSizeRows")
      .addIntegerParameter("minimumSizeRows", required = false)
      .addIntegerParameter("timeout", required = false)
      .addIntegerParameter("numOfPartitions", required = false)
      .addIntegerParameter("seed", required = false)
      .createDescriptor()

  private def numOfPartitionsInSample(context: EtlExecutionContext): Int =
    // if `numPartitions` is set then we ignore number of executors
    if (numOfPartitions > 0)
      numOfPartitions.toInt
    else
      // A numOfPartitions of 0 or below falls back to the executor count.
      context.getNumExecutors

  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    val rdd = defaultInputData.rdd

    // Never samples more partitions than the input has. With minimumSizeRows 1000 over 3
    // partitions, each partition pulls at least ceil(333.3) = 334 rows, 1002 in all.
    val numPartitions = Math.min(numOfPartitionsInSample(context), rdd.getNumPartitions)

    // rounds up number of minimum records per partition
    val minRecordsPerPartition = Math.ceil(minimumSizeRows.toDouble / numPartitions).toInt
    // rounds up number of output records per partition
    val maxRecordsPerPartitionHard = Math.ceil(outputSizeRows.toDouble / numPartitions).toInt

    // An outputSizeRows of 0 gives a per-partition cap of 0, which becomes None, so no
    // per-partition maximum is applied. The Long seed is narrowed to Int here.
    val limitedRdd = new LimitRDD(rdd, numPartitions, minRecordsPerPartition,
      if (maxRecordsPerPartitionHard > 0) Some(maxRecordsPerPartitionHard) else None, timeout, seed.toInt)
    val res = context.getSqlContext.createDataFrame(limitedRdd, defaultInputData.schema)

    // due to round up to make sure we return at least `minimumSizeRows` records
    // we may need to limit output to `outputSizeRows`
    val maxRecordOfOutputSize = Math.max(outputSizeRows, minimumSizeRows)

    // With or without a timeout, the output is capped at the larger of outputSizeRows and
    // minimumSizeRows, so the guaranteed minimum is kept.
    setDefaultOutputData(DatasetUtils.limitByPartition(res, maxRecordOfOutputSize), context.dataCollection)

    // TODO: implement data report collection for processor nodes
    None
  }

  def getMinimumSizeRows: Long = minimumSizeRows
  def getNumOfPartitions: Long = numOfPartitions
  def getOutputSizeRows: Long = outputSizeRows
  def getSeed: Long = seed
  def getTimeout: Long = timeout

  def setMinimumSizeRows(x: Long): Unit = {
    minimumSizeRows = x
  }
  def setNumOfPartitions(x: Long): Unit = {
    numOfPartitions = x
  }
  def setOutputSizeRows(x: Long): Unit = {
    outputSizeRows = x
  }
  def setSeed(x: Long): Unit = {
    seed = x
  }
  def setTimeout(x: Long): Unit = {
    timeout = x
  }
}

object LimitSamplerProcessorNode {
  val NodeName = "limitSampler"
  val DefaultSeed = 1234
  /**
   * 40 seconds, i.e. 40000 ms.
   */
  val DefaultTimeout: Int = (40.seconds).toMillis.toInt

  case class DummyPartition(index: Int, original: Partition) extends Partition

  /**
   * @param parent                 input data RDD
   * @param partitionLimit         number of partitions to sample from
   * @param minRecordsNum          minimum records number that will be pulled from a single partition
   * @param maxRecordsNum          optional parameters which limits number of records that will be returned from
   *                               a single partition
   * @param timeout                timeout (in ms) on single partition data pull, pulling data from a partition is
   *                               truncated after given timeout has passed
   * @param seed                   seed that is used to pick `partitionLimit` partitions out of all available
   */
  class LimitRDD(
      parent: RDD[Row],
      partitionLimit: Int,
      minRecordsNum: Long,
      maxRecordsNum: Option[Long],
      timeout: Long,
      seed: Int
  ) extends RDD[Row](parent) {

    private def originalPartition(partition: Partition): Partition = {
      // The cast holds because getPartitions only ever yields DummyPartition instances.
      partition.asInstanceOf[DummyPartition].original
    }

    @DeveloperApi
    override def compute(split: Partition, context: TaskContext): Iterator[Row] = {
      val iterator = firstParent[Row].compute(originalPartition(split), context)
      // A negative timeout skips TimeBasedIterator entirely, so the parent partition is read in
      // full and neither record bound applies.
      if (timeout >= 0)
        new TimeBasedIterator[Row](iterator, minRecordsNum, maxRecordsNum, timeout.milliseconds)
      else
        iterator
    }

    override def getPreferredLocations(split: Partition): Seq[String] =
      // Locality preferences come from the wrapped parent partition, not the renumbered one.
      firstParent[Row].preferredLocations(originalPartition(split))

    override def getPartitions: Array[Partition] = {
      // The same seed over the same parent partition list always picks the same partitions in the
      // same order.
      val partitions = new Random(seed).shuffle(parent.partitions.toList)
        .take(partitionLimit).toArray
      // Spark expects each partition's index to equal its position in the array, so the picked
      // partitions are renumbered 0 to n-1 while keeping the parent partition for compute and
      // locality.
      partitions.zipWithIndex.map { case (partition, index) => new DummyPartition(index, partition) }
    }
  }
}
