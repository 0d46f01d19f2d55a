package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class DatabricksConnection extends SqlConnection {

  public DatabricksConnection(String url, Map<String, String> connectionProperties)
      throws SQLException {
    super(url, DatabricksConnection.getConnectionProperties(url, connectionProperties));
  }

  /**
   * Ignores credential_type, username and password; without databricks_access_token the driver
   * receives no properties.
   */
  public static Properties getConnectionProperties(String url, Map<String, String> userParameters) {
    // The access token is passed to the driver as PWD
    Properties authProperties = new Properties();
    Optional.ofNullable(userParameters.get("databricks_access_token"))
        .ifPresent(s -> authProperties.setProperty("PWD", s));
    return authProperties;
  }

  @Override
  public boolean supportsBatchUpdates() {
    // Always reports batch support regardless of the driver metadata
    return true;
  }
}
