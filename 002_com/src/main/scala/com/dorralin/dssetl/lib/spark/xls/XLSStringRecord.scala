/*
 * Wraps one Apache POI row as a StringRecord and turns each cell into a string field. When
 * hasHeader is set, which it is by default, cells in row 0 are treated as header names. Numeric
 * header values are written as integer strings where possible, and a date-formatted header cell
 * throws an exception. Non-header fields that match StringNullValues or the configured nullValue
 * come back as null. Both size and isAllNull use validCell to decide which cells count as present.
 */
package com.dorralin.dssetl.lib.spark.xls

import com.dorralin.dssetl.lib.spark.StringRecord
import com.dorralin.dssetl.lib.utils.StringUtils._
import com.dorralin.dssetl.common.exceptions._
import com.dorralin.dssetl.common.utils._
import java.math.BigDecimal
import scala.util.control.NonFatal
import org.apache.poi.ss.usermodel.{CellType, DateUtil, Row, Cell}

class XLSStringRecord(record: Row, nullValue: String) extends StringRecord {

  /**
   * Starts as true, so row 0 is read as a header until setHasHeader(false) is called; the flag is
   * read on each call, so it must be set before fields are fetched.
   */
  private var hasHeader = true
  def setHasHeader(value: Boolean): Unit = {
    hasHeader = value
  }

  /**
   * For example, 3.0 gives "3" and 2.5 gives "2.5". Magnitudes beyond Long range go through
   * BigDecimal and fall back to the double's own text when the value has a fraction.
   */
  private def tryInt(value: Double): String = {
    //as a special case for headers, we attempt to coerce numeric values to an integer string
    if (math.abs(value) > Long.MaxValue) {
      val decimal = new BigDecimal(value)
      try {
        decimal.toBigIntegerExact().toString()
      } catch {
        case NonFatal(_) => value.toString
      }
    } else {
      val l = value.toLong
      // The value is cut to a long, and the long text is kept only when DoubleUtils judges it
      // equal to the original double.
      if (DoubleUtils.decorateDouble(value) ~= l)
      //pretty much surely a long
        l.toString
      else
      //value is a true float or double
        value.toString
    }
  }

  private def asString(cell: Cell): String = {
    if (cell == null) {
      null
    } else {
      cell.getCellType match {
        case CellType.NUMERIC =>
          if (DateUtil.isCellDateFormatted(cell)) {
            // A header name cannot be a date, so a date-formatted cell in row 0 stops the read and
            // reports its column and value.
            if (hasHeader && cell.getRowIndex == 0) {
              throw new DssExcelIsDateTimeException("Cannot have date/time type for header",
                cell.getColumnIndex, cell.getDateCellValue.toString)
            }
            cell.getDateCellValue.toString
          } else {
            val numericCellValue = cell.getNumericCellValue
            if (hasHeader && cell.getRowIndex == 0) {
              tryInt(numericCellValue)
            } else {
              numericCellValue.toString
            }
          }
        case CellType.BOOLEAN => {
          cell.getBooleanCellValue.toString
        }
        case _ =>
          cell.getStringCellValue
      }
    }
  }

  override def getField(idx: Int): String = {
    val cell = record.getCell(idx)
    val tmp = asString(cell)
    // Header cells skip null substitution, so a header whose text equals a null marker is kept as
    // it is.
    if (hasHeader && cell != null && cell.getRowIndex == 0) {
      tmp
    } else {
      if (StringNullValues.contains(tmp) || tmp == nullValue) {
        null
      } else {
        tmp
      }
    }
  }

  private def validCell(cell: Cell): Boolean = {
    if (cell != null) {
      cell match {
        // An XSSF cell counts when it stores a raw value; any other cell counts when asString
        // gives a non-null string.
        case c: org.apache.poi.xssf.usermodel.XSSFCell => c.getRawValue != null
        case _ => asString(cell) != null
      }
    } else {
      false
    }
  }

  def isAllNull: Boolean = {
    // POI returns -1 for a row with no cells, so the range is empty and the row counts as all
    // null.
    val lastCellNum = record.getLastCellNum()
    (0 until lastCellNum).map(idx => validCell(record.getCell(idx))).count(p => p) == 0
  }

  override def size: Int = {
    val lastCellNum = record.getLastCellNum
    val physNum = record.getPhysicalNumberOfCells
    // For example, a header with lastCellNum 10, three physical cells and its last valid cell at
    // index 4 gets size 5. A gap of just one cell keeps lastCellNum.
    if (hasHeader && record.getRowNum == 0 && physNum < lastCellNum && lastCellNum - physNum > 1) {
      //for a header row with several more cells than physically present,
      //count only up to the last valid cell
      (0 until lastCellNum).map(idx => record.getCell(idx)).lastIndexWhere(c => validCell(c)) + 1
    } else {
      lastCellNum.toInt
    }
  }
}
