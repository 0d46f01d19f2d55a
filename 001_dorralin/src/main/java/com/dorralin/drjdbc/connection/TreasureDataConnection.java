/*
 * A SqlConnection whose supportsCrossDb reports false; everything else is inherited unchanged.
 */
package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.util.Map;

public class TreasureDataConnection extends SqlConnection {

  public TreasureDataConnection(String url, Map<String, String> credentials) throws SQLException {
    super(url, credentials);
  }

  @Override
  public boolean supportsCrossDb() {
		return false;
	}

}
