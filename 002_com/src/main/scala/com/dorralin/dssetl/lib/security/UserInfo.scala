/*
 * Holds an optional Hadoop identity and password, derives the user name and serialized tokens from
 * the identity, and doAs runs code under it only when one is present.
 */
package com.dorralin.dssetl.lib.security

import org.apache.hadoop.security.UserGroupInformation

class UserInfo(ugiOption: Option[UserGroupInformation], passwordOption: Option[String] = None) {
  val ugi: Option[UserGroupInformation] = ugiOption

  val password: Option[String] = passwordOption
  val user: Option[String] = ugiOption.map(_.getUserName)
  val tokens: Option[String] = ugiOption.map(KerberosUtils.tokensToString)

  def doAs[T](f: => T): T = ugi.map(KerberosUtils.doAs(_, f)).getOrElse(f)
}
