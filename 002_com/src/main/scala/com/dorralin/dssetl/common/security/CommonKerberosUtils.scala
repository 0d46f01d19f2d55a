/*
 * Supplies Kerberos settings and helpers: named constants for configuration keys and environment
 * variables, lookups that throw DssMissingEnvVariableException when a variable is absent, password
 * decryption, and running code under a Hadoop user identity. The companion object lets callers use
 * these without mixing in the trait.
 */
package com.dorralin.dssetl.common.security

import java.security.PrivilegedAction

import com.dorralin.dssetl.common.exceptions.{DssMissingEnvVariableException, DssServicePasswordDecryptionException}
import com.dorralin.dssetl.common.utils.crypto.Encryption
import org.apache.hadoop.security.UserGroupInformation
import scala.util.{Failure, Success, Try}

trait CommonKerberosUtils {
  val HadoopAuthProperty = "hadoop.security.authentication"
  val KerberosValue = "kerberos"
  val RenewalThreshold = "_DORRALIN_RENEWAL_THRESHOLD"
  val PrincipalVariable = "_DORRALIN_KERBEROS_PRINCIPAL"
  val KeytabVariable = "_DORRALIN_KEYTAB_FILE"
  val LoginModule = "dssetl-kerberos"

  def getEnvVariableDefault(name: String, default: String): String = {
    sys.env.getOrElse(name, default)
  }

  def getEnvVariable(name: String): String = sys
    .env
    .getOrElse(name, throw DssMissingEnvVariableException(s"Can't find the $name variable", name))

  /**
   * Any failure of Encryption.decrypt becomes DssServicePasswordDecryptionException carrying only
   * the original message, so the cause itself is not attached.
   */
  def decryptPassword(password: String): String = Try(Encryption.decrypt(password)) match {
      case Success(value) => value
      case Failure(ex) => throw DssServicePasswordDecryptionException(ex.getMessage)
    }

  def getPrincipal: String = getEnvVariable(PrincipalVariable)

  def getKeytab: String = getEnvVariable(KeytabVariable)

  /**
   * f is by-name, so it is evaluated inside run() under ugi rather than before the call; a
   * PrivilegedActionException is unwrapped and its cause rethrown.
   */
  def doAs[T](ugi: UserGroupInformation, f: => T): T = {
    try {
      ugi.doAs(new PrivilegedAction[T] {
        override def run(): T = f
      })
    } catch {
      case sec: java.security.PrivilegedActionException =>
        throw sec.getCause
    }
  }
}

object CommonKerberosUtils extends CommonKerberosUtils
