/*
 * Base class that owns one JDBC Connection plus at most one tracked Statement and ResultSet, and
 * gives subclasses the plumbing for queries, updates and parameter binding. Subclasses run SQL
 * through executeQuery or executeUpdate, which close the previously tracked result set and
 * statement before recording the new ones. prepareStmt does the same for a prepared statement,
 * which setObject, flushRow, addBatch and executeBatch then use. Those four cast the tracked
 * statement to PreparedStatement, so they work only while the statement last recorded is a
 * prepared one. The close method releases result set, statement and connection in that order.
 */
package com.dorralin.drjdbc.connection;

import com.dorralin.drjdbc.Converter;
import com.dorralin.drjdbc.exceptions.ConversionException;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public abstract class DBConnection implements Closeable {

  /**
   * Default answer for getTableTypes; AthenaConnection returns its own list instead.
   */
  protected final String[] TABLE_TYPES = new String[] {"TABLE", "VIEW"};
  protected Connection conn;
  /**
   * The one statement this object keeps open; prepareStmt, executeQuery and executeUpdate each
   * replace it and close the old one.
   */
  private Statement stmt;
  private ResultSet rs;
  /**
   * Only prepareStmt sets this, so after an executeQuery it still holds the last prepared SQL.
   */
  private String stmtSQL;
  /**
   * Stays null unless a subclass fills it in from setLastQueryId.
   */
  protected String lastQueryId;

  /**
   * A missing username or password is passed to DriverManager as an empty string.
   */
  public DBConnection(String url, Map<String, String> connectionParameters) throws SQLException {
    conn =
        DriverManager.getConnection(
            url,
            connectionParameters.getOrDefault("username", ""),
            connectionParameters.getOrDefault("password", ""));
  }

  public DBConnection(String url, Properties info) throws SQLException {
    conn = DriverManager.getConnection(url, info);
  }

  /**
   * Base credential mapping: only basic credentials are accepted, absent keys are left unset, and
   * the url is not read.
   */
  public static Properties getConnectionProperties(
      String url, Map<String, String> userParameters) throws SQLException {
    Properties authProperties = new Properties();
    DBConnection.CredentialTypes credentialType =
        DBConnection.CredentialTypes.fromString(
            userParameters.getOrDefault(
                "credential_type", DBConnection.CredentialTypes.BASIC.toString()));
    switch (credentialType) {
      case BASIC:
        Optional.ofNullable(userParameters.get("username"))
            .ifPresent(user -> authProperties.setProperty("user", user));
        Optional.ofNullable(userParameters.get("password"))
            .ifPresent(pass -> authProperties.setProperty("password", pass));
        break;
      default:
        // Reports the raw credential_type value from the map rather than the enum name.
        throw new SQLException("Invalid credential type: " + userParameters.get("credential_type"));
    }

    return authProperties;
  }

  public String[] getTableTypes() {
    return TABLE_TYPES;
  }

  public abstract ResultSet getCount(String tableName) throws SQLException;

  public abstract ResultSet getTableData(String tableName, int fetchSize, int maxRows)
      throws SQLException;

  public abstract ResultSet getTables(
      String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException;

  public abstract ResultSet getColumns(
      String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException;

  public boolean checkKeys() {
    return true;
  }

  public boolean verifyAutoCommit() {
    return true;
  }

  public ResultSet getSchemas() throws SQLException {
    return getMetaData().getSchemas();
  }

  public abstract String getIdentQuote();

  public abstract ResultSet doQuery(String sql, int fetchSize, int maxRows) throws SQLException;

  public abstract int doUpdate(String update) throws SQLException;

  protected Statement createPreparedStatement(String preparedStmtSQL) throws SQLException {
    return conn.prepareStatement(preparedStmtSQL);
  }

  /**
   * Passing null closes whatever statement is tracked, so no earlier statement stays open; the SQL
   * is kept for getStatementSQL.
   */
  public void prepareStmt(String preparedStmtSQL) throws SQLException {
    closeResultSet();
    closeStatement(null);
    stmt = createPreparedStatement(preparedStmtSQL);
    stmtSQL = preparedStmtSQL;
  }

  public String getLastQueryId() {
    return lastQueryId;
  }

  public ResultSet getResultSet() {
    return rs;
  }

  public String getCatalog() throws SQLException {
    return conn.getCatalog();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return conn.getMetaData();
  }

  /**
   * Identity by default: the type name is ignored and the code is returned unchanged.
   */
  public int getSqlType(int sqlType, String typeName) {
    return sqlType;
  }

  public void setAutoCommit(boolean b) throws SQLException {
    conn.setAutoCommit(b);
  }

  public Statement getPreparedStatement() {
    return stmt;
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    conn.setReadOnly(readOnly);
  }

  public boolean supportsCrossDb() {
    return true;
  }

  /**
   * stmt must be a PreparedStatement or the cast throws ClassCastException. A null value binds as
   * SQL NULL of sqlType for every type, but an empty string becomes NULL only for the numeric,
   * date/time and boolean cases; for VARCHAR or any other unlisted type it is bound as the empty
   * string itself. format is used only by the date/time cases and scale only by NUMERIC and
   * DECIMAL.
   */
  public void setObject(Statement stmt, int parameterIndex, String objectVal, int sqlType, String format, int scale)
      throws SQLException {
    PreparedStatement st = (PreparedStatement) stmt;
    if (objectVal == null) {
      st.setNull(parameterIndex, sqlType);
      return;
    }
    boolean emptyStr = objectVal.length() == 0;
    // Parameters arrive as strings, so convert them to the column type before binding;
    // an empty string binds as NULL
    switch (sqlType) {
      // TINYINT shares the short conversion and setShort with SMALLINT.
      case Types.TINYINT:
      case Types.SMALLINT:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setShort(parameterIndex, Converter.castToShort(objectVal));
        break;

      case Types.INTEGER:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setInt(parameterIndex, Converter.castToInt(objectVal));
        break;

      case Types.BIGINT:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setLong(parameterIndex, Converter.castToLong(objectVal));
        break;


      case Types.REAL:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setFloat(parameterIndex, Converter.castToFloat(objectVal));
        break;

      case Types.FLOAT:
      case Types.DOUBLE:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setDouble(parameterIndex, Converter.castToDouble(objectVal));
        break;

      // scale is handed to the converter to build the BigDecimal.
      case Types.NUMERIC:
      case Types.DECIMAL:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setBigDecimal(parameterIndex, Converter.castToBigDecimal(objectVal, scale));
        break;


      // Dates and times are bound in UTC, the zone Converter parses them in.
      case Types.TIMESTAMP:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setTimestamp(parameterIndex, Converter.castToTimestamp(objectVal, format), Calendar.getInstance(Converter.UTC_TIMEZONE));
        break;

      case Types.DATE:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setDate(parameterIndex, Converter.castToDate(objectVal, format), Calendar.getInstance(Converter.UTC_TIMEZONE));
        break;

      case Types.TIME:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else st.setTime(parameterIndex, Converter.castToTime(objectVal, format), Calendar.getInstance(Converter.UTC_TIMEZONE));
        break;

      case Types.BOOLEAN:
      case Types.BIT:
        if (emptyStr) st.setNull(parameterIndex, sqlType);
        else
          st.setBoolean(parameterIndex, Converter.castToBoolean(objectVal));
        break;

      // Only setString failures are wrapped in ConversionException here; the typed cases let
      // exceptions from the Converter calls and setters propagate as thrown.
      default:
        try {
          st.setString(parameterIndex, objectVal);
        } catch (Throwable t) {
          throw new ConversionException(t.getMessage(), t);
        }
    }
  }

  /**
   * Executes the current parameter set at once, unlike addBatch, which queues it until
   * executeBatch.
   */
  public void flushRow() throws SQLException {
    PreparedStatement st = (PreparedStatement) stmt;
    st.executeUpdate();
  }

  public void addBatch() throws SQLException {
    PreparedStatement st = (PreparedStatement)stmt;
    st.addBatch();
  }

  public void executeBatch() throws SQLException {
    PreparedStatement st = (PreparedStatement)stmt;
    st.executeBatch();
  }

  public void commit() throws SQLException {
    conn.commit();
  }

  public void rollback() throws SQLException {
    conn.rollback();
  }

  /**
   * The new statement is not tracked until executeQuery or executeUpdate records it.
   */
  protected Statement createStatement(int fetchSize) throws SQLException {
    Statement stmt = conn.createStatement();
    stmt.setFetchSize(fetchSize);
    return stmt;
  }

  protected Statement createStatement() throws SQLException {
    return conn.createStatement();
  }

  /**
   * No-op here, so lastQueryId keeps its old value unless a subclass overrides this.
   */
  protected void setLastQueryId() {
    // Subclasses that can identify the last executed query store it in lastQueryId
  }

  /**
   * Closes the previous result set and any previous statement other than the one about to run, so
   * a reused statement stays open. The statement is recorded before it runs, so a failed one is
   * closed with the next query or close(); the result set only after execution succeeds, and
   * setLastQueryId runs after both are set.
   */
  protected ResultSet executeQuery(Statement stmt, String sql) throws SQLException {
    closeResultSet();
    closeStatement(stmt);
    this.stmt = stmt;
    ResultSet res = stmt.executeQuery(sql);
    this.rs = res;
    setLastQueryId();
    return res;
  }

  /**
   * Same close-and-record order as executeQuery; rs is cleared because an update yields no result
   * set, and setLastQueryId is not called.
   */
  protected int executeUpdate(Statement stmt, String sql) throws SQLException {
    closeResultSet();
    closeStatement(stmt);
    this.stmt = stmt;
    int res = stmt.executeUpdate(sql);
    this.rs = null;
    return res;
  }

  /**
   * If close throws, the error is ignored and rs stays set, so a later call tries again.
   */
  public void closeResultSet() {
    try {
      if (rs != null) {
        rs.close();
        rs = null;
      }
    } catch (SQLException e) {
      // ignored
    }
  }

  /**
   * The statement passed in is kept open so a reused statement survives; passing null closes
   * whatever is tracked.
   */
  private void closeStatement(Statement stmt) {
    try {
      if (this.stmt != null && this.stmt != stmt) {
        this.stmt.close();
        this.stmt = null;
      }
    } catch (SQLException e) {
      // ignored
    }
  }

  /**
   * As with the result set, a failed close leaves conn set and the error is ignored.
   */
  private void closeConnection() {
    try {
      if (conn != null) {
        conn.close();
        conn = null;
      }
    } catch (SQLException e) {
      // ignored
    }
  }

  @Override
  public void close() {
    // The result set is closed before its statement and the statement before the connection; each
    // field is nulled after a successful close, so a second close does nothing.
    closeResultSet();
    closeStatement(null);
    closeConnection();
  }

  /**
   * Credential type names as they appear under credential_type; fromString matches exactly and
   * maps anything else, including null, to OTHER.
   */
  public enum CredentialTypes {
    BASIC("basic"),
    GCP("gcp"),
    GOOGLE_OAUTH("google_oauth_user_account"),
    OAUTH("oauth"),
    SNOWFLAKE_OAUTH("snowflake_oauth_user_account"),
    SNOWFLAKE_KEY_PAIR_AUTH("snowflake_key_pair_user_account"),
    OTHER("");

    private String credentialType;

    CredentialTypes(String credentialType) {
      this.credentialType = credentialType;
    }

    public String toString() {
      return this.credentialType;
    }

    public static CredentialTypes fromString(String credentialType) {
      return Arrays.stream(CredentialTypes.values())
          .filter(n -> n.toString().equals(credentialType))
          .findFirst()
          .orElse(CredentialTypes.OTHER);
    }
  }

  /**
   * Returns true if the DBConnection will handle writing multi-statement data (where the
   * dependencies between the statements require execution in order) and false otherwise.
   */
  public boolean isMultiStatementWritesSupported() throws SQLException {
    return true;
  }

  public String getStatementSQL() {
    return stmtSQL;
  }

  /**
   * Asks the driver metadata on every call; DatabricksConnection overrides this to return true.
   */
  public boolean supportsBatchUpdates() throws SQLException {
    return conn.getMetaData().supportsBatchUpdates();
  }
}
