/*
 * Maps a JDBC driver class name to the DBConnection subclass that handles it, and in a parallel
 * switch to the static method that builds that class's connection properties, so a caller can
 * either open a connection or only obtain the properties it would use. Driver names are resolved
 * through DriverNames.fromString, and any unrecognised name falls through to the generic
 * SqlConnection path. Optional key bytes reach only the Snowflake branches; every other driver
 * ignores them.
 */
package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ConnectionFactory {

  /**
   * Same as getConnectionWithKeyBytes with no key bytes.
   */
  public static DBConnection getConnection(
      String url, Map<String, String> connectionParameters, String driver) throws SQLException {
    return getConnectionWithKeyBytes(url, connectionParameters, driver, null);
  }

  public static DBConnection getConnectionWithKeyBytes(
      String url, Map<String, String> connectionParameters, String driver, byte[] keyBytes)
      throws SQLException {
    // An unknown or null driver name becomes OTHER and so reaches the default branch.
    DriverNames driverName = DriverNames.fromString(driver);
    switch (driverName) {
      case KDB:
        return new KdbConnection(url, connectionParameters);
      case MYSQL:
        return new MySqlConnection(url, connectionParameters);
      case HIVE:
        return new HiveConnection(url, connectionParameters);
      case SNOWFLAKE:
        return new SnowflakeConnection(url, connectionParameters, keyBytes);
      case TREASUREDATA:
        return new TreasureDataConnection(url, connectionParameters);
      case ORACLE:
        return new OracleConnection(url, connectionParameters);
      case ATHENA:
        return new AthenaConnection(url, connectionParameters);
      case REDSHIFT:
        return new RedshiftConnection(url, connectionParameters);
      case BIGQUERY:
      // Both BigQuery driver class names share one connection class.
      case BIGQUERY2:
        return new BigQueryConnection(url, connectionParameters);
      case TRINO:
      case PRESTO:
        // The custom autocommit setting is read from the URL first and then removed from it using
        // the parsed value, so the URL handed to the driver no longer carries it; the value
        // reaches the constructor as a separate argument.
        String autocommitParameter = PrestoConnection.parseCustomAutoCommitProperty(url);
        String preparedUrl =
            PrestoConnection.removeCustomJDBCPropertyFromConnectionURL(url, autocommitParameter);
        return new PrestoConnection(preparedUrl, connectionParameters, autocommitParameter);
      case DATABRICKS:
      case DATABRICKS_SPARK:
        return new DatabricksConnection(url, connectionParameters);
      default:
        // Covers OTHER, so an unrecognised driver still gets a plain SqlConnection.
        return new SqlConnection(url, connectionParameters);
    }
  }

  public static Properties getConnectionProperties(
      String url, Map<String, String> connectionParameters, String driver) throws SQLException {
    return getConnectionPropertiesWithKeyBytes(url, connectionParameters, driver, null);
  }

  /**
   * Mirrors the case list of getConnectionWithKeyBytes but returns properties without opening a
   * connection.
   */
  public static Properties getConnectionPropertiesWithKeyBytes(
      String url, Map<String, String> connectionParameters, String driver, byte[] keyBytes)
      throws SQLException {
    DriverNames driverName = DriverNames.fromString(driver);
    switch (driverName) {
      case KDB:
        return KdbConnection.getConnectionProperties(url, connectionParameters);
      case MYSQL:
        return MySqlConnection.getConnectionProperties(url, connectionParameters);
      case HIVE:
        return HiveConnection.getConnectionProperties(url, connectionParameters);
      case SNOWFLAKE:
        // If we have key bytes, pass them along to create Snowflake specific properties
        if (keyBytes != null) {
          return SnowflakeConnection.getConnectionPropertiesWithKeyBytes(
              url, connectionParameters, keyBytes);
        }
        return SnowflakeConnection.getConnectionProperties(url, connectionParameters);
      case BIGQUERY:
      case BIGQUERY2:
        return BigQueryConnection.getConnectionProperties(url, connectionParameters);
      case TREASUREDATA:
        return TreasureDataConnection.getConnectionProperties(url, connectionParameters);
      case ORACLE:
        return OracleConnection.getConnectionProperties(url, connectionParameters);
      case ATHENA:
        // AthenaConnection declares no getConnectionProperties of its own, so this resolves to the
        // static method it inherits.
        return AthenaConnection.getConnectionProperties(url, connectionParameters);
      case REDSHIFT:
        return RedshiftConnection.getConnectionProperties(url, connectionParameters);
      case TRINO:
      case PRESTO:
        return PrestoConnection.getConnectionProperties(url, connectionParameters);
      case DATABRICKS:
      case DATABRICKS_SPARK:
        return DatabricksConnection.getConnectionProperties(url, connectionParameters);
      default:
        return SqlConnection.getConnectionProperties(url, connectionParameters);
    }
  }

  /**
   * Wraps a username and password as basic credentials; a null username or password is stored in
   * the map as a null value.
   */
  public static Properties getConnectionProperties(
      String url, String username, String password, String driver) throws SQLException {
    Map<String, String> connectionParams = new HashMap<>();
    connectionParams.put("credential_type", DBConnection.CredentialTypes.BASIC.toString());
    connectionParams.put("username", username);
    connectionParams.put("password", password);
    return getConnectionProperties(url, connectionParams, driver);
  }

  /**
   * Each constant carries the driver class name that fromString compares against; BigQuery and
   * Databricks each have two such names.
   */
  public enum DriverNames {
    KDB("jdbc"),
    MYSQL("com.mysql.jdbc.Driver"),
    HIVE("org.apache.hive.jdbc.HiveDriver"),
    SNOWFLAKE("net.snowflake.client.jdbc.SnowflakeDriver"),
    BIGQUERY("com.simba.googlebigquery.jdbc42.Driver"),
    BIGQUERY2("com.simba.googlebigquery.jdbc.Driver"),
    TREASUREDATA("com.treasuredata.jdbc.TreasureDataDriver"),
    ORACLE("oracle.jdbc.driver.OracleDriver"),
    PRESTO("com.facebook.presto.jdbc.PrestoDriver"),
    TRINO("io.trino.jdbc.TrinoDriver"),
    ATHENA("com.simba.athena.jdbc.Driver"),
    REDSHIFT("com.amazon.redshift.jdbc.Driver"),
    DATABRICKS("com.databricks.client.jdbc.Driver"),
    DATABRICKS_SPARK("com.simba.spark.jdbc.Driver"),
    OTHER("");

    private String driverName;

    DriverNames(String driverName) {
      this.driverName = driverName;
    }

    @Override
    public String toString() {
      return driverName;
    }

    /**
     * Exact, case-sensitive comparison; the first constant whose name equals the argument wins,
     * and no match, including null, yields OTHER.
     */
    public static DriverNames fromString(String driverName) {
      return Arrays.stream(DriverNames.values())
          .filter(n -> n.toString().equals(driverName))
          .findFirst()
          .orElse(DriverNames.OTHER);
    }
  }
}
