/*
 * Mixin for Spark file formats that wraps the per-file reader functions built by the underlying
 * format, so that each file is read under a Hadoop identity taken from the kerberosUser,
 * kerberosPassword and kerberosUserTokens options that UserDataFrameReader sets. Both reader
 * builders apply the same wrapping, and without a non-null kerberosUser the original reader is
 * returned unchanged.
 */
package com.dorralin.dssetl.lib.security

import org.apache.hadoop.conf.Configuration
import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.execution.datasources.{FileFormat, PartitionedFile}
import org.apache.spark.sql.sources.Filter
import org.apache.spark.sql.types.StructType
import org.apache.hadoop.security.UserGroupInformation

trait UserFileFormat extends FileFormat {
  private def wrapReader(originalReader: PartitionedFile => Iterator[InternalRow], user: String, password: Option[String],
                         tokens: String): PartitionedFile => Iterator[InternalRow] = {
    file: PartitionedFile => {
      // A new identity is built for every file: a password leads to decryption and a JAAS login,
      // and otherwise a proxy user is built over the process login user and given the decoded
      // tokens.
      val ugi = password match {
        case Some(p) => KerberosUtils.createUserFromPassword(user, p)
        case None => KerberosUtils.createProxyUserWithTokens(UserGroupInformation.getLoginUser, user, tokens)
      }
      KerberosUtils.doAs(ugi, originalReader(file))
    }
  }

  abstract override def buildReader(sparkSession: SparkSession, dataSchema: StructType, partitionSchema: StructType,
                                    requiredSchema: StructType, filters: Seq[Filter], options: Map[String, String],
                                    hadoopConf: Configuration): PartitionedFile => Iterator[InternalRow] = {
    val reader = super.buildReader(sparkSession, dataSchema, partitionSchema, requiredSchema, filters, options, hadoopConf)
    // Example: a null kerberosUser becomes None after flatMap, so the plain reader is returned;
    // kerberosUser "svc" with a null kerberosPassword gives None for the password and takes the
    // token branch. The other two keys are read without defaults, so they must be present whenever
    // the user is.
    options.get("kerberosUser")
      .flatMap(Option(_))
      .map(wrapReader(reader, _, Option(options("kerberosPassword")), options("kerberosUserTokens")))
      .getOrElse(reader)
  }

  abstract override def buildReaderWithPartitionValues(sparkSession: SparkSession, dataSchema: StructType,
                                                       partitionSchema: StructType, requiredSchema: StructType,
                                                       filters: Seq[Filter], options: Map[String, String],
                                                       hadoopConf: Configuration): PartitionedFile => Iterator[InternalRow] = {
    val reader = super.buildReaderWithPartitionValues(sparkSession, dataSchema, partitionSchema, requiredSchema, filters, options, hadoopConf)
    options.get("kerberosUser")
      .flatMap(Option(_))
      .map(wrapReader(reader, _, Option(options("kerberosPassword")), options("kerberosUserTokens")))
      .getOrElse(reader)
  }
}
