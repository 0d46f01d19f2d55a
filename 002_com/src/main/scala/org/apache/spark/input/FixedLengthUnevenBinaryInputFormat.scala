/*
 * Builds FixedLengthUnevenBinaryRecordReader readers, which also return a short final record: a
 * 10-byte split with length 4 gives records of 4, 4 and 2 bytes.
 */
package org.apache.spark.input

import org.apache.hadoop.io.{BytesWritable, LongWritable}
import org.apache.hadoop.mapreduce._

class FixedLengthUnevenBinaryInputFormat extends FixedLengthBinaryInputFormat {

  private var recordLength = -1

  override def createRecordReader(split: InputSplit, context: TaskAttemptContext): RecordReader[LongWritable, BytesWritable] = {
    new FixedLengthUnevenBinaryRecordReader
  }
}
