/*
 * Runs the JSON, Parquet, ORC, Avro and Excel input nodes, plus SleepInputNode, through
 * CsvFileInputNodeTest.load. The columnar and JSON formats are checked by round trip: Spark writes
 * a two-row frame in each format and the matching node reads it back. Workbooks are built with
 * Apache POI and written into the class's temp folder. The Excel test reuses files written earlier
 * in the same method, so its steps must keep their order.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import java.io.FileOutputStream

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.exceptions.DssInvalidNumericParameterException
import com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNodeTest.load
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.spark.sql.Row
import org.apache.spark.sql.types._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class FileInputNodesTest {
  /**
   * Evaluated when the class is instantiated; format names and workbook names serve as file names
   * inside it.
   */
  private val dir = TestSpark.tempDir("file-inputs")

  @Test
  def formatNodesReadWhatSparkWrote(): Unit = {
    val spark = TestSpark.session
    import spark.implicits._
    val rows = Seq((1L, "a"), (2L, "b")).toDF("id", "name")
    // Pairs each Spark format name with a function that builds the matching node for a path, so
    // one loop covers all four.
    val nodes = Seq(
      "json" -> { (p: String) => val n = new JsonFileInputNode; n.setInputPath(p); n },
      "parquet" -> { (p: String) => val n = new ParquetFileInputNode; n.setInputPath(p); n },
      "orc" -> { (p: String) => val n = new OrcFileInputNode; n.setInputPath(p); n },
      "avro" -> { (p: String) => val n = new AvroFileInputNode; n.setInputPath(p); n })
    nodes.foreach { case (format, node) =>
      val path = dir.resolve(format).toString
      // Spark's default save mode fails on an existing path, so each format needs its own fresh
      // folder.
      rows.write.format(format).save(path)
      val df = load(node(path))
      // The format name is the failure message, naming which reader failed.
      assertEquals(Seq(Row(1L, "a"), Row(2L, "b")), df.select("id", "name").collect().toSeq.sortBy(_.getLong(0)), format)
    }
  }

  /**
   * Writes one sheet named data with a header at row index firstRow and three data rows after it;
   * for example, firstRow 2 puts the header at index 2 and the data at 3 to 5.
   */
  private def workbook(book: Workbook, name: String, firstRow: Int = 0): String = {
    val sheet = book.createSheet("data")
    val header = sheet.createRow(firstRow)
    Seq("id", "name", "score").zipWithIndex.foreach { case (h, i) => header.createCell(i).setCellValue(h) }
    Seq((1, "x", 1.5), (2, "y", 2.5), (3, "z", 3.25)).zipWithIndex.foreach { case ((id, n, s), r) =>
      val row = sheet.createRow(firstRow + r + 1)
      // POI stores the Int as a numeric double cell, yet the node infers the column as integer.
      row.createCell(0).setCellValue(id)
      row.createCell(1).setCellValue(n)
      row.createCell(2).setCellValue(s)
    }
    val path = dir.resolve(name).toString
    val out = new FileOutputStream(path)
    try book.write(out) finally out.close()
    path
  }

  /**
   * The xlsx flag must match the workbook kind: false for HSSF .xls files, true for XSSF .xlsx
   * files.
   */
  private def xlsNode(path: String, xlsx: Boolean): XlsFileInputNode = {
    val node = new XlsFileInputNode
    node.setInputPath(path)
    node.setIsXlsx(xlsx)
    node
  }

  @Test
  def xlsAndXlsxSheetsGiveTypedRows(): Unit = {
    Seq(workbook(new HSSFWorkbook, "book.xls") -> false, workbook(new XSSFWorkbook, "book.xlsx") -> true).foreach {
      case (path, xlsx) =>
        val df = load(xlsNode(path, xlsx))
        // The path is the failure message; ids infer as integers and scores as doubles.
        assertEquals(Seq(IntegerType, StringType, DoubleType), df.schema.fields.map(_.dataType).toSeq, path)
        assertEquals(Seq(Row(1, "x", 1.5), Row(2, "y", 2.5), Row(3, "z", 3.25)), df.collect().toSeq.sortBy(_.getInt(0)))
    }

    val custom = xlsNode(workbook(new XSSFWorkbook, "custom.xlsx"), xlsx = true)
    custom.setInferSchema(false)
    // All three columns are renamed by position, and id is read as a string.
    custom.setCustomSchema(StructType(Seq(StructField("key", StringType), StructField("label", StringType),
      StructField("points", DoubleType))).json)
    val customDf = load(custom)
    assertEquals(Seq("key", "label", "points"), customDf.schema.fieldNames.toSeq)
    assertEquals(Seq(1.5, 2.5, 3.25), customDf.collect().map(_.getDouble(2)).toSeq.sorted)

    // Rows that start further down the sheet
    assertEquals(3L, load(xlsNode(workbook(new XSSFWorkbook, "later.xlsx", firstRow = 2), xlsx = true)).count())
    // A chosen null marker reads as null.
    val nulls = xlsNode(dir.resolve("book.xlsx").toString, xlsx = true)
    nulls.setNullValue("y")
    assertEquals(Seq(Row(1, "x", 1.5), Row(2, null, 2.5), Row(3, "z", 3.25)), load(nulls).collect().toSeq.sortBy(_.getInt(0)))

    val badFraction = xlsNode(dir.resolve("custom.xlsx").toString, xlsx = true)
    badFraction.setSampleFractionForSchemaDetection(0)
    // Reuses custom.xlsx; a sample fraction of 0 is rejected as an invalid number.
    assertThrows(classOf[DssInvalidNumericParameterException], () => load(badFraction))
  }

  @Test
  def sleepGivesAnEmptyFrameAfterItsTime(): Unit = {
    val node = new SleepInputNode
    // The elapsed-time check requires at least one second, in nanoseconds, to have passed.
    node.setSleepTime(1)
    val start = System.nanoTime()
    val df = load(node)
    assertTrue(System.nanoTime() - start >= 1000000000L)
    // After waiting, the node hands on a single column named field and no rows.
    assertEquals(Seq("field"), df.schema.fieldNames.toSeq)
    assertEquals(0, df.count())
  }
}
