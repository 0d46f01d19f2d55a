/*
 * Tests the reservoir, random, limit and smart samplers, the partitioner and the target splitter
 * on generated frames. The sampler cases check that the output, scaleout and discarded handles
 * together hold each input row once. They also check that the one-row sampleInfo frame carries the
 * expected counts and weights. The companion object's counter feeds the partitioner case's source,
 * so row order varies between evaluations.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.nodes.processors.ProcessorGraph.run
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types.{LongType, StringType, StructField, StructType}
import org.apache.spark.sql.functions.col
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

object SamplerProcessorsTest {
  /**
   * One counter per JVM, incremented from inside tasks.
   */
  val jobs = new java.util.concurrent.atomic.AtomicInteger
}

class SamplerProcessorsTest {
  private val spark = TestSpark.session
  import spark.implicits._

  /** 100 rows of ten-character names (mean row text size 10), in two partitions. */
  private def names: DataFrame = spark.range(0, 100, 1, 2).map(i => f"name-$i%05d").toDF("name")

  private def ids(df: DataFrame, column: String): Seq[String] = df.select(column).as[String].collect().toSeq

  /**
   * Expects exactly one row, because the Array(row) pattern throws MatchError otherwise, and maps
   * each column name to its value.
   */
  private def info(df: DataFrame): Map[String, Any] = {
    val Array(row) = df.collect()
    row.getValuesMap[Any](row.schema.fieldNames)
  }

  @Test
  def reservoirSamplerTakesRowsOrBytes(): Unit = {
    val node = new ReservoirSamplerProcessorNode
    node.setOutputSizeRows(10L)
    val result = run(node, names, "output", "scaleout", "sampleInfo")
    val sample = ids(result.output, "name")
    assertEquals(10, sample.size)
    // The union is all 100 names, and with 10 sampled and 90 in scaleout the two outputs can't
    // overlap.
    assertEquals(ids(names, "name").toSet, (sample ++ ids(result("scaleout"), "name")).toSet)
    assertEquals(90, result("scaleout").count())
    // With no target, the problem type is reported as non_zero_inflated_regression with a major
    // class weight of 1.0.
    assertEquals(Map("problemType" -> "non_zero_inflated_regression", "estimatedNumberOfSampledRecords" -> 10L,
      "estimatedNumberOfScaleoutRecords" -> 90L, "totalNumberOfRecords" -> 100L, "majorClassWeight" -> 1.0),
      info(result("sampleInfo")))

    val bytes = new ReservoirSamplerProcessorNode
    bytes.setOutputSizeBytes(200L)
    // 200 bytes at the mean row size of 10 gives 20 rows.
    assertEquals(20, run(bytes, names).output.count())
  }

  @Test
  def randomAndLimitSamplers(): Unit = {
    val node = new RandomSamplerProcessorNode
    node.setSampleRatio(0.3)
    val result = run(node, names, "output", "scaleout", "sampleInfo")
    val sample = ids(result.output, "name")
    val scaleout = ids(result("scaleout"), "name")
    // The real count is random, so it gets wide bounds, while the estimates below are exactly 0.3
    // and 0.7 of 100.
    assertTrue(sample.size > 15 && sample.size < 45, sample.size.toString)
    // Sorted lists, not sets, so a duplicated row would fail too.
    assertEquals(ids(names, "name").sorted, (sample ++ scaleout).sorted)
    val stats = info(result("sampleInfo"))
    assertEquals(30L, stats("estimatedNumberOfSampledRecords"))
    assertEquals(70L, stats("estimatedNumberOfScaleoutRecords"))

    val limit = new LimitSamplerProcessorNode
    limit.setOutputSizeRows(10)
    limit.setNumOfPartitions(2)
    val limited = ids(run(limit, names.repartition(4)).output, "name")
    assertEquals(10, limited.size)
    assertTrue(limited.toSet.subsetOf(ids(names, "name").toSet))
    // A minimum above the output size is kept.
    limit.setMinimumSizeRows(20)
    assertEquals(20, ids(run(limit, names.repartition(4)).output, "name").size)
  }

  @Test
  def smartSamplerBalancesABinaryTarget(): Unit = {
    // 900 rows of class 0 and 100 of class 1, each 6 characters of text ("0001,0")
    val df = spark.range(0, 1000, 1, 2).map(i => (f"$i%04d", if (i % 10 == 3) 1 else 0)).toDF("id", "y")
    val node = new SmartSamplerProcessorNode
    node.setTargetColumnName("y")
    // 1800 bytes at 6 bytes per row allows 300 rows, planned as 250 majority and 50 minority. The
    // weights follow from the ratios: 900 / 250 = 3.6 and 100 / 50 = 2.0.
    node.setOutputSizeBytes(1800L)
    val result = run(node, df, "output", "scaleout", "discarded", "sampleInfo")
    val Seq(sample, scaleout, discarded) = Seq("output", "scaleout", "discarded").map(h => ids(result(h), "id"))
    // All 1000 ids land in exactly one of the three outputs.
    assertEquals(ids(df, "id").sorted, (sample ++ scaleout ++ discarded).sorted)
    val minority = result.output.filter(col("y") === 1).count()
    // The minority count is random around the planned 50 and the sample size around 300.
    assertTrue(minority > 35 && minority < 65, minority.toString)
    assertTrue(sample.size > 250 && sample.size < 350, sample.size.toString)
    assertEquals(Map("problemType" -> "binary_classification", "estimatedNumberOfSampledRecords" -> 300L,
      "estimatedNumberOfScaleoutRecords" -> 300L, "totalNumberOfRecords" -> 1000L, "majorClassWeight" -> 3.6,
      "minorClassWeight" -> 2.0, "majorClassValue" -> 0, "minorClassValue" -> 1, "majorityCount" -> 900L,
      "minorityCount" -> 100L, "estimatedSampledMajorityCount" -> 250L, "estimatedSampledMinorityCount" -> 50L,
      "scaleoutMajorClassWeight" -> 3.6, "scaleoutMinorClassWeight" -> 2.0), info(result("sampleInfo")))
  }

