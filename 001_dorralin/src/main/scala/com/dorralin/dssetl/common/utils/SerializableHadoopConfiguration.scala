package com.dorralin.dssetl.common.utils

import java.io._

import org.apache.hadoop.conf.Configuration
import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.SparkSession

/**
  * Helpers to serialize/deserialize Hadoop configuration objects.
  *
  * org.apache.hadoop.conf.Configuration is of course not Serializable.
  *
  * However, we can leverage its Writable implementation to serialize it.
  *
  * You can broadcast the serialized configuration array if needed, e.g.
  * in a Spark context:
  *
  * val yourSparkContext: SparkContext = ...
  * val configuration: Configuration = ...
  * val broadcastedConfig = yourSparkContext.broadcast(toByteArray(configuration))
  *
  * and then retrieve it in a closure:
  *
  * rdd.mapPartitions {
  *   val config = fromByteArray(broadcastedConfig.value)
  *   ...
  * }
  *
  */
object SerializableHadoopConfiguration {
  def toByteArray(configuration: Configuration): Array[Byte] = {
    val bufferStream = new ByteArrayOutputStream()
    // Configuration.write needs a DataOutput. The bytes carry an object-stream header, so
    // fromByteArray must read them back with ObjectInputStream.
    val out = new ObjectOutputStream(bufferStream)
    configuration.write(out)
    // Closing flushes buffered block data; reading the buffer before this would give truncated
    // bytes.
    out.close()

    bufferStream.toByteArray
  }

  def fromByteArray(buffer: Array[Byte]): Configuration = {
    val bufferStream = new ByteArrayInputStream(buffer)
    val in = new ObjectInputStream(bufferStream)
    // false skips loading default resources, so the result holds only the serialized entries.
    val configuration = new Configuration(false)
    configuration.readFields(in)
    in.close()

    configuration
  }

  /**
    * Creates a broadcast object from SparkContext for a Hadoop Configuration
    *
    * Access to the broadcasted config is done like this:
    * {{{
    * val broadcastedConfig = ...
    * def retrieveConfiguration(): Configuration = SerializableHadoopConfiguration.retrieveConfiguration(broadcastedConfig)
    * }}}
    */
  def broadcastConfiguration(
      sc: SparkContext,
      config: Configuration
  ): Broadcast[Array[Byte]] = {
    // Serialization happens once, at call time; later changes to config are not seen by the
    // broadcast.
    sc.broadcast(toByteArray(config))
  }

  /**
    * Creates a broadcast object from SparkSession for a Hadoop Configuration
    *
    * Access to the broadcasted config is done like this:
    * {{{
    * val broadcastedConfig = ...
    * def retrieveConfiguration(): Configuration = SerializableHadoopConfiguration.retrieveConfiguration(broadcastedConfig)
    * }}}
    */
  def broadcastConfiguration(
      sparkSession: SparkSession,
      config: Configuration
  ): Broadcast[Array[Byte]] = {
    broadcastConfiguration(sparkSession.sparkContext, config)
  }

  def retrieveConfiguration(broadcast: Broadcast[Array[Byte]]): Configuration = {
    // Each call deserializes anew into a fresh Configuration, so changes made to one instance do
    // not reach others.
    fromByteArray(broadcast.value)
  }
}
