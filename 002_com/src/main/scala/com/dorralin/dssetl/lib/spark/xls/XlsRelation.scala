/*
 * Exposes Excel files as a Spark relation built on InferTypeRelation. The companion object opens a
 * workbook, using XSSF for xlsx and HSSF otherwise, and picks its first sheet that holds data. If
 * no sheet does, it throws DssDatasetTooSmallException. The class parses each stream with
 * XLSStringRecordIterator and builds an RDD over every file listed under path. That RDD is wrapped
 * in UserRDD when a user is given.
 */
package com.dorralin.dssetl.lib.spark.xls

import com.dorralin.dssetl.lib.spark._
import com.dorralin.dssetl.lib.security.UserRDD
import com.dorralin.dssetl.common.exceptions._
import java.io.InputStream

import scala.collection.JavaConverters._
import org.apache.spark.sql.SQLContext
import org.apache.hadoop.fs.Path
import com.dorralin.dssetl.common.utils.HdfsUtils
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.spark.SparkContext
import org.apache.spark.sql.types.StructType
import org.apache.spark.rdd.RDD

object XlsRelation {
  private[xls] def buildReader(stream: InputStream, isXlsx: Boolean): Workbook = {
    // Only the caller's flag picks the format; the stream content is not inspected.
    if (isXlsx) new XSSFWorkbook(stream) else new HSSFWorkbook(stream)
  }
  // true when the sheet has a first row with at least one cell
  private[xls] def isNonEmptySheet(sheet: Sheet): Boolean = {
    // A sheet with no physical rows is skipped before its first row is read.
    if (sheet.getPhysicalNumberOfRows < 1) false else {
      sheet.getRow(sheet.getFirstRowNum).getLastCellNum >= 1
    }
  }

  private[xls] def getRelevantSheet(workbook: Workbook): Sheet = {
    // Sheets are tried in workbook order, so the earliest non-empty sheet is the one used.
    workbook.iterator().asScala.find(isNonEmptySheet).getOrElse {
      throw new DssDatasetTooSmallException("No data present in XLS document", 0, 1)
    }
  }
  private[xls] def buildParser(workbook: Workbook): Sheet = {
    // Returns the chosen sheet itself, which serves as the parser.
    getRelevantSheet(workbook)
  }
}

@SerialVersionUID(1L)
class XlsRelation(sqlContext: SQLContext,
    sc: SparkContext,
    path: String,
    header: Boolean,
    nullValue: String,
    isXlsx: Boolean,
    pipelines: String,
    inferSchema: Boolean,
    sampleFractionForSchemaDetection: Option[Float],
    customSchema: Option[StructType],
    user: Option[String],
    password: Option[String],
    userTokens: Option[String]) extends InferTypeRelation(
      sqlContext,
      sc,
      path,
      header,
      pipelines,
      inferSchema,
      sampleFractionForSchemaDetection,
      customSchema) {

  override protected def narrowDoubles: Boolean = true

  override protected def createToRowConverter: StringRecordToRowConverter = XLSStringRecordToRowConverter
  override protected def createIterator(stream: InputStream): StringRecordIterator =
    // Takes the same arguments as the iterator built in baseRDD, so both paths parse records the
    // same way.
    new XLSStringRecordIterator(stream, isXlsx, header, nullValue)

  override protected def baseRDD: RDD[StringRecord] = {
    val fileSystem = new Path(path).getFileSystem(hadoopConfig)
    // Local copies, so the anonymous RDD captures these values rather than the relation.
    val xlsx = isXlsx
    val hasHeader = header
    val nulls = nullValue
    // File paths are listed once on the driver and passed on as strings, and each file is then
    // read through createStringRecordIterator.
    val baseRDD = new AbstractStringRecordRDD(sc, HdfsUtils.listFiles(fileSystem, path).map(x => x.getPath.toString), pipelines) {
      def createStringRecordIterator(stream: InputStream): StringRecordIterator = {
        new XLSStringRecordIterator(stream, xlsx, hasHeader, nulls)
      }
    }
    // With a user, the RDD is wrapped with that user's password and tokens, where missing tokens
    // become an empty string; with no user, the plain RDD is returned.
    user.map(u => UserRDD(baseRDD, u, password, userTokens.getOrElse(""))).getOrElse(baseRDD)
  }
}