  /**
   * Checks that the partitioner only appends a "fold" column and keeps every row, then counts rows
   * per (y, fold); fold is read as an Int.
   */
  private def partition(partitioningType: String, df: DataFrame,
                        fractions: Array[Double] = Array(0.8, 0.2)): Map[(Any, Int), Long] = {
    val node = new PartitionerProcessorNode
    node.setPartitioningType(partitioningType)
    node.setPartitioningTarget("y")
    node.setPartitioningColumnName("fold")
    node.setRowIndexColumnName("idx")
    node.setPartitioningFractions(fractions)
    val out = run(node, df).output
    assertEquals(df.columns.toSeq :+ "fold", out.columns.toSeq)
    assertEquals(df.count(), out.count())
    out.groupBy("y", "fold").count().collect().map(r => (r.get(0), r.getInt(1)) -> r.getLong(2)).toMap
  }

  @Test
  def partitionerSplitsIntoFolds(): Unit = {
    // classes a and b, 900 and 100 rows, whose order changes from one Spark job to the next, as
    // the order of rows read from a shuffle may
    val rows = (0 until 1000).map(i => Row(i.toLong, if (i % 10 == 0) "b" else "a"))
    // The counter is bumped once per partition evaluation, and an even value reverses that
    // partition's rows, so repeated evaluations see different orders; the stratified counts below
    // must still be exact.
    val df = spark.createDataFrame(spark.sparkContext.parallelize(rows, 4).mapPartitions { it =>
      val all = it.toList
      if (SamplerProcessorsTest.jobs.incrementAndGet() % 2 == 0) all.reverseIterator else all.iterator
    }, StructType(Seq(StructField("idx", LongType), StructField("y", StringType))))
    val random = partition("RANDOM", df)
    // A random 0.8 split of 1000 rows is about 800 in fold 0, hence bounds of 740 to 860.
    assertEquals(Set(0, 1), random.keySet.map(_._2))
    val first = random.filter(_._1._2 == 0).values.sum
    assertTrue(first > 740 && first < 860, first.toString)

    // Stratified folds split each class exactly: a gives 900 × 0.8 = 720 and 180, and b gives 100
    // × 0.8 = 80 and 20.
    assertEquals(Map(("a", 0) -> 720L, ("a", 1) -> 180L, ("b", 0) -> 80L, ("b", 1) -> 20L), partition("STRATIFIED", df))
    val small = spark.range(200).selectExpr("id AS idx", "IF(id < 40, 'b', 'a') AS y")
    // 200 rows with b on ids below 40: a has 160, giving 112 and 48 at 0.7, and b has 40, giving
    // 28 and 12.
    assertEquals(Map(("a", 0) -> 112L, ("a", 1) -> 48L, ("b", 0) -> 28L, ("b", 1) -> 12L),
      partition("STRATIFIED", small, Array(0.7, 0.3)))
  }

  @Test
  def targetSplitterWeighsTheClasses(): Unit = {
    val node = new TargetSplitterProcessorNode
    node.setTargetColumnName("y")
    node.setSmartDownsampleRate(0.5)
    node.setSampleWeightColumnName("w")
    node.setTargetClassColumnName("cls")
    // 10 rows of class 1 and 90 of class 0. At rate 0.5 the majority weight is 1 / 0.5 = 2.0 and
    // the minority stays at 1.0, and all 100 rows are kept.
    val df = (0 until 100).map(i => (i, if (i < 10) 1 else 0)).toDF("id", "y")
    val result = run(node, df)
    val rows = result.output.select("y", "w", "cls").distinct().collect().map(_.toSeq.toList).toSet
    assertEquals(Set(List(0, 2.0, "MAJORITY"), List(1, 1.0, "MINORITY")), rows)
    assertEquals(100, result.output.count())
    // The splitter gives exactly one report, carrying the same weights and values.
    val Seq(report) = result.reports
    assertEquals(Map("minority_weight" -> 1.0, "majority_value" -> 0, "majority_weight" -> 2.0,
      "problem_type" -> "binary_classification", "minority_value" -> 1),
      report.getData.asInstanceOf[java.util.Map[String, Any]].asScala.toMap)
  }
}
