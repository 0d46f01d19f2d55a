/*
 * Wraps a row parsed by Univocity as a StringRecord, returning null for any cell equal to
 * nullValue.
 */
package com.dorralin.dssetl.lib.spark.csv

import com.dorralin.dssetl.lib.spark.StringRecord

class CSVUnivocityStringRecord(val record: Array[String], nullValue: String) extends StringRecord {
  override def getField(idx: Int): String = {
    record(idx) match {
      case `nullValue` => null
      case x => x
    }
  }

  override def size: Int = {
    record.length
  }

  /**
   * Returns the raw array, in which cells equal to nullValue are not replaced by null.
   */
  override def toArray: Array[String] = record
}
