/*
 * Builds a credentials map from either a supplied Java map or a username and password, decrypting
 * known secret fields along the way. A non-null, non-empty map wins. Otherwise basicToCredentials
 * is used, and if that yields nothing the result is empty. The returned map throws
 * DssGraphCredentialsParseException when a missing key is read with apply.
 */
package com.dorralin.dssetl.lib.utils

import java.util
import com.dorralin.dssetl.common.utils.crypto.Encryption
import com.dorralin.drjdbc.connection.DBConnection.CredentialTypes
import com.dorralin.dssetl.lib.exceptions.security.DssGraphCredentialsParseException
import scala.collection.JavaConverters._

object CredentialsUtils {
  private def decrypt(encrypted: String): String = {
    Option(encrypted).map(Encryption.decrypt).orNull // Option.map returns None (not null) from null input
  }

  private def decryptCredentials(credentials: Map[String, String]) = {
    val decryptedFields = Set(
      "password", "aws_access_key_id", "aws_secret_access_key", "aws_session_token",
      "unencrypted_private_key_str", "gcp_key", "databricks_access_token")

    // Keys outside the set pass through unchanged, and a null secret value stays null.
    credentials.map{ case (k, v) =>
      if (!decryptedFields.contains(k)) (k,v)
      else (k, decrypt(v))
    }
  }

  private def basicToCredentials(username: String, password: String): Map[String, String] = {
    // Both values must be non-null and not blank, or no basic credentials are produced.
    if (Option(username).exists(_.trim.nonEmpty) && Option(password).exists(_.trim.nonEmpty)) {
      Map("credential_type" -> CredentialTypes.BASIC.toString, "username" -> username, "password" -> password)
    } else {
      Map.empty
    }
  }

  def getCredentialsData(username: String, password: String, credentials: util.Map[String, String]): Map[String, String] = {
    val fromMap = Option(credentials)
      .filter(!_.isEmpty)
      .map(_.asScala.toMap)

    // "password" is in the decrypted set, so a password built from basic credentials is decrypted
    // too.
    decryptCredentials(fromMap.getOrElse(basicToCredentials(username, password)))
      .withDefault{ k => throw new DssGraphCredentialsParseException(s"Missing required field: $k") }
  }

  /**
   * getOrElse bypasses the throwing default, so a map without "credential_type" yields OTHER.
   */
  def getCredentialType(credentials: Map[String, String]): CredentialTypes = {
    CredentialTypes.fromString(credentials.getOrElse("credential_type", CredentialTypes.OTHER.toString))
  }

}
