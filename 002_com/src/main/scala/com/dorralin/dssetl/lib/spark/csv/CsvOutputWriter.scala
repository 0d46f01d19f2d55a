/*
 * Produces one CSV output file of a Spark write task. Each internal row is converted to strings
 * and buffered in LineCsvWriter. The buffered text goes to the file's writer every RowsPerFlush
 * rows and at close.
 */
package com.dorralin.dssetl.lib.spark.csv

import java.nio.charset.Charset

import org.apache.hadoop.fs.Path
import org.apache.hadoop.mapreduce.TaskAttemptContext
import org.apache.spark.sql.catalyst.{CatalystTypeConverters, InternalRow}
import org.apache.spark.sql.execution.datasources.{CodecStreams, OutputWriter}
import org.apache.spark.sql.types.StructType

/**
 * Writes rows as CSV text through LineCsvWriter. With a header, every file starts with it, also a
 * file that gets no rows.
 */
class CsvOutputWriter(filePath: String, dataSchema: StructType, context: TaskAttemptContext, params: CSVOptions)
  extends OutputWriter {

  private val writer = CodecStreams.createOutputStreamWriter(context, new Path(filePath), Charset.forName(params.charset))
  private val csvWriter = new LineCsvWriter(params, dataSchema.fieldNames)
  private val toRow = CatalystTypeConverters.createToScalaConverter(dataSchema)
  /**
   * Counts the rows held in csvWriter but not yet written. Starting it at 1 for the header makes
   * close flush the header even when no row arrives.
   */
  private var pendingRows: Int = 0

  if (params.header) {
    csvWriter.forceWriteHeader()
    pendingRows = 1
  }

  private def flushRows(): Unit = {
    if (pendingRows > 0) {
      writer.write(csvWriter.flush())
      writer.write(params.separator)
      pendingRows = 0
    }
  }

  override def write(row: InternalRow): Unit = {
    // Null values stay null instead of turning into the text "null".
    val values = toRow(row).asInstanceOf[org.apache.spark.sql.Row].toSeq.map(v => if (v == null) null else v.toString)
    csvWriter.writeRow(values, includeHeader = false)
    pendingRows += 1
    // Without a header, the 1024th row triggers the first flush. With a header, the header already
    // counts as one, so the flush comes after the 1023rd row.
    if (pendingRows >= CsvOutputWriter.RowsPerFlush) flushRows()
  }

  override def close(): Unit = {
    flushRows()
    writer.close()
  }

  override def path(): String = filePath
}

object CsvOutputWriter {
  val RowsPerFlush: Int = 1024
}
