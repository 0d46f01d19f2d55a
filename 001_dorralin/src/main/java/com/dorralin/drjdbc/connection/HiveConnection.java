/*
 * Quotes identifiers with backticks and ignores read-only requests; everything else is inherited
 * from SqlConnection.
 */
package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.util.Map;

public class HiveConnection extends SqlConnection {

  public HiveConnection(String url, Map<String, String> credentials) throws SQLException {
    super(url, credentials);
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
  }

  @Override
  public String getIdentQuote() {
    return "`";
  }
}
