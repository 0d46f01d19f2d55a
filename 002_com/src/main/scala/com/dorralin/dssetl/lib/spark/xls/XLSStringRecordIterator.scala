package com.dorralin.dssetl.lib.spark.xls

import com.dorralin.dssetl.lib.spark._
import java.io.InputStream

import org.apache.poi.ss.usermodel._

import scala.collection.JavaConverters._

class XLSStringRecordIterator(stream: InputStream, isXlsx: Boolean, header: Boolean, nullValue: String) extends StringRecordIterator {
  val reader: Workbook = XlsRelation.buildReader(stream, isXlsx)
  val parser: Sheet = XlsRelation.buildParser(reader)

  val iter = parser.iterator().asScala.map(r => new XLSStringRecord(r, nullValue)).buffered
  if (iter.hasNext) iter.head.setHasHeader(header)

  override def close(): Unit = {
    reader.close()
  }

  override def next(): StringRecord = iter.next()

  override def hasNext: Boolean = {
    // Skip rows whose cells are all null
    while (iter.hasNext && iter.head.isAllNull)
      iter.next()
    iter.hasNext
  }
}
