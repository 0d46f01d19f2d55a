/*
 * Adapts the connection to kdb+ by sending q expressions instead of SQL. Count, table-data and
 * pattern-filtered table lookups build q text and pass it to doQuery. doQuery adds the "q)" prefix
 * when it is missing and applies the fetch size and row limit. Unfiltered table lookups and column
 * lookups go to the driver's metadata, and getSqlType maps kdb+ type numbers onto java.sql.Types
 * codes.
 */
package com.dorralin.drjdbc.connection;

import static java.lang.String.format;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

public class KdbConnection extends DBConnection {

  public KdbConnection(String jdbcUrl, Map<String, String> credentials) throws SQLException {
    super(jdbcUrl, credentials);
  }

  @Override
  public ResultSet getCount(String tableName) throws SQLException {
    // Wraps the count in a one-row table, so a fetch size and max rows of 1 cover the whole
    // result.
    return doQuery(format("q)([] enlist count %s)", tableName), 1, 1);
  }

  @Override
  public ResultSet getTableData(String tableName, int fetchSize, int maxRows) throws SQLException {
    return doQuery(format("q)select from %s", tableName), fetchSize, maxRows);
  }

  @Override
  public ResultSet getTables(
      String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    // A null types array defaults to TABLE_TYPES for both branches.
    if (types == null) {
      types = TABLE_TYPES;
    }
    if (tableNamePattern == null) {
      return getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
    } else {
      // Joins the types as q symbols with no separator; for example {"TABLE","VIEW"} becomes
      // `TABLE`VIEW.
      String tabs =
          Arrays.stream(types).map(t -> "`" + t).collect(Collectors.joining(""));
      // For each type, x=`VIEW picks `b from `a`b, and any other type picks `a, for the system
      // call. Names are filtered with like and the results razed together; a maxRows of -1 leaves
      // the row limit unset.
      return doQuery(
          format(
              "raze{select from ([]TABLE_CAT:`;TABLE_SCHEM:`;TABLE_NAME:system string`a`b"
                  + " x=`VIEW;TABLE_TYPE:x) where (TABLE_NAME like \"%s\")}each %s",
              escapeQString(tableNamePattern), tabs),
          0,
          -1);
    }
  }

  /**
   * Backslashes are escaped first, so the backslashes added for quotes and line breaks are not
   * doubled again.
   */
  private static String escapeQString(String value) {
    return value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r");
  }

  @Override
  public String getCatalog() throws SQLException {
    return null;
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
    // A maxRows of -1 means no limit, so setMaxRows is skipped.
    if (maxRows != -1) {
      statement.setMaxRows(maxRows);
    }
    // The prefix is added only when missing, so text that already starts with q) passes through
    // unchanged.
    if (!sql.startsWith("q)")) {
      sql = "q)" + sql;
    }
    return executeQuery(statement, sql);
  }

  @Override
  public int doUpdate(String sql) throws SQLException {
    final Statement statement = createStatement();
    return executeUpdate(statement, sql);
  }

  @Override
  public int getSqlType(int currentSqlType, String typeName) {
    // Maps kdb+ type numbers to JDBC types
    switch (typeName) {
      case "1":
        // boolean
        return Types.BOOLEAN;
      case "4":
        // byte
        return Types.BINARY;
      case "5":
        // short
        return Types.SMALLINT;
      case "6":
        // int
        return Types.INTEGER;
      case "7":
        // long
        return Types.BIGINT;
      case "8":
        // real
        return Types.REAL;
      case "9":
        // float
        return Types.DOUBLE;
      case "10":
        // char
        return Types.CHAR;
      case "11":
        // string
        return Types.VARCHAR;
      case "12":
        // timestamp
        return Types.TIMESTAMP;
      case "14":
        // date
        return Types.DATE;
      case "19":
        // time
        return Types.TIME;
      // Any other type number keeps the caller's current JDBC type.
      default:
        return currentSqlType;
    }
  }

  @Override
  public String getIdentQuote() {
    return "";
  }
}
