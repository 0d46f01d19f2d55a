/*
 * Builds Hadoop identities for Kerberos-secured work done as another user: a keytab login wrapped
 * as a proxy user with freshly fetched filesystem delegation tokens, a proxy user rebuilt from a
 * base64 token string, or a JAAS password login. tokensToString and createProxyUserWithTokens form
 * one round trip that carries tokens as text. Password failures are rethrown as the library's own
 * exceptions.
 */
package com.dorralin.dssetl.lib.security

import java.io._
import javax.xml.bind.DatatypeConverter

import com.dorralin.dssetl.lib.exceptions.security.{DssGraphBadCredentialsException, DssGraphPasswordDecryptionException}
import org.apache.hadoop.fs.FileSystem
import org.apache.hadoop.security.{Credentials, UserGroupInformation}
import org.apache.spark.{SparkConf, SparkContext}

import com.dorralin.dssetl.common.security.{CommonKerberosUtils, JaasCredentialsProvider}

import scala.util.{Failure, Success, Try}

object KerberosUtils extends CommonKerberosUtils {
  private def decryptSecret(password: String): String = {
    super.decryptPassword(password)
  }

  /**
   * The keytab from spark.kerberos.keytab is used only if that file exists, and then
   * spark.kerberos.principal must be set or SparkConf.get throws; otherwise the inherited
   * getPrincipal and getKeytab are used.
   */
  def getPrincipalAndKeytab(conf: SparkConf): (String, String) = {
    val keytab = new File(conf.get("spark.kerberos.keytab", ""))
    if (keytab.exists()) {
      (conf.get("spark.kerberos.principal"), keytab.getAbsolutePath)
    }
    else {
      (getPrincipal, getKeytab)
    }
  }

  private def addDelegationTokens(sc: SparkContext, principal: String, creds: Credentials) {
    FileSystem.get(sc.hadoopConfiguration).addDelegationTokens(principal, creds)
  }

  def tokensToString(ugi: UserGroupInformation): String = {
    val byteStream = new ByteArrayOutputStream()
    val dataStream = new DataOutputStream(byteStream)
    // Writes all tokens and secrets of the user's credentials; createProxyUserWithTokens reads
    // this same format back after base64 decoding.
    ugi.getCredentials.writeTokenStorageToStream(dataStream)
    DatatypeConverter.printBase64Binary(byteStream.toByteArray)
  }

  def createProxyUserFromKeytab(sc: SparkContext, proxyUser: String): UserGroupInformation = {
    val (principal, keytab) = getPrincipalAndKeytab(sc.getConf)
    // 1. log in as superuser
    val proxyUgi = UserGroupInformation.createProxyUser(proxyUser, UserGroupInformation.loginUserFromKeytabAndReturnUGI(principal, keytab))
    // 2. add delegation tokens
    doAs(proxyUgi, {
      val creds = proxyUgi.getCredentials
      addDelegationTokens(sc, principal, creds)
      proxyUgi.addCredentials(creds)
      proxyUgi
    })
  }

  def createProxyUserWithTokens(realUgi: UserGroupInformation, proxyUser: String, tokens: String): UserGroupInformation = {
    // log in as trusted superuser
    val ugi = UserGroupInformation.createProxyUser(proxyUser, realUgi)
    val creds = ugi.getCredentials
    // Expects the base64 text made by tokensToString.
    val bytes = DatatypeConverter.parseBase64Binary(tokens)
    creds.readTokenStorageStream(new DataInputStream(new ByteArrayInputStream(bytes)))
    ugi.addCredentials(creds)
    ugi
  }

  override def decryptPassword(password: String): String = {
    // Any non-fatal decryption error becomes DssGraphPasswordDecryptionException, keeping only the
    // message.
    val decrypted = Try(decryptSecret(password))
    decrypted match {
      case Success(v) => v
      case Failure(e) => throw new DssGraphPasswordDecryptionException(e.getMessage)
    }
  }

  def createUserFromPassword(user: String, password: String): UserGroupInformation = {
    // Decryption runs outside the Try, so a bad encrypted password raises the decryption
    // exception, while a failed JAAS login raises DssGraphBadCredentialsException naming the user.
    val pwd = decryptPassword(password)
    Try(JaasCredentialsProvider.createJaasLoginContext(user, pwd)) match {
      case Success(ctx) => UserGroupInformation.getUGIFromSubject(ctx.getSubject())
      case Failure(e) => throw new DssGraphBadCredentialsException(e.getMessage, user)
    }
  }
}
