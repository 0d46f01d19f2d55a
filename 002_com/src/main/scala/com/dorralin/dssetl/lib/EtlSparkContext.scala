package com.dorralin.dssetl.lib

import com.dorralin.dssetl.lib.security.{KerberosUtils, UserInfo}
import org.apache.hadoop.conf.Configuration
import org.apache.spark.rdd.RDD
import org.apache.spark.{SparkConf, SparkContext}
import org.apache.hadoop.mapred.InputFormat
import org.apache.hadoop.{mapreduce => new_inputformat}
import org.apache.spark.SparkContextImplicits.UnevenBinRecords
import org.apache.spark.sql.execution.datasources.FilePartition
import com.dorralin.dssetl.lib.security.UserRDD
import scala.reflect.ClassTag

/**
  * This class encapsulates SparkContext methods overrides in order to capture instance of
  * [[com.dorralin.dssetl.lib.security.UserInfo]] in a closure and thus propagate user credentials
  * to tasks which runs RDD transformations. See [[com.dorralin.dssetl.lib.security.UserRDD]] for details.
  */
class EtlSparkContext(conf: SparkConf) extends SparkContext(conf) {

  /**
    * This is a place to store reference to current UserInfo
    */
  private val userInfoHolder: ThreadLocal[UserInfo] = new ThreadLocal[UserInfo] {
    // Threads that never call setUserInfo see an empty UserInfo, so withUserContext leaves their
    // RDDs unwrapped.
    override def initialValue(): UserInfo = new UserInfo(None)
  }

  /**
    * Wraps RDD with user context, see [[com.dorralin.dssetl.lib.security.UserRDD]] for details
    */
  private def withUserContext[T:ClassTag](rdd: RDD[T]) = {
    // Credentials and delegation tokens are captured when the RDD is created, not when it is
    // computed. A later setUserInfo does not change RDDs already built.
    userInfoHolder.get.ugi.map(u => UserRDD(
      rdd, u.getUserName, userInfoHolder.get.password, KerberosUtils.tokensToString(u)
    )).getOrElse(rdd)
  }

  /**
   * Affects only the calling thread. RDDs created on other threads keep that thread's UserInfo.
   */
  def setUserInfo(userInfo: UserInfo): Unit = userInfoHolder.set(userInfo)
  /**
   * Resets this thread to no user, so later RDDs are not wrapped.
   */
  def clearUser(): Unit = userInfoHolder set new UserInfo(None)

  ////////////////////////////////////////////////
  // SparkContext methods overrides START

  /**
    * Distribute a local Scala collection to form an RDD.
    * @note Parallelize acts lazily. If `seq` is a mutable collection and is
    * altered before the RDD is computed, the results may differ. To avoid this
    * problem, pass a copy of the collection to `parallelize`.
    */
  override def parallelize[T: ClassTag](
    seq: Seq[T],
    numSlices: Int): RDD[T] = withUserContext {
    // withUserContext takes the RDD by value, so the parent RDD is built first and then wrapped.
    super.parallelize[T](seq, numSlices)
  }

  /** Get an RDD for a Hadoop file with an arbitrary InputFormat
    *
    * @note Because Hadoop's RecordReader class re-uses the same Writable object for each
    * record, directly caching the returned RDD will create many references to the same object.
    * If you plan to directly cache Hadoop writable objects, you should first copy them using
    * a `map` function.
    * */
  override def hadoopFile[K, V](
    path: String,
    inputFormatClass: Class[_ <: InputFormat[K, V]],
    keyClass: Class[K],
    valueClass: Class[V],
    minPartitions: Int = defaultMinPartitions
   ): RDD[(K, V)] = withUserContext {
    // SparkContext methods that delegate to hadoopFile, such as textFile, reach this override and
    // get wrapped as well.
    super.hadoopFile[K, V](path, inputFormatClass, keyClass, valueClass, minPartitions)
  }

  /**
    * Get an RDD for a given Hadoop file with an arbitrary new API InputFormat
    * and extra configuration options to pass to the input format.
    *
    * '''Note:''' Because Hadoop's RecordReader class re-uses the same Writable object for each
    * record, directly caching the returned RDD will create many references to the same object.
    * If you plan to directly cache Hadoop writable objects, you should first copy them using
    * a `map` function.
    */
  override def newAPIHadoopFile[K, V, F <: new_inputformat.InputFormat[K, V]](
   path: String,
   fClass: Class[F],
   kClass: Class[K],
   vClass: Class[V],
   conf: Configuration = hadoopConfiguration): RDD[(K, V)] = withUserContext {
    // Defaults to the context's shared hadoopConfiguration when no conf is given.
    super.newAPIHadoopFile[K, V, F](path, fClass, kClass, vClass, conf)
  }

  /**
    * Get an RDD for a given Hadoop file with an arbitrary new API InputFormat
    * and extra configuration options to pass to the input format.
    *
    * '''Note:''' Because Hadoop's RecordReader class re-uses the same Writable object for each
    * record, directly caching the returned RDD will create many references to the same object.
    * If you plan to directly cache Hadoop writable objects, you should first copy them using
    * a `map` function.
    * */
  override def newAPIHadoopRDD[K, V, F <: new_inputformat.InputFormat[K, V]](
    conf: Configuration = hadoopConfiguration,
    fClass: Class[F],
    kClass: Class[K],
    vClass: Class[V]): RDD[(K, V)] = withUserContext {
     // Same wrapping as newAPIHadoopFile. Credentials are taken from this thread's UserInfo at
     // call time.
     super.newAPIHadoopRDD[K, V, F](conf, fClass, kClass, vClass)
  }

  /**
    * Distribute a local Scala collection to form an RDD, with one or more
    * location preferences (hostnames of Spark nodes) for each object.
    * Create a new partition for each collection item. */
  override def makeRDD[T: ClassTag](seq: Seq[(T, Seq[String])]): RDD[T]  = withUserContext {
    // One partition per element, with location preferences kept. The result is wrapped like every
    // other RDD here.
    super.makeRDD[T](seq)
  }

  /**
    * Loads a binary file into an RDD of fixed-length records.
    *
    * @param path The local or distributed file system URI to read from.
    * @param recordLength The length at which to split the records
    * @param inputPartitions Input file partitions to read data from
    * @param conf Configuration for setting up the dataset.
    * @return An RDD of data with values, represented as byte arrays
    */
  def unevenBinaryRecords(
   path: String,
   recordLength: Int,
   inputPartitions: Array[FilePartition],
   conf: Configuration = hadoopConfiguration): RDD[Array[Byte]] = withUserContext {
    // Not a SparkContext override, but wrapped too so uneven binary reads carry the same user
    // credentials.
    UnevenBinRecords(this).unevenBinaryRecords(path, recordLength, inputPartitions, conf)
  }
  // SparkContext methods overrides END
  /////////////////////////////////////////////////

}
