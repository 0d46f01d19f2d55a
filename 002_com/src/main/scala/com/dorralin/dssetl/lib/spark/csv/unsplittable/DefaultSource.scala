/*
 * Registers a CSV data source under the name csv-unsplittable whose files are never split, so one
 * task reads each whole file. Schema work goes through CSVRelation; reading goes through
 * buildReader, which broadcasts the Hadoop configuration once on the driver and returns a per-file
 * function that parses string records and converts them to InternalRows.
 */
package com.dorralin.dssetl.lib.spark.csv.unsplittable

import com.dorralin.dssetl.common.utils.SerializableHadoopConfiguration
import com.dorralin.dssetl.lib.security.UserFileFormat

import com.dorralin.dssetl.lib.spark.csv.{AbstractCSVFileSource, CSVRelation, CSVStringRecordToRowConverterWithTypeConversions}
import com.dorralin.dssetl.lib.spark.{InferTypeRelation, IteratorUtils}
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.spark.TaskContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.execution.datasources.PartitionedFile
import org.apache.spark.sql.sources.{DataSourceRegister, Filter}
import org.apache.spark.sql.types.StructType

class UnsplittableCsvFileSource extends DataSourceRegister with AbstractCSVFileSource {

  override def shortName(): String = "csv-unsplittable"

  override protected def getRelation(sparkSession: SparkSession, options: Map[String, String]) : InferTypeRelation = {
    val csvOptions = createOptions(options)
    new CSVRelation(sparkSession.sqlContext, sparkSession.sqlContext.sparkContext, csvOptions)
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
    // Serialized to bytes and broadcast once, because a Hadoop Configuration is not Serializable
    // and the returned closure is shipped to executors.
    val broadcastedConf: Broadcast[Array[Byte]] = SerializableHadoopConfiguration.broadcastConfiguration(sparkSession, hadoopConf)

    file: PartitionedFile => {
      // Rebuilt from the broadcast bytes for each file on the executor, shadowing the driver-side
      // hadoopConf parameter.
      val hadoopConf = SerializableHadoopConfiguration.retrieveConfiguration(broadcastedConf)
      // only the first chunk of a file may contain the header line
      val hasHeader = csvOptions.header && file.start == 0
      // Records are parsed against every dataSchema field name; TaskContext.get() returns null
      // outside a task, hence the Option.
      val iterator = IteratorUtils.createRecordIteratorFromFile(
        file.filePath.toPath.toString, csvOptions.pipelines, hasHeader, dataSchema.fieldNames,
        CSVRelation.createRecordIterator(_, csvOptions), hadoopConf, Option(TaskContext.get()))

      // An absent conversionTypes option becomes an empty map rather than None.
      val typeConversions = csvOptions.conversionTypes.getOrElse(Map.empty)

      // Both schemas are passed because parsed records carry every dataSchema column while Spark
      // expects rows shaped by requiredSchema.
      IteratorUtils.toInternalRowIterator(iterator, dataSchema, requiredSchema,
        CSVStringRecordToRowConverterWithTypeConversions(typeConversions, dataSchema))
    }
  }

  override def isSplitable(
    sparkSession: SparkSession,
    options: Map[String, String],
    path: Path): Boolean = {
    // Keeping each file in one PartitionedFile means parsing never starts mid-record and
    // file.start is 0, so the header check above holds.
    false
  }
}

/**
 * Spark resolves a format given as a package name to that package's DefaultSource class.
 */
class DefaultSource extends UnsplittableCsvFileSource with UserFileFormat
