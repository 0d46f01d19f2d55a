/*
 * Wraps an iterator and decides, on each hasNext, whether to keep reading. A minimum record count
 * always takes priority. Once it is met, reading stops when the timeout has passed since the first
 * record was read or when the optional maximum is reached.
 */
package com.dorralin.dssetl.lib.utils

import scala.concurrent.duration.FiniteDuration

// Wraps iterator `original` to read *at least* `minRecordsNum` and at most `maxRecordsNum` (if provided)
// or `timeout` occurs.
class TimeBasedIterator[T](original: Iterator[T],
                           minRecordsNum: Long,
                           maxRecordsNum: Option[Long],
                           timeout: FiniteDuration) extends Iterator[T] {

  /**
   * The value -1 means that no record has been read yet, which keeps timeExpired false.
   */
  private[this] var _startTime: Long = -1L
  private[this] var _recordCount = 0L

  private[this] def getStartTime: Long = _startTime
  private[this] def setStartTime(x: Long): Unit = {
    _startTime = x
  }

  private[this] def getRecordCount: Long = _recordCount
  private[this] def setRecordCount(x: Long): Unit = {
    _recordCount = x
  }

  private[this] def timeExpired: Boolean = {
    getStartTime >= 0 && System.currentTimeMillis() >= getStartTime + timeout.toMillis
  }

  private[this] def maxRecordsReached: Boolean = {
    maxRecordsNum.exists(getRecordCount >= _)
  }

  private[this] def shouldKeepReading: Boolean =
    // Below the minimum, time and maximum are ignored: with a minimum of 5 and a maximum of 3,
    // five records are read.
    getRecordCount < minRecordsNum || !(timeExpired || maxRecordsReached)

  override def hasNext: Boolean = shouldKeepReading && original.hasNext

  override def next(): T = {
    setRecordCount(getRecordCount + 1)
    // The clock starts at the first record, not at construction, so time spent before reading
    // begins doesn't count.
    if (getStartTime < 0) {
      setStartTime(System.currentTimeMillis)
    }
    original.next
  }
}
