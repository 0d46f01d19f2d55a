/*
 * Runs CsvFileInputNode end to end by writing small files into a shared temp folder and passing
 * each node to load. load places the node ahead of a DataFrameOutputNode in a two-node project and
 * returns the frame that output captured. The cases cover type inference, folder input, schema and
 * conversion options with their validation errors, gzip and tar pipelines, multi-line records
 * split across tiny partitions, and dumping to a temp cache. The multi-line test changes the
 * shared session's file-partition settings and must restore them in finally. The other input test
 * files reuse the companion object's helpers.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import java.io.{FileOutputStream, OutputStream}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}
import java.util.zip.GZIPOutputStream

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.exceptions._
import com.dorralin.dssetl.lib.nodes.Node
import com.dorralin.dssetl.lib.nodes.outputs.DataFrameOutputNode
import com.dorralin.dssetl.lib.project.ProjectBuilder
import org.apache.commons.compress.archivers.tar.{TarArchiveEntry, TarArchiveOutputStream}
import org.apache.spark.sql.{DataFrame, Row}
import org.apache.spark.sql.types._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class CsvFileInputNodeTest {
  import CsvFileInputNodeTest._

  /**
   * A header, a quoted field holding a comma, an empty name, and a code column mixing digits with
   * "x7" so that column cannot infer as a number.
   */
  private val sample = "id,name,code\n1,\"Smith, J\",10\n2,,x7\n3,Lee,30\n"

  @Test
  def defaultsInferTypesAndReadQuotedAndEmptyFields(): Unit = {
    val df = load(csvNode(writeFile("plain.csv", sample)))
    // With default options, id infers as integer while code stays a string because of "x7".
    assertEquals(Seq(IntegerType, StringType, StringType), df.schema.fields.map(_.dataType).toSeq)
    // collect order is not fixed, so rows are sorted by id before comparing; the empty name reads
    // as null.
    assertEquals(Seq(Row(1, "Smith, J", "10"), Row(2, null, "x7"), Row(3, "Lee", "30")), df.collect().toSeq.sortBy(_.getInt(0)))
    // A row shorter than the header gives nulls, also when only a later column is read.
    val short = load(csvNode(writeFile("short.csv", "a,b,c\n1,2,3\n4\n")))
    // The last row holds only "4", so its c is null even though c is the only column selected.
    assertEquals(Seq(Row(3), Row(null)), short.select("c").collect().toSeq)
  }

  @Test
  def aFolderOfSeveralFilesReadsTheRowsOfAll(): Unit = {
    // The folder must exist first, because FileOutputStream creates no parent folders.
    Files.createDirectories(dir.resolve("folder"))
    writeFile("folder/a.csv", "id,name\n1,a\n2,b\n")
    writeFile("folder/b.csv", "id,name\n3,c\n")
    // The node is given the folder itself, not any one file, and reads the rows of both files.
    val df = load(csvNode(dir.resolve("folder").toString))
    assertEquals(Seq(Row(1, "a"), Row(2, "b"), Row(3, "c")), df.collect().toSeq.sortBy(_.getInt(0)))
  }

  @Test
  def schemaOptionsAndTheirRules(): Unit = {
    val path = writeFile("options.csv", sample)
    val strings = csvNode(path)
    // With inference off, every column reads as a string.
    strings.setInferSchema(false)
    assertTrue(load(strings).schema.fields.forall(_.dataType == StringType))

    val custom = csvNode(path)
    custom.setInferSchema(false)
    // The custom schema, in Spark's JSON form, renames all three columns by position and reads id
    // as long.
    custom.setCustomSchema(StructType(Seq(StructField("key", LongType), StructField("who", StringType),
      StructField("value", StringType))).json)
    val customDf = load(custom)
    assertEquals(Seq("key", "who", "value"), customDf.schema.fieldNames.toSeq)
    assertEquals(Seq(1L, 2L, 3L), customDf.collect().map(_.getLong(0)).toSeq.sorted)

    val converted = csvNode(path)
    converted.setInferSchema(false)
    // Code N turns the non-numeric "x7" into null, yet the column stays string-typed, giving "10",
    // null, "30".
    converted.setConversionTypes(Map("code" -> "N").asJava)
    assertEquals(Seq("10", null, "30"), load(converted).collect().sortBy(_.getString(0)).map(_.getString(2)).toSeq)

    val badConversion = csvNode(path)
    badConversion.setInferSchema(false)
    // X is not a known conversion code; the node rejects it only when run.
    badConversion.setConversionTypes(Map("code" -> "X").asJava)
    assertThrows(classOf[DssUnexpectedNodeParametersException], () => load(badConversion))
    val badFraction = csvNode(path)
    badFraction.setSampleFractionForSchemaDetection(1.5)
    // A fraction of 1.5 is out of range, and the error carries the offending value as the text
    // "1.5".
    assertEquals("1.5", assertThrows(classOf[DssInvalidNumericParameterException], () => load(badFraction)).value)
    val pipelinesAndAdjust = csvNode(path)
    pipelinesAndAdjust.setPipelines("gzip")
    pipelinesAndAdjust.setAdjustPartitionsToMultiLine(true)
    // A decompression pipeline together with partition adjustment for multi-line records is
    // refused as mutually exclusive.
    assertThrows(classOf[DssMutuallyExclusiveParametersException], () => load(pipelinesAndAdjust))
  }

  @Test
  def pipelinesReadGzipAndArchivesWithOneHeaderEach(): Unit = {
    val gzipped = write("sample.csv.gz", out => {
      val gzip = new GZIPOutputStream(out)
      gzip.write(sample.getBytes(UTF_8))
      // finish writes the gzip trailer without closing out; write closes the stream afterwards.
      gzip.finish()
    })
    val gzipNode = csvNode(gzipped)
    gzipNode.setPipelines("gzip")
    // The gzip pipeline decompresses before parsing, so the three sample ids come back.
    assertEquals(Seq(1, 2, 3), load(gzipNode).collect().map(_.getInt(0)).toSeq.sorted)

    val tarred = write("two.tar", out => {
      val tar = new TarArchiveOutputStream(out)
      Seq("a.csv" -> "id,name\n1,x\n2,y\n", "b.csv" -> "id,name\n3,z\n").foreach { case (name, text) =>
        val bytes = text.getBytes(UTF_8)
        val entry = new TarArchiveEntry(name)
        // A tar entry's size must be set before putArchiveEntry, and the bytes written must match
        // it exactly.
        entry.setSize(bytes.length)
        tar.putArchiveEntry(entry)
        tar.write(bytes)
        tar.closeArchiveEntry()
      }
      // finish writes the archive's end blocks; write then closes the underlying stream.
      tar.finish()
    })
    val tarNode = csvNode(tarred)
    tarNode.setPipelines("tar")
    val rows = load(tarNode)
    // id still infers as integer, so the second member's "id,name" line was not read as a data
    // row, which would have made id a string.
    assertEquals(IntegerType, rows.schema("id").dataType)
    assertEquals(Seq(Row(1, "x"), Row(2, "y"), Row(3, "z")), rows.collect().toSeq.sortBy(_.getInt(0)))
  }

  @Test
  def multiLineRecordsGiveOneRowEach(): Unit = {
    // Each record's quoted text spans two lines, e.g. record 7 is 7,"line one of 7\nline two of
    // 7",7.5.
    val records = (1 to 60).map(i => s"""$i,"line one of $i\nline two of $i",$i.5""")
    val path = writeFile("multi.csv", records.mkString("id,text,value\n", "\n", "\n"))
    val expected = (1 to 60).map(i => Row(i, s"line one of $i\nline two of $i", i + 0.5))

    val whole = csvNode(path)
    whole.setMultiLine(true)
    assertEquals(expected, load(whole).collect().toSeq.sortBy(_.getInt(0)))

    val conf = TestSpark.session.conf
    // Partitions of at most 300 bytes, with an equal open cost, cut the file into several splits,
    // most of which start in the middle of a quoted record.
    conf.set("spark.sql.files.maxPartitionBytes", "300")
    conf.set("spark.sql.files.openCostInBytes", "300")
    try {
      val adjusted = csvNode(path)
      adjusted.setMultiLine(true)
      adjusted.setAdjustPartitionsToMultiLine(true)
      val df = load(adjusted)
      // More than one partition shows the split really happened, while the following check shows
      // every record still comes back whole.
      assertTrue(df.rdd.getNumPartitions > 1)
      assertEquals(expected, df.collect().toSeq.sortBy(_.getInt(0)))
      // A backslash escape before an ordinary character, as in a Windows path, escapes nothing.
      val paths = csvNode(writeFile("paths.csv",
        (1 to 60).map(i => s"""$i,"line $i\nC:\\data",$i.5""").mkString("id,path,value\n", "\n", "\n")))
      paths.setMultiLine(true)
      paths.setAdjustPartitionsToMultiLine(true)
      paths.setEscape("\\")
      assertEquals((1 to 60).map(i => Row(i, s"line $i\nC:\\data", i + 0.5)), load(paths).collect().toSeq.sortBy(_.getInt(0)))
    } finally {
      conf.unset("spark.sql.files.maxPartitionBytes")
      conf.unset("spark.sql.files.openCostInBytes")
    }
  }

  @Test
  def dumpToHdfsReadsTheRowsBackFromTheCache(): Unit = {
    val node = csvNode(writeFile("dump.csv", sample))
    node.setMultiLine(true)
    node.setDumpToHdfs(true)
    val df = load(node)
    // Every input file of the result lies under the node's temp cache folder, so the frame is read
    // from the dumped copy and not from dump.csv; the file list is the failure message.
    assertTrue(df.inputFiles.forall(_.contains(InputNodeUtils.DefaultTempFileDir)), df.inputFiles.mkString(","))
    assertEquals(Seq(1, 2, 3), df.collect().map(_.getInt(0)).toSeq.sorted)
  }
}

