/*
 * Builds a Redshift connection from properties that carry enableFetchRingBuffer=false, whichever
 * constructor is used. The Map form first converts the credentials through
 * getConnectionProperties.
 */
package com.dorralin.drjdbc.connection;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

public class RedshiftConnection extends SqlConnection {

  public RedshiftConnection(String url, Map<String, String> credentials) throws SQLException {
    super(url, getOrPopulateProperties(getConnectionProperties(url, credentials)));
  }

  public RedshiftConnection(String url, Properties credentials) throws SQLException {
    super(url,  getOrPopulateProperties(credentials));
  }

  // Disables the driver's fetch ring buffer
  private static Properties getOrPopulateProperties(Properties properties) throws SQLException {
    // Modifies and returns the same Properties object that was passed in.
    properties.setProperty("enableFetchRingBuffer", "false");
    return properties;
  }
}
