/*
 * Runs the partition pipeline end to end. Each case writes a 40-row CSV whose row 5 has an empty
 * target, plus an EDA CSV keyed by row index. It builds the pipeline with outputs for folds,
 * filtered nulls and EDA, runs it in a new context and inspects the reports and the files written.
 * The "partitioned-csv" reports list each written file with its path, partition values and row
 * count, and most assertions read those.
 */
package com.dorralin.dssetl.lib.pipeline.partition

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.exceptions.pipeline.DssPipelineCommonException
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class PartitionPipelineTest {
  /**
   * Report paths may carry a "file:" scheme, which is stripped so java.io can open them.
   */
  private def lines(path: String): List[String] =
    Files.readAllLines(new File(path.replace("file:", "")).toPath, UTF_8).asScala.toList

  /**
   * Rows "id,x,target" (row index = line number from 0), with a null target on row 5, and an EDA
   * input holding each row index with a label.
   */
  private def pipeline(dir: Path, target: Int => String, settings: PartitionSettings): (PartitionPipeline, Int) = {
    val n = 40
    // Row 5's target field is left empty so it reads as null; the header comes first and every
    // line ends with a newline.
    val data = (0 until n).map(i => s"$i,${i * 2},${if (i == 5) "" else target(i)}").mkString("id,x,target\n", "\n", "\n")
    // dr_row_idx matches the data row index, the line number from 0.
    val eda = (0 until n).map(i => s"$i,label$i").mkString("dr_row_idx,label\n", "\n", "\n")
    Files.write(dir.resolve("data.csv"), data.getBytes(UTF_8))
    Files.write(dir.resolve("eda.csv"), eda.getBytes(UTF_8))
    (PartitionPipelineBuilder()
      .setInput(dir.resolve("data.csv").toString)
      .setEdaInput(dir.resolve("eda.csv").toString)
      .setEdaOutput(dir.resolve("eda-out").toString)
      .setFilteredNullsOutput(dir.resolve("nulls").toString)
      .setOutput(dir.resolve("out").toString)
      .setPartitionSettings(settings)
      .build(), n)
  }

  /**
   * Returns the builder, not built settings, so cases can add options before buildSettings.
   */
  private def settings(kind: String) = PartitionSettingsBuilder()
    .setTarget("target")
    .setPartitioningType(kind)
    .setPartitioningFractions(List(0.8, 0.2).asJava)
    .setColumnNames(List("id", "x", "target").asJava)

  /**
   * The ids of the rows in the merged filtered-nulls file.
   */
  private def nullTargetIds(dir: Path): List[String] = {
    // Hidden files and names starting with "_", such as Spark's _SUCCESS marker, are not data
    // files.
    val merged = new File(dir.resolve("nulls").toString).listFiles().filter(f => f.isFile && !f.getName.startsWith("."))
      .filterNot(_.getName.startsWith("_")).toList.map(f => lines(f.getPath))
    // Each file's own header locates "id"; split with -1 keeps trailing empty fields, so an empty
    // target doesn't drop a column.
    merged.flatMap(l => l.tail.map(_.split(",", -1)(l.head.split(",").indexOf("id"))))
  }

  private def run(p: PartitionPipeline): Seq[Map[String, Any]] =
    TestSpark.newContext().run(p).asScala.map(r => Map("id" -> r.id, "data" -> DataReport.convertToScala(r.data)))

  @Test
  def randomPartitioningWritesFoldsNullsAndEda(): Unit = {
    val dir = TestSpark.tempDir("pipeline-random")
    val (p, n) = pipeline(dir, i => (i % 3).toString, settings("RANDOM").buildSettings())
    val reports = run(p)
    assertTrue(reports.exists(_("id") == "problemTypeDetector"), reports.toString)

    val files = reports.filter(_("id") == "partitioned-csv").flatMap(_("data").asInstanceOf[List[Map[String, Any]]])
    val rows = files.flatMap(f => lines(f("path").toString).tail)
    // The set of ids plus the row count of 39 show that each non-null row is written exactly once.
    assertEquals((0 until n).filter(_ != 5).map(_.toString).toSet, rows.map(_.split(",")(0)).toSet)
    assertEquals(n - 1, rows.size)
    val foldRows = files.map(f => f("partitions").asInstanceOf[Map[String, String]]("etl_partition_id") -> f("rows")).toMap
    // With 0.8 and 0.2 of 39 rows (about 31 and 8), fold 0 should hold more than twice fold 1.
    assertTrue(foldRows("0").asInstanceOf[Long] > 2 * foldRows("1").asInstanceOf[Long], foldRows.toString)

    assertEquals(List("5"), nullTargetIds(dir))

    val eda = new File(dir.resolve("eda-out").toString).listFiles().filter(_.getName.endsWith(".csv"))
      .toList.flatMap(f => lines(f.getPath).tail)
    // The EDA output also drops row 5, keeping 39 rows.
    assertEquals(n - 1, eda.size)
  }

  @Test
  def conversionsKeepTheFilteredNullsApartFromThePartitionedRows(): Unit = {
    val dir = TestSpark.tempDir("pipeline-drop")
    val (p, n) = pipeline(dir, i => (i % 2).toString, settings("RANDOM")
      .setConversions(Map("x" -> "x_pct").asJava, Map("x" -> "P").asJava, Map("x" -> "").asJava).buildSettings())
    val reports = run(p)
    assertEquals(List("5"), nullTargetIds(dir))
    val files = reports.filter(_("id") == "partitioned-csv").flatMap(_("data").asInstanceOf[List[Map[String, Any]]])
    val merged = files.map(f => lines(f("path").toString))
    assertTrue(merged.forall(l => !l.head.split(",").contains("x_pct")), merged.map(_.head).toString)
    // Subtracts each file's header line.
    assertEquals(n - 1, merged.map(_.size - 1).sum)
  }

  @Test
  def stratifiedPartitioningKeepsTheClassBalanceInEachFold(): Unit = {
    val dir = TestSpark.tempDir("pipeline-stratified")
    // A column named like the default class column makes the target splitter name its class column
    // apart; the partitioner and the output must use that name too.
    val (p, _) = pipeline(dir, i => if (i % 4 == 0) "1" else "0", settings("STRATIFIED")
      .setColumnNames(List("id", "x", "target", "etl_class_column").asJava).buildSettings())
    val files = run(p).filter(_("id") == "partitioned-csv").flatMap(_("data").asInstanceOf[List[Map[String, Any]]])
    val counts = files.map(f => f("partitions").asInstanceOf[Map[String, String]] -> f("rows").asInstanceOf[Long])
    val byFold = counts.groupBy(_._1("etl_partition_id"))
    assertEquals(Set("0", "1"), byFold.keySet)
    byFold.values.foreach { fold =>
      // Each file's partition spec has the fold key and one class key, whose name isn't checked.
      val byClass = fold.map { case (spec, rows) => spec.find(_._1 != "etl_partition_id").get._2 -> rows }.toMap
      assertEquals(2, byClass.size, byClass.toString)
      val ratio = byClass.values.max.toDouble / byClass.values.min
      assertTrue(ratio >= 2 && ratio <= 4, byClass.toString)
    }
    assertEquals(39L, counts.map(_._2).sum)
  }

  @Test
  def pipelineSettingsAreChecked(): Unit = {
    val dir = TestSpark.tempDir("pipeline-checks")
    // An unknown type is refused, and the message must name the problem and contain no "{".
    val odd = assertThrows(classOf[DssPipelineCommonException], () => run(pipeline(dir, _.toString, settings("ODD").buildSettings())._1))
    assertTrue(odd.getMessage.contains("Incorrect partitioning type") && !odd.getMessage.contains("{"), odd.getMessage)
    // Naming an input column as the sample weight column is refused, as is a column expression for
    // id.
    assertThrows(classOf[DssPipelineCommonException], () => run(pipeline(dir, _.toString,
      settings("RANDOM").setSampleWeightColumnName("x").buildSettings())._1))
    assertThrows(classOf[DssPipelineCommonException], () => run(pipeline(dir, _.toString,
      settings("RANDOM").setColumnExpressions(Map("id" -> "1").asJava).buildSettings())._1))
  }
}
