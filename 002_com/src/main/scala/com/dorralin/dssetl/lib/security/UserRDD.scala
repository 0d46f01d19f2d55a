/*
 * Wraps a parent RDD so that computing each partition, and the functions given to mapPartitions
 * and mapPartitionsWithIndex, run inside a Hadoop doAs for the given user. doAsUser builds the
 * identity on every call: with a password it logs that user in through KerberosUtils, otherwise it
 * makes a proxy of the process login user carrying the tokens. Partitions are the parent's,
 * unchanged.
 */
package com.dorralin.dssetl.lib.security

import org.apache.spark._
import org.apache.spark.rdd.RDD
import org.apache.hadoop.security.UserGroupInformation

import scala.reflect.ClassTag

class UserRDD[T: ClassTag](parent: RDD[T], user: String, password: Option[String] = None, tokens: String) extends RDD[T](parent) {
  override def compute(split: Partition, context: TaskContext): Iterator[T] = {
    UserRDD.doAsUser(user, password, tokens, {
      firstParent[T].compute(split, context)
    })
  }

  protected def getPartitions: Array[Partition] = firstParent[T].partitions

  override def mapPartitions[U: ClassTag](f: (Iterator[T]) => Iterator[U], preservesPartitioning: Boolean): RDD[U] = {
    // The wrapped function runs under doAsUser, the same as compute in the partition computation.
    super.mapPartitions(it => UserRDD.doAsUser(user, password, tokens, { f(it) }), preservesPartitioning)
  }

  override def mapPartitionsWithIndex[U: ClassTag](f: (Int, Iterator[T]) => Iterator[U], preservesPartitioning: Boolean): RDD[U] = {
    super.mapPartitionsWithIndex( (idx, it) => UserRDD.doAsUser(user, password, tokens, { f(idx, it) }), preservesPartitioning)
  }
}

object UserRDD {
  def apply[T: ClassTag](parent: RDD[T], user: String, tokens: String): UserRDD[T] = {
    new UserRDD(parent, user, None, tokens)
  }

  def apply[T: ClassTag](parent: RDD[T], user: String, password: Option[String], tokens: String): UserRDD[T] = {
    new UserRDD(parent, user, password, tokens)
  }

  private def doAsUser[T](user: String, password: Option[String], tokens: String, f: => T): T = {
    // None picks the proxy-with-tokens path; Some(p) logs in with the password and leaves tokens
    // unused.
    val ugi = password.fold({
      val loginUser = UserGroupInformation.getLoginUser
      KerberosUtils.createProxyUserWithTokens(loginUser, user, tokens)
    })(p => KerberosUtils.createUserFromPassword(user, p))

    KerberosUtils.doAs(ugi, f)
  }
}
