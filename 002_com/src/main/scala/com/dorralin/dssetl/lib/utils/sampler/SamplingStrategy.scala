package com.dorralin.dssetl.lib.utils.sampler

import com.dorralin.dssetl.lib.utils.XORShiftRandom
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.functions.col
import org.apache.spark.sql.{Dataset, Row, SQLContext}

/**
  * Defines strategy how to sample various types of input datasets
  * It also reserves some column and row identifier names for internal use.
  * Column names are reserved to keep sampled/non-sampled information. See `IsSample` and `IsNotSample` expressions.
  * Some other internal column names may be defined as well.
  * Row identifiers are useful for the wide datasets (`Dataset.columns.length >= WideDatasetStrategyColumnsThreshold`)
  * to make it possible to merge datasets back after operations on subset of columns is done. Operations may include:
  * <ul>
  *   <li>persisting only the subset of columns</li>
  *   <li>sampling from the subset of columns</li>
  * </ul>
  */
object SamplingStrategy {
  val IsSampleColumnName = "__etl_is_sample__"
  val RowIdColumnName = "__etl_row_id__"
  val WideDatasetStrategyColumnsThreshold = 1000

  val IsSampleColumn = col(IsSampleColumnName)
  val IsSample = IsSampleColumn === true
  /**
   * Null counts as not sampled because the wide strategy's left outer join leaves the flag null
   * for every row that was not sampled.
   */
  val IsNotSample = IsSampleColumn === false || IsSampleColumn.isNull

  def apply(sqlContext: SQLContext, df: Dataset[Row]): SamplingStrategy = {
    // At 1000 or more columns only the row id (and the key column) go through the RDD, and the
    // flags are joined back by row id.
    if (df.columns.length >= WideDatasetStrategyColumnsThreshold) {
      new WideDatasetSamplingStrategy(sqlContext, df)
    } else {
      new RegularSamplingStrategy(sqlContext, df)
    }
  }

  /**
    * Replaces elements in `reservoir` with a probability of `reservoir.length` / T, where T is the total number of
    * elements from the `it` iterator consumed so far.
    *
    * @param reservoir container which stores selected elements
    * @param seed Random Numbers Generator seed
    */
  private def sampleIntoReservoir(
       reservoir: Array[Row],
       it: Iterator[Row],
       seed: Long
     ): Iterator[Row] = {
    val random = new XORShiftRandom(seed)

    // The index starts at the reservoir size k, so the first row read after the reservoir is
    // element k+1. It is drawn from [0, k] and replaces a slot with probability k/(k+1). For
    // example, with k = 2 the third row replaces a slot two times in three.
    var nextRowIdx = reservoir.length
    it.map(row => {
      val slot: Int = random.nextInt(nextRowIdx + 1)
      // The emitted row is whichever one ends up outside the reservoir: either the evicted record
      // or the new row itself. The reservoir holds its final contents only after this lazy
      // iterator has been fully consumed.
      val next =
        if (slot < reservoir.length) {
          val oldRecord = reservoir(slot)
          reservoir(slot) = row
          oldRecord
        } else {
          row
        }
      nextRowIdx = nextRowIdx + 1
      next
    })
  }

}


/**
  * Defines operations to SamplingStrategy
  */
trait SamplingStrategy {
  /**
   * Each row is the input row with the Boolean sample flag appended as its last field.
   */
  type RDDWithSampleColumn = RDD[Row]
  protected type KeyValue = Any
  protected type WithKey[T] = (KeyValue, T)

  /**
    * @return RDD to perform sampling on depending on internal dataset representation
    */
  protected def getRDDForSampling: RDD[Row]

  /**
    * @param keyColumn the name of the column which values are to be used as a key for the RDD
    * @return RDD of key-values pairs where keys are values of `keyColumn` and value is RDD which
    *         depending on internal dataset representation
    */
  protected def getPairRDDForSampling(keyColumn: String): RDD[WithKey[Row]]

  /**
    * @param rdd RDD[Row] where each Row carries the information if the record was sampled
    *            The column which keeps this information is the last one for each row.
    * @return Dataset with a column which keeps IS_SAMPLE or IS_NOT_SAMPLE information.
    */
  protected def createDataFrameWithSampleColumn(rdd: RDDWithSampleColumn): Dataset[Row]

  private def markSampledRecordsByKeyImpl(
       keyColumn: String,
       resolver: (Double, KeyValue) => Boolean,
       seed: Long): SampledDataFrame = {
    val rdd = getPairRDDForSampling(keyColumn)
      .mapPartitionsWithIndex((idx, it) => {
        // The seed is offset by the partition index so partitions draw different streams. The same
        // seed reproduces the same flags only for the same partitioning.
        val random = new XORShiftRandom(seed + idx)
        it.map { case (strata: KeyValue, row) =>
          val flag = resolver(random.nextDouble(), strata)
          (strata, Row(row.toSeq :+ flag: _*))
        }
      })
      .map(_._2)
    SampledDataFrame(createDataFrameWithSampleColumn(rdd))
  }

