/*
 * Chooses MySQL statement settings based on whether the connection URL enables cursor fetching,
 * checked case-insensitively each time a statement is created. Without it, statements are
 * forward-only and read-only, and fetch-size statements get Integer.MIN_VALUE, which MySQL's
 * driver treats as row-by-row streaming. With it, the caller's fetch size is used.
 */
package com.dorralin.drjdbc.connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public class MySqlConnection extends SqlConnection {
  public MySqlConnection(String url, Map<String, String> credentials) throws SQLException {
    super(url, credentials);
  }

  /**
   * Reads the URL from the driver's metadata on every call, so nothing is cached between
   * statements.
   */
  private boolean useCursor() throws SQLException {
    return getMetaData().getURL().toLowerCase().contains("usecursorfetch=true");
  }

  @Override
  protected Statement createStatement() throws SQLException {
    Statement stmt;
    if (useCursor() == false) {
      stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    } else {
      stmt = conn.createStatement();
    }
    return stmt;
  }

  @Override
  protected Statement createStatement(int fetchSize) throws SQLException {
    final Statement stmt = createStatement();
    if (useCursor() == false) {
      stmt.setFetchSize(Integer.MIN_VALUE);
    } else {
      stmt.setFetchSize(fetchSize);
    }
    return stmt;
  }

  @Override
  protected Statement createPreparedStatement(String sql) throws SQLException {
    Statement stmt;
    if (useCursor() == false) {
      stmt =
          conn.prepareStatement(
              sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    } else {
      stmt = conn.prepareStatement(sql);
    }
    return stmt;
  }
}
