package com.dorralin.dssetl.lib.spark

import java.io.InputStream

import com.dorralin.dssetl.common.datasets.StreamDecorators
import com.dorralin.dssetl.common.utils.BaseMultiFileInputStream.BasicOnSwitchStreamCallback
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.spark.TaskContext
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.types.StructType

object IteratorUtils {

  /**
   * Opens a file on its Hadoop file system, decodes it through the pipelines (gzip, zip, tar...)
   * and reads it into records. The stream is closed when the task completes.
   */
  def createRecordIteratorFromFile(path: String,
                                   pipelines: String,
                                   createIterator: InputStream => StringRecordIterator,
                                   conf: Configuration,
                                   taskContext: Option[TaskContext]): Iterator[StringRecord] =
    createRecordIteratorFromFile(path, pipelines, dropHeader = false, Array.empty[String], createIterator, conf,
      taskContext)

  /**
   * As above; with dropHeader, the first record is dropped, and so is the header (a record equal
   * to fieldNames) that each further file of an archive starts with.
   */
  def createRecordIteratorFromFile(path: String,
                                   pipelines: String,
                                   dropHeader: Boolean,
                                   fieldNames: Array[String],
                                   createIterator: InputStream => StringRecordIterator,
                                   conf: Configuration,
                                   taskContext: Option[TaskContext]): Iterator[StringRecord] = {
    val filePath = new Path(path)
    val fileStream = filePath.getFileSystem(conf).open(filePath)
    val switched = new BasicOnSwitchStreamCallback
    val stream = StreamDecorators.applyStreamPipeline(StreamDecorators.pipelineFromString(pipelines), fileStream, switched)
    val records = createIterator(stream)
    taskContext.foreach(_.addTaskCompletionListener[Unit] { _ =>
      records.close()
      stream.close()
    })

    if (!dropHeader) {
      records
    } else {
      if (records.hasNext) records.next()
      records.filter { record =>
        val repeatedHeader = switched.read && InferTypeRelation.isHeaderRecord(fieldNames, record)
        if (repeatedHeader) switched.reset()
        !repeatedHeader
      }
    }
  }

  /**
   * Converts records of dataSchema into internal rows of requiredSchema.
   */
  def toInternalRowIterator(records: Iterator[StringRecord],
                            dataSchema: StructType,
                            requiredSchema: StructType,
                            converter: StringRecordToRowConverter): Iterator[InternalRow] = {
    val fields = requiredSchema.fields.map(field => (dataSchema.fieldIndex(field.name), field.dataType))
    records.flatMap(record => converter.toInternalRow(fields, record))
  }
}
