/*
 * Connects to BigQuery through SqlConnection after turning the caller's credential map into driver
 * property names. Schema, table and column listings are answered by querying INFORMATION_SCHEMA
 * views through doQuery instead of driver metadata. Each listing first resolves the requested
 * schema case-insensitively with getMatchingSchema, then builds SQL whose literals and identifiers
 * pass through escapeLiteral and escapeIdentifier. When a listing query throws, the error is
 * printed and the same request goes to the JDBC DatabaseMetaData, so callers get a result from one
 * source or the other. Commit does nothing, and verifyAutoCommit and checkKeys both report false.
 */
package com.dorralin.drjdbc.connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class BigQueryConnection extends SqlConnection {

  /**
   * The credential map is converted while the arguments to super are evaluated, so an unsupported
   * credential type fails the constructor with an SQLException before any connection attempt is
   * made.
   */
  public BigQueryConnection(String url, Map<String, String> connectionProperties)
      throws SQLException {
    // copy params from ui to proper bq names
    super(url, BigQueryConnection.getConnectionProperties(url, connectionProperties));
  }

  /**
   * Builds driver properties from the caller's map: basic credentials become user and password,
   * and OAuth credentials become the four OAuth* properties; the url is not read. Keys missing
   * from the map are simply not set, so an oauth map holding only a token yields the single
   * property OAuthAccessToken.
   */
  public static Properties getConnectionProperties(String url, Map<String, String> userParameters)
      throws SQLException {
    Properties authProperties = new Properties();
    // A map without credential_type is treated as basic; a value that matches no enum string
    // becomes OTHER.
    CredentialTypes credentialType =
        DBConnection.CredentialTypes.fromString(
            userParameters.getOrDefault(
                "credential_type", DBConnection.CredentialTypes.BASIC.toString()));
    // Only BASIC and OAUTH are handled; GCP, GOOGLE_OAUTH, both Snowflake types and OTHER all
    // reach the default branch and throw.
    switch (credentialType) {
      case BASIC:
        Optional.ofNullable(userParameters.get("username"))
            .ifPresent(user -> authProperties.setProperty("user", user));
        Optional.ofNullable(userParameters.get("password"))
            .ifPresent(pass -> authProperties.setProperty("password", pass));
        break;
      case OAUTH:
        Optional.ofNullable(userParameters.get("token"))
            .ifPresent(token -> authProperties.setProperty("OAuthAccessToken", token));
        Optional.ofNullable(userParameters.get("refresh_token"))
            .ifPresent(refreshToken -> authProperties.setProperty("OAuthRefreshToken", refreshToken));
        Optional.ofNullable(userParameters.get("client_id"))
            .ifPresent(clientId -> authProperties.setProperty("OAuthClientId", clientId));
        Optional.ofNullable(userParameters.get("client_secret"))
            .ifPresent(clientSecret -> authProperties.setProperty("OAuthClientSecret", clientSecret));
        break;
      default:
        throw new SQLException("Invalid credential type: " + credentialType);
    }

    return authProperties;
  }

  // BigQuery Connection doesn't support commit method.
  @Override
  public void commit() throws SQLException {}

  // Schemas are read from INFORMATION_SCHEMA.SCHEMATA, falling back to JDBC metadata
  @Override
  public ResultSet getSchemas() throws SQLException {
    // The catalog is read before the try so the metadata fallback can reuse it; a failure here is
    // not caught and propagates to the caller.
    String catalog = getCatalog();
    try {
      // Fetches 1000 rows per round trip, with no row limit; every listing query in this class
      // uses the same settings.
      return doQuery(
          "select catalog_name as TABLE_CATALOG, schema_name as TABLE_SCHEM "
              + "from INFORMATION_SCHEMA.SCHEMATA "
              + "ORDER BY TABLE_SCHEM",
          1000,
          -1);
    } catch (SQLException e) {
      // jdbc metadata should work with BigQuery
      e.printStackTrace();
      // The fallback lists every schema in the connection's catalog, since the schema pattern is
      // null.
      return getMetaData().getSchemas(catalog, null);
    }
  }

  // Escapes a value for use inside a single-quoted BigQuery string literal
  private static String escapeLiteral(String value) {
    // Null passes through as null, which String.format then writes into the query as the text
    // null.
    if (value == null) {
      return null;
    }
    // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
    // doubled again: a\b'c becomes a\\b\'c. The LIKE wildcards % and _ are left untouched.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  // Escapes a value for use inside a backtick-quoted BigQuery identifier
  private static String escapeIdentifier(String value) {
    if (value == null) {
      return null;
    }
    // Same order as escapeLiteral, with the backtick as the escaped quote: my`ds becomes my\`ds.
    return value.replace("\\", "\\\\").replace("`", "\\`");
  }

  // Returns the schema whose name matches case-insensitively, if exactly one does
  private String getMatchingSchema(String catalog, String schemaName) {
    // Null means no schema filter, so there is nothing to resolve and the caller keeps its
    // pattern.
    if (schemaName == null) {
      return null;
    }
    try {
      // Both sides are upper-cased, so a request for sales finds a schema named Sales.
      String sql =
          String.format(
              "select schema_name as TABLE_SCHEM from INFORMATION_SCHEMA.SCHEMATA "
                  + "where upper(schema_name) = upper('%s')",
              escapeLiteral(schemaName));
      ResultSet res = doQuery(sql, 1000, -1);
      int numMatches = 0;
      String result = null;
      // Counts every match and keeps the last name seen; if schemas Sales and SALES both match
      // sales, the count is 2 and null is returned, leaving the caller's pattern unchanged.
      while (res.next()) {
        numMatches += 1;
        result = res.getString("TABLE_SCHEM");
      }
      if (numMatches == 1) {
        return result;
      }
    } catch (SQLException e) {
      // we will just resort to using the original schema name in the case of no matching schema
    }
    // Reached on zero matches, several matches or a failed query.
    return null;
  }

  /**
   * Returns false where the DBConnection default is true; checkKeys below does the same.
   */
  @Override
  public boolean verifyAutoCommit() {
    return false;
  }

  @Override
  public ResultSet getTables(
      String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    // A null catalog falls back to the connection's current one, which every query below compares
    // table_catalog against.
    if (catalog == null) {
      catalog = getCatalog();
    }
    // When resolution gives null (no filter, no match or ambiguous), the pattern is used exactly
    // as given.
    String actualSchema = getMatchingSchema(catalog, schemaPattern);
    if (actualSchema != null) {
      schemaPattern = actualSchema;
    }

    try {
      final String sql;
      // One of four queries is chosen by which of the schema and table patterns are non-empty.
      // With a schema, the dataset-scoped INFORMATION_SCHEMA is read, so the schema appears both
      // as a backtick identifier and as a LIKE literal. Without one, the region-us view spans all
      // datasets. Table patterns go through LIKE, and the types argument reaches only the
      // fallback.
      if (schemaPattern != null && !schemaPattern.isEmpty()) {
        if (tableNamePattern != null && !tableNamePattern.isEmpty()) {
          sql =
              String.format(
                  "select table_catalog as table_cat, "
                      + "table_schema as table_schem, "
                      + "table_name, "
                      + "table_type from `%s`.INFORMATION_SCHEMA.TABLES "
                      + "where table_schema like '%s' "
                      + "and table_catalog='%s' "
                      + "and table_name like '%s' ORDER BY table_name, table_schem",
                  escapeIdentifier(schemaPattern),
                  escapeLiteral(schemaPattern),
                  escapeLiteral(catalog),
                  escapeLiteral(tableNamePattern));
        } else {
          sql =
              String.format(
                  "select table_catalog as table_cat, "
                      + "table_schema as table_schem, "
                      + "table_name, "
                      + "table_type from `%s`.INFORMATION_SCHEMA.TABLES "
                      + "where table_schema like '%s' "
                      + "and table_catalog='%s' "
                      + "ORDER BY table_name, table_schem",
                  escapeIdentifier(schemaPattern),
                  escapeLiteral(schemaPattern),
                  escapeLiteral(catalog));
        }
      } else if (tableNamePattern != null && !tableNamePattern.isEmpty()) {
        // No schema but a table pattern: for example orders% lists each table in the catalog whose
        // name starts with orders, whatever its dataset.
        sql =
            String.format(
                "select table_catalog as table_cat, "
                    + "table_schema as table_schem, "
                    + "table_name, "
                    + "table_type from region-us.INFORMATION_SCHEMA.TABLES "
                    + "where table_catalog='%s' "
                    + "and table_name like '%s' ORDER BY table_name, table_schem",
                escapeLiteral(catalog), escapeLiteral(tableNamePattern));
      } else {
        // Neither pattern given: every table in the catalog is listed.
        sql =
            String.format(
                "select table_catalog as table_cat, "
                    + "table_schema as table_schem, "
                    + "table_name, table_type "
                    + "from region-us.INFORMATION_SCHEMA.TABLES "
                    + "where table_catalog='%s' ORDER BY table_name, table_schem",
                escapeLiteral(catalog));
      }
      return doQuery(sql, 1000, -1);
    } catch (SQLException e) {
      // The fallback receives the resolved schema, which may differ in case from the caller's
      // original pattern.
      e.printStackTrace();
      // jdbc metadata should work with BigQuery
      return getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
    }
  }

  @Override
  public boolean checkKeys() {
    return false;
  }

  /**
   * Format string with two placeholders, the dataset identifier and the exact table name, filled
   * in by getColumns. DATA_TYPE maps BigQuery names to java.sql.Types codes by prefix (STRING to
   * VARCHAR 12, INT64 to BIGINT -5, TIMESTAMP and DATETIME both to 93), with -1 for anything
   * unmatched. For a parameterised type such as NUMERIC(10, 2), COLUMN_SIZE takes the first number
   * (10), DECIMAL_DIGITS the second (2), and TYPE_NAME strips the parentheses to NUMERIC.
   * Unparameterised types get fixed sizes and digits or NULL, and BOOL is reported as BOOLEAN.
   */
  private String COLUMN_LOOKUP =
      // Builds a result shaped like DatabaseMetaData.getColumns from INFORMATION_SCHEMA.COLUMNS
      "SELECT "
          + "table_catalog as TABLE_CAT, "
          + "table_schema as TABLE_SCHEM, "
          + "table_name as TABLE_NAME, "
          + "column_name as COLUMN_NAME, "
          + "case "
          + "when(STARTS_WITH(data_type, \"STRING\")) THEN 12\n"
          + "when(STARTS_WITH(data_type, \"BYTES\")) THEN -3 \n"
          + "when(STARTS_WITH(data_type, \"INT\")) THEN -5\n"
          + "when(STARTS_WITH(data_type, \"FLOAT64\")) THEN 8\n"
          + "when(STARTS_WITH(data_type, \"NUMERIC\")) THEN 2\n"
          + "when(STARTS_WITH(data_type, \"BIGNUMERIC\")) THEN 2\n"
          + "when(STARTS_WITH(data_type, \"BOOL\")) THEN 16\n"
          + "when(data_type = \"TIMESTAMP\") THEN 93\n"
          + "when(data_type = \"DATE\") THEN 91\n"
          + "when(data_type = \"TIME\") THEN 92\n"
          + "when(data_type = \"DATETIME\") THEN 93\n"
          + "else -1 "
          + "end as DATA_TYPE, "
          + "case "
          + "when(REGEXP_CONTAINS(data_type, r'.*\\([0-9]*, [0-9]*\\)$')) THEN"
          + " CAST(REGEXP_REPLACE(data_type, r'.*\\(([0-9]*), [0-9]*\\)$', '\\\\1') as INT64)\n"
          + "when(REGEXP_CONTAINS(data_type, r'.*\\([0-9]*\\)$')) THEN CAST(REGEXP_REPLACE(data_type, r'.*\\(([0-9]*)\\)$', '\\\\1') as INT64)\n"
          + "else "
          + "case "
          + "when data_type = 'STRING' THEN 65535\n"
          + "when data_type = 'BYTES' THEN 65535\n"
          + "when data_type = 'INT64' THEN 19\n"
          + "when data_type = 'FLOAT64' THEN 15\n"
          + "when data_type = 'NUMERIC' THEN 38\n"
          + "when data_type = 'BIGNUMERIC' THEN 77\n"
          + "when data_type = 'BOOL' THEN 1\n"
          + "when data_type = 'TIMESTAMP' THEN 26\n"
          + "when data_type = 'DATE' THEN 10\n"
          + "when data_type = 'TIME' THEN 15\n"
          + "when data_type = 'DATETIME' THEN 26\n"
          + "else "
          + "NULL "
          + "end "
          + "end as COLUMN_SIZE, "
          + "case "
          + "when(REGEXP_CONTAINS(data_type, r'.*\\([0-9]*, [0-9]*\\)$')) THEN"
          + " CAST(REGEXP_REPLACE(data_type, r'.*\\([0-9]*, ([0-9]*)\\)$', '\\\\1') as INT64)\n"
          + "else "
          + "case "
          + "when STARTS_WITH(data_type, 'NUMERIC') THEN 9\n"
          + "when STARTS_WITH(data_type, 'BIGNUMERIC') THEN 38\n"
          + "when data_type = 'TIMESTAMP' THEN 6\n"
          + "when data_type = 'TIME' THEN 6\n"
          + "when data_type = 'DATETIME' THEN 6\n"
          + "else "
          + "NULL "
          + "end "
          + "end as DECIMAL_DIGITS, "
          + "case "
          + "when(REGEXP_CONTAINS(data_type, r'^[A-Z0-9]*\\(.*\\)')) THEN"
          + " REGEXP_REPLACE(data_type, r'\\(.*\\)', '')\n"
          + "when(STARTS_WITH(data_type, 'BOOL')) THEN 'BOOLEAN'\n"
          + "else data_type "
          + "end as TYPE_NAME "
          + "FROM `%s`.INFORMATION_SCHEMA.COLUMNS WHERE table_name = '%s' ORDER BY"
          + " ordinal_position";

  @Override
  public ResultSet getColumns(
      String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    // The catalog reaches only the metadata calls; the query itself is scoped by schema and table
    // alone.
    if (catalog == null) {
      catalog = getCatalog();
    }
    // Same case-insensitive schema resolution as getTables.
    String actualSchema = getMatchingSchema(catalog, schemaPattern);
    if (actualSchema != null) {
      schemaPattern = actualSchema;
    }
    // A null table pattern (every table) has no name for the query, so driver metadata lists them.
    if (tableNamePattern == null) {
      return getMetaData().getColumns(catalog, schemaPattern, null, columnNamePattern);
    }
    try {
      // The table name is compared with = rather than LIKE, and columnNamePattern is not applied,
      // so every column of that one table comes back in ordinal order.
      return doQuery(
          String.format(
              COLUMN_LOOKUP, escapeIdentifier(schemaPattern), escapeLiteral(tableNamePattern)),
          1000,
          -1);
    } catch (SQLException e) {
      // The fallback passes the resolved schema together with the caller's own table and column
      // patterns.
      e.printStackTrace();
      // jdbc metadata should work with BigQuery
      return getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }
  }
}
