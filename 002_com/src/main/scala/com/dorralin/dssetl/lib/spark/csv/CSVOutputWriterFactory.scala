/*
 * Builds the per-file CSV writers that Spark's file data source uses when saving rows, handing
 * each one the same CSV options, and names output files ".csv" plus any compression suffix.
 */
package com.dorralin.dssetl.lib.spark.csv

import org.apache.hadoop.mapreduce.TaskAttemptContext
import org.apache.spark.sql.execution.datasources.{CodecStreams, OutputWriter, OutputWriterFactory}
import org.apache.spark.sql.types.StructType

class CSVOutputWriterFactory(params: CSVOptions) extends OutputWriterFactory {
  override def newInstance(
                            path: String,
                            dataSchema: StructType,
                            context: TaskAttemptContext): OutputWriter = {
    // Spark calls this once per output file of a task, so each writer is bound to one path and
    // schema.
    new CsvOutputWriter(path, dataSchema, context, params)
  }

  /**
   * Appends the codec suffix when output compression is set, e.g. ".csv.gz" for gzip.
   */
  override def getFileExtension(context: TaskAttemptContext): String = {
    ".csv" + CodecStreams.getCompressionExtension(context)
  }
}
