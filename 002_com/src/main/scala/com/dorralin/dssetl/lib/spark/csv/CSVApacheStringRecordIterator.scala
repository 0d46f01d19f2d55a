/*
 * Wraps the parser that CSVRelation builds over the reader as a StringRecordIterator, turning each
 * parsed row into a CSVApacheStringRecord only when it is requested.
 */
package com.dorralin.dssetl.lib.spark.csv

import java.io.Reader

import com.dorralin.dssetl.lib.spark.{StringRecord, StringRecordIterator}

import scala.collection.JavaConverters.asScalaIteratorConverter

class CSVApacheStringRecordIterator(reader: Reader, options: CSVOptions) extends StringRecordIterator {
  private val parser = CSVRelation.buildApacheParser(reader, options)
  private val iterator = parser.iterator.asScala.map(new CSVApacheStringRecord(_))

  /**
   * Closing the parser releases the reader it was built on.
   */
  override def close(): Unit = parser.close()

  override def next(): StringRecord = iterator.next()

  override def hasNext: Boolean = iterator.hasNext
}
