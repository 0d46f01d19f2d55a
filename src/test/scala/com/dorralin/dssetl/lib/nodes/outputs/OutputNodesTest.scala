/*
 * Runs the file output nodes, each placed behind a DataFrameInputNode in a two-node project. store
 * returns the DataReports of the run, whose data maps give path, bytes, checksum, rows and
 * partitions. The tests cover CSV part files versus one merged file, partitioned CSV with and
 * without keeping the partition column, Parquet, ORC and Avro writes with save modes, and
 * ProcessUtils.mergePartition called directly. Written files are read back from disk and compared
 * line by line.
 */
package com.dorralin.dssetl.lib.nodes.outputs

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.security.MessageDigest

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.exceptions.DssInvalidChoiceException
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.inputs.DataFrameInputNode
import com.dorralin.dssetl.lib.project.ProjectBuilder
import com.dorralin.dssetl.lib.utils.ProcessUtils
import org.apache.spark.sql.{AnalysisException, DataFrame, Row}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class OutputNodesTest {
  private val spark = TestSpark.session
  import spark.implicits._

  private val dir = TestSpark.tempDir("outputs")

  /**
   * Returns the reports the run produced; an unmerged CSV write produces none.
   */
  private def store(df: DataFrame, node: Node): Seq[DataReport] =
    TestSpark.newContext().run(new ProjectBuilder().addNode("in", new DataFrameInputNode(df)).addNode("out", node)
      .addLink("in", "out").buildProject()).asScala

  private def lines(file: File): List[String] = Files.readAllLines(file.toPath, UTF_8).asScala.toList

  /**
   * Keeps only Spark's part- files with the given suffix, sorted by name so that tasks come in
   * order; files such as _SUCCESS are skipped.
   */
  private def dataFiles(path: String, suffix: String): Seq[File] =
    new File(path).listFiles().filter(f => f.getName.startsWith("part-") && f.getName.endsWith(suffix)).sortBy(_.getName)

  private def csvNode(path: String, merge: Boolean): CsvFileOutputNode = {
    val node = new CsvFileOutputNode
    node.setOutputFile(path)
    node.setMergeOutputFiles(merge)
    node
  }

  @Test
  def csvOutputWritesPartFilesOrOneMergedFile(): Unit = {
    // Two tasks, the first with no rows.
    val df = spark.sparkContext.parallelize(Seq(1 -> "a", 2 -> "b, c", 3 -> "d", 4 -> null), 2).toDF("id", "text")
      .filter($"id" > 2)
    // The first task holds ids 1 and 2, both removed by the filter, so it writes a part with no
    // rows.
    val parts = dir.resolve("parts").toString
    assertTrue(store(df, csvNode(parts, merge = false)).isEmpty)
    val files = dataFiles(parts, ".csv")
    // Both part files get a header line, including the one from the empty task.
    assertTrue(files.size == 2 && files.forall(f => lines(f).head == "id,text"))
    // The null text is written as an empty field, as in "4,".
    assertEquals(List("3,d", "4,"), files.flatMap(lines(_).tail).toList)

    val merged = dir.resolve("merged").toString
    // The union adds a task whose text contains a comma. The merged file has one header, then rows
    // in part order, with that field quoted.
    val report = store(df.union(Seq(1 -> "a, b").toDF("id", "text")), csvNode(merged, merge = true)).head
    val data = DataReport.convertToScala(report.data).asInstanceOf[Map[String, Any]]
    // The reported path carries a "file:" scheme prefix, which java.io.File does not accept, so it
    // is stripped.
    val file = new File(data("path").toString.replace("file:", ""))
    assertEquals(List("id,text", "3,d", "4,", "1,\"a, b\""), lines(file))
    assertEquals(file.length, data("bytes"))
    // The checksum is the lowercase hex SHA-256 of the whole merged file.
    assertEquals(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath)).map("%02x".format(_)).mkString,
      data("checksum"))
    // rows counts data lines only: three, without the header.
    assertEquals(3L, data("rows"))
  }

  @Test
  def mergedCsvSkipsNonAsciiHeadersOfLaterParts(): Unit = {
    // Three tasks each write the non-ASCII header "année,prénom", and the merged file must keep it
    // only once, at the top.
    val df = spark.sparkContext.parallelize(1 to 10, 3).map(i => (i, s"é$i")).toDF("année", "prénom")
    val report = store(df, csvNode(dir.resolve("accents").toString, merge = true)).head
    val data = DataReport.convertToScala(report.data).asInstanceOf[Map[String, Any]]
    assertEquals("année,prénom" :: (1 to 10).map(i => s"$i,é$i").toList,
      lines(new File(data("path").toString.replace("file:", ""))))
    assertEquals(10L, data("rows"))
  }

  @Test
  def partitionedCsvCountsRowsBesideACountColumn(): Unit = {
    val node = new PartitionedCsvFileOutputNode
    node.setOutputFile(dir.resolve("counted").toString)
    node.setPartitionColumns(Array("grp"))
    // A data column named count sits beside the partition column grp.
    val report = DataReport.convertToScala(store(Seq(("a", 5), ("a", 6), ("b", 7)).toDF("grp", "count"), node).head.data)
    // One report map per partition value; rows holds the real row counts, 2 for a and 1 for b, not
    // the 5, 6, 7 of the count column.
    assertEquals(Set("a" -> 2L, "b" -> 1L), report.asInstanceOf[List[Map[String, Any]]]
      .map(r => r("partitions").asInstanceOf[Map[String, String]]("grp") -> r("rows")).toSet)
  }

  @Test
  def partitionedCsvMergesOneFilePerValue(): Unit = {
    // The value "01" checks that a leading zero survives as a partition value.
    val df = Seq(("01", 1), ("01", 2), ("2", 3)).toDF("g", "v")
    val path = dir.resolve("partitioned").toString
    val node = new PartitionedCsvFileOutputNode
    node.setOutputFile(path)
    node.setPartitionColumns(Array("g"))
    val report = DataReport.convertToScala(store(df, node).head.data).asInstanceOf[List[Map[String, Any]]]
    assertEquals(Map("01" -> 2L, "2" -> 1L), report.map(r => r("partitions").asInstanceOf[Map[String, String]]("g") -> r("rows")).toMap)
    val byValue = report.map(r => r("partitions").asInstanceOf[Map[String, String]]("g") ->
      lines(new File(r("path").toString.replace("file:", "")))).toMap
    // Each merged file starts with the header v, since g is dropped; data lines are sorted because
    // their order within a file isn't fixed.
    assertEquals(Map("01" -> List("v", "1", "2"), "2" -> List("v", "3")), byValue.mapValues(l => l.head :: l.tail.sorted).toMap)
    // After merging, no g= folders remain under the output path.
    assertFalse(new File(path).list().exists(_.startsWith("g=")))

    val preserved = dir.resolve("preserved").toString
    val keep = new PartitionedCsvFileOutputNode
    keep.setOutputFile(preserved)
    keep.setPartitionColumns(Array("g"))
    // Keeping g in the data gives lines such as "01,1" under the header "g,v".
    keep.setPartitionPreservedColumns(Array("g"))
    val files = DataReport.convertToScala(store(df, keep).head.data).asInstanceOf[List[Map[String, Any]]].map(r => lines(new File(r("path").toString.replace("file:", ""))))
    assertEquals(Set(List("g,v", "01,1", "01,2"), List("g,v", "2,3")), files.map(l => l.head :: l.tail.sorted).toSet)

    val wrong = new PartitionedCsvFileOutputNode
    wrong.setOutputFile(dir.resolve("wrong").toString)
    wrong.setPartitionColumns(Array("g"))
    // v is not one of the partition columns, so preserving it is an invalid choice.
    wrong.setPartitionPreservedColumns(Array("v"))
    assertThrows(classOf[DssInvalidChoiceException], () => store(df, wrong))
  }

  @Test
  def columnarOutputsWriteAndHonourSaveMode(): Unit = {
    val df = Seq((1L, "a"), (2L, "b")).toDF("id", "name")

    val parquetPath = dir.resolve("parquet").toString
    val parquet = new ParquetFileOutputNode
    parquet.setOutputFile(parquetPath)
    store(df, parquet)
    // The node's Parquet files end in .gz.parquet.
    assertTrue(dataFiles(parquetPath, ".gz.parquet").nonEmpty)
    // With the default save mode, writing again to the same path fails.
    assertThrows(classOf[AnalysisException], () => store(df, parquet))
    parquet.setSaveMode("overwrite")
    // Overwrite replaces the earlier two rows, leaving only id 1.
    store(df.filter($"id" === 1L), parquet)
    assertEquals(Seq(1L), spark.read.parquet(parquetPath).as[(Long, String)].collect().map(_._1).toSeq)

    val orcPath = dir.resolve("orc").toString
    val orc = new OrcFileOutputNode
    orc.setOutputFile(orcPath)
    store(df, orc)
    assertEquals(Seq(Row(1L, "a"), Row(2L, "b")), spark.read.orc(orcPath).collect().toSeq.sortBy(_.getLong(0)))

    val avroPath = dir.resolve("avro").toString
    val avro = new AvroFileOutputNode
    avro.setOutputFile(avroPath)
    avro.setCompressionCodec("deflate")
    store(df, avro)
    assertEquals(Seq(Row(1L, "a"), Row(2L, "b")), spark.read.format("avro").load(avroPath).collect().toSeq.sortBy(_.getLong(0)))

    val unknownMode = new OrcFileOutputNode
    unknownMode.setOutputFile(dir.resolve("never").toString)
    // "replace" is not a known save mode and is rejected as an invalid choice.
    unknownMode.setSaveMode("replace")
    assertThrows(classOf[DssInvalidChoiceException], () => store(df, unknownMode))
  }

  @Test
  def mergePartitionScriptJoinsPartFiles(): Unit = {
    // createDirectory throws if the folder already exists, so this runs once per temp folder.
    val folder = Files.createDirectory(dir.resolve("script"))
    Files.write(folder.resolve("part-00000.csv"), "a,b\n1,2\n".getBytes(UTF_8))
    Files.write(folder.resolve("part-00001.csv"), "a,b\n3,4\n".getBytes(UTF_8))
    // An empty _SUCCESS marker sits beside the parts, as Spark leaves one.
    Files.write(folder.resolve("_SUCCESS"), Array.empty[Byte])
    assertTrue(ProcessUtils.mergePartition(folder.toString, hasHeader = true).isSuccess)
    // Afterwards the part files under the folder read as one header followed by both data rows.
    assertEquals(List("a,b", "1,2", "3,4"), dataFiles(folder.toString, ".csv").flatMap(lines).toList)

    val missing = ProcessUtils.mergePartition(dir.resolve("none").toString, hasHeader = true)
    assertFalse(missing.isSuccess)
    // A path that doesn't exist gives an unsuccessful result whose message, also used as the
    // failure message, mentions "Invalid path".
    assertTrue(missing.errorMessage.contains("Invalid path"), missing.errorMessage)
  }
}
