/*
 * Adds loadAsUser to DataFrameReader through an implicit conversion: each load passes the
 * UserInfo's user, password and tokens as reader options, with null for absent values, and runs
 * inside UserInfo.doAs.
 */
package com.dorralin.dssetl.lib.security

import org.apache.spark.sql.{DataFrame, DataFrameReader}

class UserDataFrameReader(reader: DataFrameReader) {
  private def withKerberosOptions(info: UserInfo): DataFrameReader = {
    // All three keys are always set, which UserFileFormat relies on when it reads them without
    // defaults.
    reader
      .option("kerberosUser", info.user.orNull)
      .option("kerberosPassword", info.password.orNull)
      .option("kerberosUserTokens", info.tokens.orNull)
  }

  def loadAsUser(info: UserInfo): DataFrame = info.doAs(withKerberosOptions(info).load())

  def loadAsUser(info: UserInfo, path: String): DataFrame = info.doAs(withKerberosOptions(info).load(path))

  def loadAsUser(info: UserInfo, paths: String*): DataFrame = info.doAs(withKerberosOptions(info).load(paths: _*))
}

object UserDataFrameReader {
  implicit def decorateDataFrameReader(reader: DataFrameReader): UserDataFrameReader = {
    new UserDataFrameReader(reader)
  }
}