object CsvFileInputNodeTest {
  /**
   * Lazy, so TestSpark.tempDir is called once on first use, and every test using these helpers
   * writes into the same folder; file names must differ between tests.
   */
  private lazy val dir: Path = TestSpark.tempDir("csv-input")

  /**
   * Creates the named file in the shared folder, lets f fill it, and closes the stream even if f
   * throws. It returns the path as a string, ready for setInputPath.
   */
  def write(name: String, f: OutputStream => Unit): String = {
    val path = dir.resolve(name)
    val out = new FileOutputStream(path.toFile)
    try f(out) finally out.close()
    path.toString
  }

  def writeFile(name: String, text: String): String = write(name, _.write(text.getBytes(UTF_8)))

  /**
   * Sets only the input path; every other option keeps the node's default.
   */
  def csvNode(path: String): CsvFileInputNode = {
    val node = new CsvFileInputNode
    node.setInputPath(path)
    node
  }

  /**
   * Runs the input node in a graph and returns the data it hands on.
   */
  def load(node: Node): DataFrame = {
    val output = new DataFrameOutputNode
    // Each call builds and runs its own project in a new context, linking in to out.
    TestSpark.newContext().run(new ProjectBuilder().addNode("in", node).addNode("out", output).addLink("in", "out")
      .buildProject())
    // get fails if the output node captured no frame.
    output.getDataFrame.get
  }
}
