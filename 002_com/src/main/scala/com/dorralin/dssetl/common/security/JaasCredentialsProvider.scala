/*
 * Logs a user in through JAAS, using the login entry named by CommonKerberosUtils.LoginModule in
 * the classpath resource jaas.conf. It answers the name and password callbacks from the given
 * credentials and returns the LoginContext once login succeeds.
 */
package com.dorralin.dssetl.common.security

import com.dorralin.dssetl.common.exceptions.DssServiceBadCredentialsException
import com.sun.security.auth.login.ConfigFile
import javax.security.auth.Subject
import javax.security.auth.callback.{Callback, CallbackHandler, NameCallback, PasswordCallback}
import javax.security.auth.login.LoginContext
import scala.util.{Failure, Success, Try}

object JaasCredentialsProvider {

  def createJaasLoginContext(user: String, password: String): LoginContext = {
    val uri = getClass.getResource("/jaas.conf").toURI
    val jaasConfig = new ConfigFile(uri)
    val loginContext = new LoginContext(
      CommonKerberosUtils.LoginModule,
      new Subject,
      new CallbackHandler {
        override def handle(callbacks: Array[Callback]): Unit = {
          // A callback of any type other than these two matches no case and throws a MatchError.
          callbacks.foreach {
            case nameCallback: NameCallback => nameCallback.setName(user)
            case passwordCallback: PasswordCallback =>
              passwordCallback.setPassword(password.toCharArray)
          }
        }
      },
      jaasConfig
    )
    // Any login failure becomes DssServiceBadCredentialsException with the failure's message and
    // the user name.
    Try(loginContext.login) match {
      case Success(_) => loginContext
      case Failure(ex) => throw DssServiceBadCredentialsException(ex.getMessage, user)
    }
  }
}
