package com.dorralin.dssetl.common.detectors

import java.io.InputStream

import com.dorralin.dssetl.common.datasets.StringTypeDetectors
import com.dorralin.dssetl.common.exceptions.{DssXlsDetectColumnMismatchException, DssXlsDetectEmptyException}
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Row.MissingCellPolicy
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.spark.sql.types.{NullType, StringType}

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

/**
  * Result of XlsxDetector.detect
  */
case class XlsxTypeInfo(isXlsx: Boolean, hasHeader: Boolean) {

  /**
    * Convert xlsx type info into a map.
    * @return information in a form of a map
    */
  def toMap: scala.collection.Map[String, Any] = {
    // The key for hasHeader is "header", not the field name.
    scala.collection.mutable.Map[String, Any]("isXlsx" -> isXlsx, "header" -> hasHeader)
  }
}

/**
  *
  * Note that metadata detection logic in Xlsx is greatly simplified comparing to CSV:
  * - We don't try to detect the type - it's already typed for us
  * - We don't get into rows below InfoDetectionSize limit as well as assume header would be
  *  in line 1
  */
class XlsxDetector(val isXlsx: Boolean) {

  // Reads the cells of a row, from its first cell on, as strings; numeric cells are rendered as
  // doubles and missing cells as "".
  private def getRecord(record: org.apache.poi.ss.usermodel.Row) :List[String] = {
    val size = record.getLastCellNum - record.getFirstCellNum
    val rec_buffer = new ListBuffer[String]()
    for (idx <- Range(0, size)) {
      val field = record.getCell(record.getFirstCellNum + idx, MissingCellPolicy.CREATE_NULL_AS_BLANK)
      val value = field.getCellType match {
        case CellType.NUMERIC => field.getNumericCellValue.toString
        case CellType.BOOLEAN | CellType.ERROR => field.toString
        case _ => field.getStringCellValue
      }
      rec_buffer += value
    }

    rec_buffer.toList
  }

  private def getSize(record: org.apache.poi.ss.usermodel.Row): Int = {
    // getLastCellNum is one past the last cell, so cells in columns B to D give 4 - 1 = 3.
    record.getLastCellNum - record.getFirstCellNum
  }

  private def isHeader(record: org.apache.poi.ss.usermodel.Row,
                       path: String): Boolean = {
    var numStrings = 0
    val size = getSize(record)
    val fields = getRecord(record)
    // An empty row gives no fields, so it returns false and never divides by zero.
    for ((value, idx) <- fields.zipWithIndex) {
      if (value.length > StringTypeDetectors.MaxColumnNameLength) {
        // if the value exceeds the MaxColumnNameLength, then cannot be a header
        return false
      }
      if (StringTypeDetectors.inferField(NullType, value, idx, path) == StringType) {
        numStrings += 1
        // Once the share of string fields reaches StringHeaderRatio,
        // the record is taken as a header record.
        if (numStrings.toDouble / size >= StringTypeDetectors.StringHeaderRatio) {
          return true
        }
      }
    }
    false
  }

  def detect(stream: InputStream, fileUri: String): XlsxTypeInfo = {
    // isXlsx picks the OOXML reader; otherwise the stream is read as a binary .xls file.
    val workbook = if(isXlsx) new XSSFWorkbook(stream) else new HSSFWorkbook(stream)

    try {
      // Only the first sheet is inspected.
      val sheet = workbook.getSheetAt(0)
      val iter = sheet.iterator().asScala

      // We need to handle line limit. Also line 1 considered to be a header
      var count = 0

      if (!iter.hasNext) {
        throw new DssXlsDetectEmptyException("XLS file must have at least one row", fileUri)
      }

      val first = iter.next()
      val hasHeader = isHeader(first, fileUri)
      val headerLength = getSize(first)

      // Only rows wider than the first row fail; shorter rows pass.
      while (iter.hasNext && count < StringTypeDetectors.InfoDetectionSize) {

        val record = iter.next()

        if (getSize(record) > headerLength) {
          throw new DssXlsDetectColumnMismatchException(
            "row is larger than header",
            headerLength.toString, getSize(record).toString, (count + 2).toString, fileUri)
        }

        count += 1
      }

      XlsxTypeInfo(isXlsx, hasHeader)
    } finally {
      workbook.close()
    }
  }
}
