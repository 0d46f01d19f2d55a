package com.dorralin.dssetl.lib.spark.csv

import java.io.Reader

/**
 * A Reader over lines that had their record separator stripped; the separator is put back after
 * each line so that the CSV parser sees the original records.
 */
class StringIteratorReader(lines: Iterator[String], options: CSVOptions) extends Reader {
  private var current: String = ""
  private var position: Int = 0

  private def refill(): Boolean = {
    while (position >= current.length && lines.hasNext) {
      current = lines.next() + options.separator
      position = 0
    }
    position < current.length
  }

  override def read(buffer: Array[Char], offset: Int, length: Int): Int = {
    var count = 0
    while (count < length && refill()) {
      val n = math.min(length - count, current.length - position)
      current.getChars(position, position + n, buffer, offset + count)
      position += n
      count += n
    }
    if (count == 0 && length > 0) -1 else count
  }

  override def close(): Unit = {}
}
