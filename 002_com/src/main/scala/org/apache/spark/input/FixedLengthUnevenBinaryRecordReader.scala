package org.apache.spark.input

import java.io.IOException

import org.apache.hadoop.fs.{FSDataInputStream, Path}
import org.apache.hadoop.io.compress.CompressionCodecFactory
import org.apache.hadoop.io.{BytesWritable, LongWritable}
import org.apache.hadoop.mapreduce.{InputSplit, RecordReader, TaskAttemptContext}
import org.apache.hadoop.mapreduce.lib.input.FileSplit

private[spark] class FixedLengthUnevenBinaryRecordReader extends RecordReader[LongWritable, BytesWritable] {

  // Variables that need to be populated
  private var recordLength = 0
  private var fileInputStream: FSDataInputStream = null
  private var recordKey: LongWritable = null
  private var recordValue: BytesWritable = null

  // Start and end of the data range of the split
  private var splitStart: Long = 0L
  private var splitEnd: Long = 0L

  // Variables used to maintain current parsing state
  private var currentPosition: Long = 0L

  override def close(): Unit = if (fileInputStream != null) {
    fileInputStream.close()
  }

  override def getCurrentKey(): LongWritable = recordKey

  override def getCurrentValue(): BytesWritable = recordValue

  override def getProgress(): Float = if (splitStart == splitEnd) {
    0.0f
  } else {
    // The equal-bounds check avoids dividing by zero on an empty split, and min caps progress at
    // 1.
    math.min((currentPosition - splitStart).toFloat / (splitEnd - splitStart), 1.0f)
  }

  override def initialize(inputSplit: InputSplit, context: TaskAttemptContext): Unit = {
    // the file input
    val fileSplit = inputSplit.asInstanceOf[FileSplit]

    // the byte position this fileSplit starts at within the splitFile
    splitStart = fileSplit.getStart
    splitEnd = splitStart + fileSplit.getLength

    // the actual file we will be reading from
    val file = fileSplit.getPath
    // job configuration
    val conf = context.getConfiguration
    // check compression
    val codec = new CompressionCodecFactory(conf).getCodec(file)
    // Records are located by seeking to raw byte offsets, which is not possible inside a
    // compressed stream.
    if (codec != null) {
      throw new IOException("FixedLengthUnevenBinaryRecordReader does not support reading compressed files")
    }
    // get the record length
    recordLength = FixedLengthBinaryInputFormat.getRecordLength(context)
    // Open the file and seek to the start of the split
    fileInputStream = file.getFileSystem(conf).open(file)
    // Record boundaries are counted from the split start, not from the start of the file.
    fileInputStream.seek(splitStart)

    // set our current position
    currentPosition = splitStart
  }

  override def nextKeyValue(): Boolean = {
    if (recordKey == null) {
      recordKey = new LongWritable()
    }

    // Set the record index in our record key
    recordKey.set(currentPosition / recordLength)
    if (recordValue == null) {
      // Allocated once and refilled on every full record, so callers must copy the bytes.
      recordValue = new BytesWritable(new Array[Byte](recordLength))
    }

    // If we've reached the end, return false (no more records to read)
    if (currentPosition >= splitEnd) {
      false
    } else {
      // If the current record can be read in its entirety...
      val data = recordValue.getBytes
      if (splitEnd - currentPosition >= recordLength) {
        // Read a record from the fileInputStream
        fileInputStream.readFully(data)
        currentPosition += recordLength
        true
      } else {
        // Otherwise read the shorter remainder of the split as the last record
        val remainingLength = (splitEnd - currentPosition).toInt
        recordValue = new BytesWritable(new Array[Byte](remainingLength))
        fileInputStream.readFully(recordValue.getBytes)
        currentPosition += remainingLength
        true
      }
    }
  }
}
