/*
 * Registers a CSV data source under a short name and builds Spark's per-file reader. getRelation
 * wraps the parsed options in a SplittableCSVRelation, returned as an InferTypeRelation.
 * buildReader reads each file slice as lines and groups them into CSV records. It drops the header
 * only in a file's first slice and converts the records into internal rows for the required
 * schema.
 */
package com.dorralin.dssetl.lib.spark.csv.splittable

import com.dorralin.dssetl.common.utils.SerializableHadoopConfiguration
import com.dorralin.dssetl.lib.spark.{IteratorUtils, InferTypeRelation}
import com.dorralin.dssetl.lib.spark.csv._
import org.apache.hadoop.conf.Configuration
import org.apache.spark.TaskContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.execution.datasources.{HadoopFileLinesReader, PartitionedFile, TextBasedFileFormat}
import org.apache.spark.sql.sources.{DataSourceRegister, Filter}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{SQLContext, SparkSession}

/**
  * CSV data source registered as "csv-splittable".
  */
class SplittableCsvFileSource extends TextBasedFileFormat
  with AbstractCSVFileSource
  with DataSourceRegister {

  override def shortName(): String = "csv-splittable"

  override def getRelation(sparkSession: SparkSession, options: Map[String, String]): InferTypeRelation = {
    val csvOptions = createOptions(options)
    val sqlContext: SQLContext = sparkSession.sqlContext
    new SplittableCSVRelation(sqlContext, sqlContext.sparkContext, csvOptions)
  }

  override def buildReader(
      sparkSession: SparkSession,
      dataSchema: StructType,
      partitionSchema: StructType,
      requiredSchema: StructType,
      filters: Seq[Filter],
      options: Map[String, String],
      hadoopConf: Configuration): (PartitionedFile) => Iterator[InternalRow] = {
    val csvOptions = createOptions(options)

    // A separator ending in a single newline is handled by the default line splitting
    val customLineDelimiter =
      // For example, "\n" and "\r\n" both end in their only newline, so None is used; "||" or
      // "\n\n" become the separator's bytes in the configured charset.
      if (csvOptions.separator.endsWith("\n") && csvOptions.separator.count(_ == '\n') <= 1) {
        None
      } else {
        Some(csvOptions.separator.getBytes(csvOptions.charset))
      }

    // Share the hadoop configuration to the executor
    val confBroadcast = SerializableHadoopConfiguration.broadcastConfiguration(sparkSession, hadoopConf)

    (file: PartitionedFile) => {
      // Runs once per file slice, rebuilding the configuration from the broadcast made when the
      // reader was built.
      val conf = SerializableHadoopConfiguration.retrieveConfiguration(confBroadcast)

      val reader = new HadoopFileLinesReader(file, customLineDelimiter, conf)
      // TaskContext.get() is null outside a running task, so the close listener is registered only
      // inside one.
      Option(TaskContext.get()).foreach(_.addTaskCompletionListener[Unit](_ => reader.close()))

      // Only the first getLength bytes are decoded, since a Text buffer can be longer than its
      // content.
      val iterator = reader.map(line => new String(line.getBytes, 0, line.getLength, csvOptions.charset))
      val recordIt = CSVRelation.createRecordIterator(new StringIteratorReader(iterator, csvOptions), csvOptions)
      Option(TaskContext.get()).foreach(_.addTaskCompletionListener[Unit](_ => recordIt.close()))

      // Only the slice starting at byte 0 holds the header, so later slices of the same file keep
      // their first record.
      val iteratorDroppedHeader = if (csvOptions.header && file.start == 0) {
        recordIt.drop(1)
      } else {
        recordIt
      }

      val conversions = csvOptions.conversionTypes.getOrElse(Map.empty)

      IteratorUtils.toInternalRowIterator(
        iteratorDroppedHeader,
        dataSchema,
        requiredSchema,
        CSVStringRecordToRowConverterWithTypeConversions(conversions, dataSchema)
      )
    }
  }

}
