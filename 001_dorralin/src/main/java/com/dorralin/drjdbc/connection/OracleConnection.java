package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

public class OracleConnection extends SqlConnection {

  public OracleConnection(String url, Map<String, String> credentials) throws SQLException {
    super(url, credentials);
  }

  public OracleConnection(String url, Properties credentials) throws SQLException {
    super(url, credentials);
  }

  /**
   * Only the type code is changed; the column, value, format and scale pass through as given.
   */
  @Override
  public void setObject(
      final Statement statement, int col, final String value, int sqlType, String format, int scale)
      throws SQLException {
    // Oracle's TIMESTAMP WITH TIME ZONE type code (-101) is set as a plain TIMESTAMP
    if (sqlType == -101) {
      sqlType = Types.TIMESTAMP;
    }
    super.setObject(statement, col, value, sqlType, format, scale);
  }
}