  /**
    * Perform stratified sampling with a sampling ratio for a strata defined for each key individually
    *
    * @param keyColumn name of the column which values are to be used as strata
    * @param fractions ratios of selected records for a strata. Should be in a range [0..1]
    * @param seed Random Numbers Generator seed
    * @return [[SampledDataFrame]] where underlying Dataset will have the column with IS_SAMPLE or
    *        IS_NOT_SAMPLE information as its last column.
    */
  def markSampledRecordsByKey(
       keyColumn: String,
       fractions: Map[KeyValue, Double],
       seed: Long
     ): SampledDataFrame =
      // A key that is missing from the map makes fractions(strata) throw, which fails the job.
      markSampledRecordsByKeyImpl(keyColumn, (rng, strata) => rng < fractions(strata), seed)

  /**
    * Perform stratified sampling using the sequence of sampling rules
    *
    * @param keyColumn name of the column which values are to be used for calculating strata
    * @param fractions ratios of selected records for a strata. Should be in a range [0..1].
    *                  Each strata is defined via a predicate applied to a key.
    * @param seed Random Numbers Generator seed
    * @return [[SampledDataFrame]] where underlying Dataset will have the column with IS_SAMPLE or
    *        IS_NOT_SAMPLE information as its last column.
    */
  def markSampledRecordsByKey(
       keyColumn: String,
       fractions: Seq[FractionWithPredicate],
       seed: Long
     ): SampledDataFrame =
      markSampledRecordsByKeyImpl(
        keyColumn,
        (rng, strata) => fractions
          .find(strataWithRatio => strataWithRatio.isApplicable(strata))
          .map(strataWithRatio => rng < strataWithRatio.ratio)
          .getOrElse(false),
        seed
      )

  /**
    * Marks each record as sampled with a probability of `fraction`. Record order is preserved.
    *
    * @param fraction ratio of elements to be selected
    * @param seed Random Numbers Generator seed
    * @return [[SampledDataFrame]] where underlying Dataset will have the column with IS_SAMPLE or
    *        IS_NOT_SAMPLE information as its last column.
    */
  def markSampledRecords(fraction: Double, seed: Long): SampledDataFrame = {
    val rdd = getRDDForSampling.mapPartitionsWithIndex((idx, it) => {
      val random = new XORShiftRandom(seed + idx)
      it.map(row => {
        val sampled = random.nextDouble() < fraction
        Row(row.toSeq :+ sampled: _*)
      })
    })

    SampledDataFrame(createDataFrameWithSampleColumn(rdd))
  }

  /**
    * Selects records using reservoir sampling within each partition.
    *
    * @param numOfRows number of records to be randomly selected from the underlying dataset
    * @param seed Random Numbers Generator seed
    */
  def sampleUsingReservoirByPartition(numOfRows: Long, seed: Long): SampledDataFrame = {

    val rddForSampling = getRDDForSampling
    // Each partition keeps up to ceil(numOfRows / partitions) rows. For example, 10 rows over 4
    // partitions keeps up to 3 each, so up to 12 in total. Smaller partitions contribute fewer, so
    // the total is not exactly numOfRows. The value is capped at Int.MaxValue because it sizes an
    // array.
    val rowsPerPartition: Int = Math.ceil(numOfRows.toDouble / rddForSampling.getNumPartitions).toLong
      .min(Int.MaxValue).toInt
    val rdd: RDDWithSampleColumn = rddForSampling.mapPartitionsWithIndex((partIdx, it) => {
      val reservoir: Array[Row] = it.take(rowsPerPartition).toArray

      val sampledIt: Iterator[Row] =
        if (reservoir.length < rowsPerPartition) {
          // the partition is exhausted, all its records are already in the reservoir
          Iterator.empty
        }
        else {
          SamplingStrategy.sampleIntoReservoir(reservoir, it, seed + partIdx)
        }

      // Adding flag indicating which records were sampled (true) and failed to be sampled (false)
      val reservoirWithSampleFlagIt = reservoir
        .iterator
        .map(record => Row(record.toSeq :+ true: _*))

      // Rows emitted by the reservoir iterator are the ones left out of the sample, hence false.
      val sampledWithSampleFlagIt = sampledIt
        .map(record => Row(record.toSeq :+ false: _*))
      // the reservoir is read last, after the remaining records have been consumed
      Iterator(sampledWithSampleFlagIt, reservoirWithSampleFlagIt)
        .flatten
    })

    SampledDataFrame(createDataFrameWithSampleColumn(rdd))
  }
}
