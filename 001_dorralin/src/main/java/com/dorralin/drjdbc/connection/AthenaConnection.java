/*
 * An SqlConnection variant that changes only the reported table types, adding external, managed
 * and virtual-view kinds to plain tables and views.
 */
package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.util.Map;

public class AthenaConnection extends SqlConnection {

  public AthenaConnection(String url, Map<String, String> connectionProperties)
      throws SQLException {
    super(url, connectionProperties);
  }

  protected final String[] TABLE_TYPES_ATHENA =
      new String[] {
        "TABLE", "VIEW", "EXTERNAL", "EXTERNAL_TABLE", "MANAGED_TABLE", "VIRTUAL_VIEW"
      };

  @Override
  public String[] getTableTypes() {
    return TABLE_TYPES_ATHENA;
  }
}
