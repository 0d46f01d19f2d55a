/*
 * Supplies the generic SQL behaviour that the other connections extend. Count and full-table
 * queries are built as plain SQL and sent through doQuery, which sets the fetch size and row
 * limit. Table and column lookups go to the driver's metadata, and updates run on a fresh
 * statement. Identifiers are quoted with double quotes.
 */
package com.dorralin.drjdbc.connection;

import static java.lang.String.format;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

public class SqlConnection extends DBConnection {
  public SqlConnection(String url, Map<String, String> credentials) throws SQLException {
    super(url, credentials);
  }

  public SqlConnection(String jdbcUrl, Properties properties) throws SQLException {
    super(jdbcUrl, properties);
  }

  @Override
  public ResultSet getCount(String table) throws SQLException {
    // COUNT(*) returns one row, so the fetch size and max rows are both 1.
    return doQuery(format("SELECT COUNT(*) FROM %s", table), 1, 1);
  }

  @Override
  public ResultSet getTableData(String table, int fetchSize, int maxRows) throws SQLException {
    // The table name is inserted into the query text unchanged.
    return doQuery(format("SELECT * FROM %s", table), fetchSize, maxRows);
  }

  @Override
  public ResultSet getTables(
      String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    return getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
  }

  @Override
  public ResultSet getColumns(
      String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    return getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
  }

  @Override
  public ResultSet doQuery(String sql, int fetchSize, int maxRows) throws SQLException {
    Statement statement = createStatement(fetchSize);
    // A maxRows of -1 leaves the driver's row limit unset; any other value, including 0, is
    // applied.
    if (maxRows != -1) {
      statement.setMaxRows(maxRows);
    }
    return executeQuery(statement, sql);
  }

  @Override
  public int doUpdate(String sql) throws SQLException {
    final Statement statement = createStatement();
    return executeUpdate(statement, sql);
  }

  @Override
  public String getIdentQuote() {
    return "\"";
  }
}
