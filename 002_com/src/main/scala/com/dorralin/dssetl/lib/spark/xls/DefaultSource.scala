/*
 * Read-only spreadsheet data source: getRelation turns the read options into an XlsRelation, and
 * buildReader turns each file into rows. Both parse header, isXlsx and nullValue from the options
 * with the same defaults, so keep them in sync when changing either. Files are never split, and
 * writing is rejected. DefaultSource adds UserFileFormat on top.
 */
package com.dorralin.dssetl.lib.spark.xls

import com.dorralin.dssetl.common.utils.SerializableHadoopConfiguration.{broadcastConfiguration, retrieveConfiguration}
import com.dorralin.dssetl.lib.security.UserFileFormat
import com.dorralin.dssetl.lib.spark._
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.hadoop.mapreduce.Job
import org.apache.spark.TaskContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.execution.datasources.{OutputWriterFactory, PartitionedFile}
import org.apache.spark.sql.sources.{DataSourceRegister, Filter}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{SQLContext, SparkSession}

// todo: support writes?
class XlsFileSource extends DataSourceRegister with BaseFileSource {

  /**
   * Alias this source registers with Spark through DataSourceRegister.
   */
  override def shortName(): String = "xls"

  override protected def getRelation(sparkSession: SparkSession, options: Map[String, String]): InferTypeRelation = {
    val context: SQLContext = sparkSession.sqlContext
    // Option.forall yields true when the option is absent, so a missing header counts as true; a
    // non-boolean text such as "yes" makes toBoolean throw.
    val hasHeader = getProperty(options, "header").forall(_.toBoolean)
    val nullValue = getProperty(options, "nullValue").getOrElse("")
    val xlsx = getProperty(options, "isXlsx").forall(_.toBoolean)
    // A read without a path fails here, before any relation is built.
    val path = getProperty(options, "path").getOrElse(throw new IllegalArgumentException(s"Path is required for XLS datasets"))
    val pipelines = getProperty(options, "pipelines").getOrElse("")
    val inferSchema = getProperty(options, "inferSchema").getOrElse("true").toBoolean
    // None when unset; non-numeric text throws NumberFormatException from toFloat.
    val sampleSize = getProperty(options, "sampleFractionForSchemaDetection").map(_.toFloat)
    val schema = getCustomSchema(options)
    // The Kerberos credentials are passed through unparsed.
    val kerberosUser = getProperty(options, "kerberosUser")
    val kerberosPassword = getProperty(options, "kerberosPassword")
    val kerberosUserTokens = getProperty(options, "kerberosUserTokens")

    new XlsRelation(
      context,
      context.sparkContext,
      path,
      hasHeader,
      nullValue,
      xlsx,
      pipelines,
      inferSchema,
      sampleSize,
      schema,
      kerberosUser,
      kerberosPassword,
      kerberosUserTokens
    )
  }

  override def buildReader(sparkSession: SparkSession,
                           dataSchema: StructType,
                           partitionSchema: StructType,
                           requiredSchema: StructType,
                           filters: Seq[Filter],
                           options: Map[String, String],
                           hadoopConf: Configuration): (PartitionedFile) => Iterator[InternalRow] = {
    val pipelines = getProperty(options, "pipelines").getOrElse("")
    val hasHeader = getProperty(options, "header").forall(_.toBoolean)
    val xlsx = getProperty(options, "isXlsx").forall(_.toBoolean)
    val nullValue = getProperty(options, "nullValue").getOrElse("")

    // The Hadoop Configuration is broadcast once on the driver so the closure below carries only
    // the broadcast handle. Each task rebuilds it with retrieveConfiguration.
    val broadcastedConf = broadcastConfiguration(sparkSession, hadoopConf)

    (file: PartitionedFile) => {
      val conf = retrieveConfiguration(broadcastedConf)

      // The header row is dropped only for a piece starting at offset 0. Since isSplitable is
      // false, each file comes as one piece at 0, so every file loses its first row when header is
      // true.
      val dropHeader = hasHeader && file.start == 0
      // TaskContext.get() is null outside a task; Option turns that into None.
      val records = IteratorUtils.createRecordIteratorFromFile(file.filePath.toPath.toString, pipelines, dropHeader, dataSchema.fieldNames, new XLSStringRecordIterator(_, xlsx, hasHeader, nullValue), conf, Option(TaskContext.get()))
      IteratorUtils.toInternalRowIterator(records, dataSchema, requiredSchema, XLSStringRecordToRowConverter)
    }
  }

  override def isSplitable(sparkSession: SparkSession,
                           options: Map[String, String],
                           path: Path): Boolean = {
    // False makes Spark read each file whole in one task, since a workbook cannot be parsed from
    // an arbitrary byte offset.
    false
  }

  override def prepareWrite(sparkSession: SparkSession,
                            job: Job,
                            options: Map[String, String],
                            dataSchema: StructType): OutputWriterFactory = {
    // Any save through this source fails here.
    throw new UnsupportedOperationException(s"prepareWrite is not supported for $this")
  }
}

/**
 * Spark resolves a format named by this package to its DefaultSource class, so this is the usable
 * entry point.
 */
class DefaultSource extends XlsFileSource with UserFileFormat
