/*
 * Tests that NodeBuilder.fromInputFile inspects a path and returns a matching input node with
 * detected options. These cover the CSV delimiter, header, gzip pipeline, multiline and escape
 * settings, XLSX workbooks, and Parquet and Avro folders. It also checks that missing, empty or
 * binary inputs raise specific exceptions. Files go to a temp directory made per test-class
 * instance, and CSV nodes are read back through load from CsvFileInputNodeTest.
 */
package com.dorralin.dssetl.lib.project

import java.io.FileOutputStream
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.util.zip.GZIPOutputStream

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.common.detectors.HdfsInputNodeRecognizer
import com.dorralin.dssetl.common.exceptions._
import com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNodeTest.load
import com.dorralin.dssetl.lib.nodes.inputs._
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.spark.sql.Row
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class InputDetectionTest {
  private val dir = TestSpark.tempDir("detection")
  private val conf = TestSpark.sparkContext.hadoopConfiguration

  /**
   * Returns the written path as a string, ready for detect.
   */
  private def write(name: String, bytes: Array[Byte]): String = Files.write(dir.resolve(name), bytes).toString

  private def detect(path: String) = NodeBuilder.fromInputFile(path, conf).buildNode()

  /**
   * A header plus 30 rows, where score is i * 1.5, so it holds decimals.
   */
  private val people = (1 to 30).map(i => s"$i,name $i,${i * 1.5}").mkString("id,name,score\n", "\n", "\n")

  @Test
  def csvFilesAreDetectedAndRead(): Unit = {
    val plain = detect(write("people.csv", people.getBytes(UTF_8))).asInstanceOf[CsvFileInputNode]
    assertEquals(",", plain.getDelimiter)
    assertTrue(plain.getHeader)
    assertEquals(30L, load(plain).count())

    val gzipped = dir.resolve("people.csv.gz")
    val gzip = new GZIPOutputStream(new FileOutputStream(gzipped.toFile))
    gzip.write(people.getBytes(UTF_8))
    gzip.close()
    val gzipNode = detect(gzipped.toString).asInstanceOf[CsvFileInputNode]
    // The gzip suffix yields a "gzip" pipeline on a CSV node.
    assertEquals("gzip", gzipNode.getPipelines)
    // Row 1 read back as Int, String and Double shows the column types are inferred.
    assertEquals(Seq(Row(1, "name 1", 1.5)), load(gzipNode).filter("id = 1").collect().toSeq)
    // A folder that holds one gzip file keeps its name, also where files may be renamed.
    val folder = Files.createDirectory(dir.resolve("one"))
    Files.copy(gzipped, folder.resolve("people.csv.gz"))
    new HdfsInputNodeRecognizer(conf).recognize(folder.toString, isRenamingSupported = true)
    assertTrue(Files.isDirectory(folder))

    // One column of numbers has no header.
    assertFalse(detect(write("numbers.csv", (1 to 20).mkString("", "\n", "\n").getBytes(UTF_8)))
      .asInstanceOf[CsvFileInputNode].getHeader)

    // The quoted text field holds a newline, so each record spans two lines and multiline reading
    // is needed.
    val multi = (1 to 30).map(i => s"""$i,"first $i\nsecond $i",x$i""").mkString("id,text,code\n", "\n", "\n")
    val multiNode = detect(write("multi.csv", multi.getBytes(UTF_8))).asInstanceOf[CsvFileInputNode]
    assertTrue(multiNode.getMultiLine)
    assertEquals(Seq(Row(2, "first 2\nsecond 2", "x2")), load(multiNode).filter("id = 2").collect().toSeq)
  }

  @Test
  def aGzipFileWithoutItsSuffixIsRead(): Unit = {
    // The suffix isn't .gz, so the compression has to be found from the content.
    val gzipped = dir.resolve("people.gzdata")
    val gzip = new GZIPOutputStream(new FileOutputStream(gzipped.toFile))
    gzip.write(people.getBytes(UTF_8))
    gzip.close()
    assertEquals(30L, load(detect(gzipped.toString)).count())
  }

  @Test
  def pipesAndBackslashEscapesAreDetected(): Unit = {
    // Pipe-delimited; after the interpolator's escapes, the file holds backslash-escaped quotes
    // inside a quoted field.
    val text = (1 to 20).map(i => s"""$i|"say \\"hi\\" $i"|$i""").mkString("id|quote|n\n", "\n", "\n")
    val node = detect(write("escaped.csv", text.getBytes(UTF_8))).asInstanceOf[CsvFileInputNode]
    assertEquals("|", node.getDelimiter)
    assertEquals("\\", node.getEscape)
  }

  @Test
  def spreadsheetsAndSparkFoldersGetTheirNodes(): Unit = {
    val book = new XSSFWorkbook
    val sheet = book.createSheet("s")
    (0 to 3).foreach { r =>
      val row = sheet.createRow(r)
      if (r == 0) row.createCell(0).setCellValue("id") else row.createCell(0).setCellValue(r)
    }
    val xlsxPath = dir.resolve("book.xlsx")
    val out = new FileOutputStream(xlsxPath.toFile)
    book.write(out)
    out.close()
    val xls = detect(xlsxPath.toString).asInstanceOf[XlsFileInputNode]
    assertTrue(xls.getIsXlsx)
    // A first row that starts in column B, with a gap and a boolean
    val sparse = new XSSFWorkbook
    // The sparse sheet has only this row, with cells in columns B and D.
    val first = sparse.createSheet("s").createRow(0)
    first.createCell(1).setCellValue("id")
    first.createCell(3).setCellValue(true)
    val sparsePath = dir.resolve("sparse.xlsx")
    val sparseOut = new FileOutputStream(sparsePath.toFile)
    sparse.write(sparseOut)
    sparseOut.close()
    assertTrue(detect(sparsePath.toString).isInstanceOf[XlsFileInputNode])

    val spark = TestSpark.session
    import spark.implicits._
    val df = Seq((1, "a"), (2, "b")).toDF("id", "name")
    // Spark writes each format as a directory, so detection works on folders here.
    df.write.parquet(dir.resolve("parquet").toString)
    df.write.format("avro").save(dir.resolve("avro").toString)
    assertTrue(detect(dir.resolve("parquet").toString).isInstanceOf[ParquetFileInputNode])
    assertTrue(detect(dir.resolve("avro").toString).isInstanceOf[AvroFileInputNode])
  }

  @Test
  def unreadableInputsAreRefused(): Unit = {
    // A path that doesn't exist fails before any content is read.
    assertThrows(classOf[DssFileNotFoundException], () => detect(dir.resolve("missing.csv").toString))
    // A header with no record separator holds no row.
    assertThrows(classOf[DssCsvDetectEmptyException], () => detect(write("empty.csv", "id,name".getBytes(UTF_8))))
    // Non-text bytes under a .png name may fail with either of two exceptions.
    val binary = assertThrows(classOf[DssCommonException], () => detect(write("image.png",
      Array(0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 13).map(_.toByte))))
    assertTrue(binary.isInstanceOf[DssUnsupportedDatasetTypeException] || binary.isInstanceOf[DssDetectionFailedException],
      binary.toString)
  }
}
