/*
 * Checks that CredentialsUtils turns a user and encrypted password, or a credentials map, into a
 * plain map of decrypted fields, and that getCredentialType maps that map's credential_type to a
 * CredentialTypes value. A second test checks that the BigQuery connector can build an
 * access-token provider from a class name and a config string, then read a token from it.
 */
package com.dorralin.dssetl.lib.utils

import com.dorralin.drjdbc.connection.DBConnection.CredentialTypes
import com.dorralin.dssetl.common.utils.crypto.Encryption
import com.dorralin.dssetl.lib.exceptions.security.DssGraphCredentialsParseException
import com.google.cloud.bigquery.connector.common.{AccessTokenProvider, AccessTokenProviderCredentials, BigQueryUtil}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class CredentialsUtilsTest {
  import CredentialsUtils._

  @Test
  def eachCredentialKindGivesItsDecryptedFields(): Unit = {
    // With a null map, the user and the encrypted password become a three-field basic map with the
    // password decrypted.
    val basic = getCredentialsData("ana", Encryption.encrypt("pw"), null)
    assertEquals(Map("credential_type" -> "basic", "username" -> "ana", "password" -> "pw"), basic)
    assertEquals(CredentialTypes.BASIC, getCredentialType(basic))
    // A blank user with an empty map yields an empty result, not a basic map.
    assertTrue(getCredentialsData(" ", Encryption.encrypt("pw"), new java.util.HashMap[String, String]).isEmpty)

    // A map wins over the user and password; only the secret fields in it are decrypted.
    val keyPair = getCredentialsData("ana", Encryption.encrypt("pw"), Map("credential_type" -> "snowflake_key_pair_user_account",
      "username" -> "svc", "unencrypted_private_key_str" -> Encryption.encrypt("KEY")).asJava)
    assertEquals(Map("credential_type" -> "snowflake_key_pair_user_account", "username" -> "svc",
      "unencrypted_private_key_str" -> "KEY"), keyPair)
    // The type string differs from the enum name, so getCredentialType maps the string rather than
    // matching the name.
    assertEquals(CredentialTypes.SNOWFLAKE_KEY_PAIR_AUTH, getCredentialType(keyPair))
    // The token is passed without encryption and comes back unchanged, with a null user and
    // password.
    val oauth = getCredentialsData(null, null, Map("credential_type" -> "snowflake_oauth_user_account", "token" -> "t0k").asJava)
    assertEquals(("t0k", CredentialTypes.SNOWFLAKE_OAUTH), (oauth("token"), getCredentialType(oauth)))
    val gcp = getCredentialsData("", "", Map("credential_type" -> "gcp", "gcp_key" -> Encryption.encrypt("{\"k\":1}")).asJava)
    assertEquals(("{\"k\":1}", CredentialTypes.GCP), (gcp("gcp_key"), getCredentialType(gcp)))

    // A field left empty stays null; a field that is not there fails; no type reads as OTHER.
    val noPassword = getCredentialsData(null, null, Map("credential_type" -> "basic", "username" -> "u", "password" -> null).asJava)
    assertNull(noPassword("password"))
    // Reading a key the result lacks raises the library's parse exception, so the returned map is
    // not a plain Scala map.
    assertThrows(classOf[DssGraphCredentialsParseException], () => gcp("oauth_access_token"))
    assertEquals(CredentialTypes.OTHER, getCredentialType(getCredentialsData(null, null, Map("token" -> "t").asJava)))
  }

  @Test
  def connectorTakesTheOAuthTokenFromTheProvider(): Unit = {
    // The connector builds the provider from the gcpAccessTokenProvider/gcpAccessTokenProviderConfig
    // options that the bigquery node sets for an OAuth token.
    val provider = BigQueryUtil.createVerifiedInstance("com.dorralin.dssetl.lib.utils.OAuthUserAccessTokenProvider",
      classOf[AccessTokenProvider], "ya29.token")
    // The token value is the config string given to createVerifiedInstance, and the null expiry
    // means the token carries no expiration time.
    val token = new AccessTokenProviderCredentials(provider).refreshAccessToken()
    assertEquals("ya29.token", token.getTokenValue)
    assertNull(token.getExpirationTime)
  }
}
