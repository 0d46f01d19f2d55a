/*
 * Reads each Univocity row one step ahead, so hasNext only checks the buffered row, and next wraps
 * it with the configured null value before fetching the following row.
 */
package com.dorralin.dssetl.lib.spark.csv

import java.io.Reader

import com.dorralin.dssetl.lib.spark.{StringRecord, StringRecordIterator}

class CSVUnivocityStringRecordIterator(reader: Reader, options: CSVOptions) extends StringRecordIterator {
  private val parser = CSVRelation.buildUnivocityParser(options)
  // This must run before nextTokens is initialised below, since parseNext needs parsing to have
  // begun.
  parser.beginParsing(reader)

  // Row read ahead; null once the input is exhausted
  private var nextTokens = parser.parseNext

  /**
   * Closes the underlying reader rather than the parser.
   */
  override def close(): Unit = reader.close()

  override def next(): StringRecord = {
    val record = new CSVUnivocityStringRecord(nextTokens, options.nullValue)
    nextTokens = parser.parseNext
    record
  }

  override def hasNext: Boolean = nextTokens != null
}
