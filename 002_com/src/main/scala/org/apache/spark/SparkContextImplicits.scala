/*
 * Adds methods to SparkContext through an implicit class so that fixed-length binary records can
 * be read over file partitions the caller supplies, rather than over splits that Hadoop computes.
 * unevenBinaryRecords stores the record length in the configuration and then calls
 * newAPIHadoopPrepartitionedFile. That method puts the input path into a job configuration and
 * wraps it, together with the given partitions, in a NewHadoopPrepartitionedRDD. Both methods run
 * inside withScope and fail at once if the context is stopped.
 */
package org.apache.spark

import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.io.{BytesWritable, LongWritable}
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat
import org.apache.hadoop.mapreduce.{InputFormat, Job}
import org.apache.spark.input.{FixedLengthBinaryInputFormat, FixedLengthUnevenBinaryInputFormat}
import org.apache.spark.rdd.{NewHadoopPrepartitionedRDD, RDD}
import org.apache.spark.sql.execution.datasources.FilePartition

object SparkContextImplicits {

  implicit class UnevenBinRecords(context: SparkContext) {
    def unevenBinaryRecords(path: String,
                            recordLength: Int,
                            inputPartitions: Array[FilePartition],
                            conf: Configuration = context.hadoopConfiguration): RDD[Array[Byte]] = {
      context.withScope {
        context.assertNotStopped()
        // When no conf is passed, this sets the record length on the context's shared Hadoop
        // configuration, so the value stays there after the call.
        conf.setInt(FixedLengthBinaryInputFormat.RECORD_LENGTH_PROPERTY, recordLength)
        val br = newAPIHadoopPrepartitionedFile(path, classOf[FixedLengthUnevenBinaryInputFormat],
          classOf[LongWritable], classOf[BytesWritable],
          inputPartitions, conf = conf)
        // The reader refills one BytesWritable for every full record, so each value has to be
        // copied. copyBytes also trims the copy to the valid length, which matters for the short
        // last record.
        br.map(_._2.copyBytes())
      }
    }

    def newAPIHadoopPrepartitionedFile[K, V, F <: InputFormat[K, V]](
                                                                      path: String,
                                                                      fClass: Class[F],
                                                                      kClass: Class[K],
                                                                      vClass: Class[V],
                                                                      inputPartitions: Array[FilePartition],
                                                                      conf: Configuration = context.hadoopConfiguration): RDD[(K, V)] = {
      context.withScope {
        context.assertNotStopped()
        FileSystem.getLocal(context.hadoopConfiguration)

        val job = Job.getInstance(conf)
        // This writes the path into the job's configuration, and that configuration, not the conf
        // passed in, is what the RDD receives.
        FileInputFormat.setInputPaths(job, path)
        val updatedConf = job.getConfiguration
        new NewHadoopPrepartitionedRDD(
          context, fClass, kClass, vClass, updatedConf, inputPartitions).setName(path)
      }
    }
  }

}
