/*
 * Builds Snowflake connection properties from a credential map and adds Snowflake-specific table
 * lookups and query-id capture. Both Map constructors go through
 * getConnectionPropertiesWithKeyBytes. It switches on credential_type, using BASIC when that key
 * is absent, to fill in basic, OAuth or key-pair settings, then adds an application name to the
 * result. Key-pair mode needs PKCS#8 key bytes, which it decodes into a PrivateKey. After a query,
 * setLastQueryId reads the driver's query id from the current result set by reflection.
 */
package com.dorralin.drjdbc.connection;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class SnowflakeConnection extends SqlConnection {
  public SnowflakeConnection(String jdbcUrl, Map<String, String> credentials) throws SQLException {
    // Without key bytes only basic and OAuth credentials can succeed; key-pair mode throws.
    this(jdbcUrl, credentials, null);
  }


  public SnowflakeConnection(String jdbcUrl, Map<String, String> credentials, byte[] keyBytes)
          throws SQLException {
    super(jdbcUrl, getConnectionPropertiesWithKeyBytes(jdbcUrl, credentials, keyBytes));
  }

  @Override
  public boolean verifyAutoCommit() {
    // Reports false without checking the connection.
    return false;
  }

  public static Properties getConnectionProperties(
          String jdbcUrl, Map<String, String> credentials) throws SQLException {
    return getConnectionPropertiesWithKeyBytes(jdbcUrl, credentials, null);
  }

  // Key-pair authentication passes the key as a 'java.security.PrivateKey' object
  public static Properties getConnectionPropertiesWithKeyBytes(
          String jdbcUrl, Map<String, String> credentials, byte[] privateKeyBytes) throws SQLException
  {
    Properties properties = new Properties();
    // Set before the switch, so every credential type carries it.
    properties.setProperty("ABORT_DETACHED_QUERY", "TRUE");
    CredentialTypes credentialType = CredentialTypes.fromString(
        credentials.getOrDefault("credential_type", CredentialTypes.BASIC.toString()));
    switch (credentialType) {
      case BASIC:
        Optional.ofNullable(credentials.get("username")).ifPresent(
            username -> properties.setProperty("user", username)
        );
        Optional.ofNullable(credentials.get("password")).ifPresent(
            password -> properties.setProperty("password", password)
        );
        // The authenticator is set only when a non-empty user was given; a blank or missing
        // username leaves it unset.
        if (properties.containsKey("user") && !properties.getProperty("user").isEmpty()) {
          properties.setProperty("authenticator", "snowflake");
        }
        break;
      case SNOWFLAKE_OAUTH:
        Optional.ofNullable(credentials.get("token"))
            .ifPresent(token -> properties.setProperty("token", token));
        // The oauth authenticator is set even when no token was supplied.
        properties.setProperty("authenticator", "oauth");
        break;
      case SNOWFLAKE_KEY_PAIR_AUTH:
        // Checked before decoding, so a missing key gives a clear SQLException instead of a
        // decoding failure.
        if (privateKeyBytes == null) {
          throw new SQLException("Private key bytes cannot be null for Snowflake key-pair authentication.");
        }
        PrivateKey privateKey = null;
        try {
          privateKey = getPrivateKey(privateKeyBytes);
        } catch (NoSuchAlgorithmException e) {
          throw new SQLException("Key factory does not have the required algorithm" + e.getMessage());
        } catch (InvalidKeySpecException e) {
          throw new SQLException("The given key spec is inappropriate to produce a private key. " + e.getMessage());
        }
        // Properties.setProperty accepts only strings, so put is needed for a key object.
        properties.put("privateKey", privateKey);
        Optional.ofNullable(credentials.get("username")).ifPresent(
            u -> properties.setProperty("user", u)
        );
        break;
      // Any other enum value fails here, and the message reports the raw credential_type from the
      // map.
      default:
        throw new SQLException("Invalid credential type: "
                                   + credentials.get(("credential_type")));
    }
    properties.setProperty("application", "DORRALIN");
    return properties;
  }

  @Override
  public ResultSet getTables(
      String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    // Escape '_' so it matches literally in the table name pattern
    if (tableNamePattern != null) {
      // For example my_table becomes my\_table, so it no longer also matches a name like myXtable.
      tableNamePattern = tableNamePattern.replace("_", "\\_");
    }
    return getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
  }

  @Override
  protected void setLastQueryId() {
    ResultSet resultSet = getResultSet();
    try { // getQueryID is looked up reflectively on the driver's result set class
      // getMethod finds only public methods. Any failure, including a null result set, is
      // swallowed, and lastQueryId keeps its previous value.
      Method m = resultSet.getClass().getMethod("getQueryID");
      m.setAccessible(true);
      lastQueryId = (String) m.invoke(resultSet);
    } catch (Exception ignored) {
      ;
    }
  }

  // Decodes PKCS#8-encoded RSA private key bytes
  public static PrivateKey getPrivateKey(byte[] keyBytes) throws NoSuchAlgorithmException,
      InvalidKeySpecException {
    // A new KeyFactory is requested on each call; malformed bytes raise InvalidKeySpecException,
    // which the caller wraps in a SQLException.
    return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
  }

}
