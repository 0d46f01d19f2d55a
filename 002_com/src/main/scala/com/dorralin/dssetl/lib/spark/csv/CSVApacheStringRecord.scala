/*
 * Adapts an Apache Commons CSV record to the StringRecord interface, passing field access and size
 * straight through to it.
 */
package com.dorralin.dssetl.lib.spark.csv

import com.dorralin.dssetl.lib.spark.StringRecord
import org.apache.commons.csv.CSVRecord

class CSVApacheStringRecord(val record: CSVRecord) extends StringRecord {
  override def getField(idx: Int): String = {
    record.get(idx)
  }

  override def size: Int = {
    record.size()
  }

}
