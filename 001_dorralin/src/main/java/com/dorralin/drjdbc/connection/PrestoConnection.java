package com.dorralin.drjdbc.connection;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class PrestoConnection extends SqlConnection {
  private static final String CUSTOM_AUTO_COMMIT_JDBC_PROPERTY = "dr_auto_commit";

  /**
   * Defaults to on; only "false", in any case, turns it off.
   */
  private boolean autoCommit = true;

  public PrestoConnection(String jdbcUrl, Map<String, String> credentials, String customAutoCommit) throws SQLException {
    super(jdbcUrl, credentials);

    // Auto-commit stays on unless the custom property is "false"
    if (customAutoCommit != null && customAutoCommit.equalsIgnoreCase("false")) {
      this.autoCommit = false;
    }
  }

  public PrestoConnection(String jdbcUrl, Properties credentials, String customAutoCommit) throws SQLException {
    super(jdbcUrl, credentials);

    // Auto-commit stays on unless the custom property is "false"
    if (customAutoCommit != null && customAutoCommit.equalsIgnoreCase("false")) {
      this.autoCommit = false;
    }
  }

  // The requested value is ignored; the value chosen at construction is applied instead.
  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    try {
      super.setAutoCommit(this.autoCommit);
    } catch (SQLException ex) {
      // The match is a substring of the lowercased exception text, which includes the class name
      // as well as the message.
      String msg = ex.toString().toLowerCase();
      // Errors saying the connection is in auto-commit mode are ignored
      if (!msg.contains("connection is in auto-commit mode")) {
        throw ex;
      }
    }
  }

  @Override
  public void commit() throws SQLException {
    try {
      // In auto-commit mode a commit error is swallowed, so the call does nothing.
      super.commit();
    } catch (SQLException ex) {
      String msg = ex.toString().toLowerCase();
      // Errors saying the connection is in auto-commit mode are ignored
      if (!msg.contains("connection is in auto-commit mode")) {
        throw ex;
      }
    }
  }

  // Reads the 'dr_auto_commit' value from the URL query, or null if it isn't there
  public static String parseCustomAutoCommitProperty(String jdbcUrl) {
    String autoCommit = null;
    URI connectionUrl = getParsedConnectionURI(jdbcUrl);
    if (connectionUrl == null) {
      return null;
    }
    String query = connectionUrl.getQuery();
    if (query == null) {
      return null;
    }
    // For "a=1&dr_auto_commit=false" this returns "false". A key with no value is skipped, the
    // first match wins, and "dr_auto_commit=a=b" yields "a".
    String parameters[] = query.split("&");
    for (String param : parameters) {
      String parts[] = param.split("=");
      if (parts[0].equalsIgnoreCase(CUSTOM_AUTO_COMMIT_JDBC_PROPERTY) && parts.length > 1) {
        autoCommit = parts[1];
        break;
      }
    }
    return autoCommit;
  }

  // Parses the URL with its subprotocol collapsed to "jdbc://", or returns null if it isn't a valid URI
  private static URI getParsedConnectionURI(String jdbcUrl) {
    try {
      jdbcUrl = jdbcUrl.replaceFirst("jdbc:\\w*://", "jdbc://");
      return new URI(jdbcUrl);
    } catch (URISyntaxException e) {
      // we failed, so return null
      return null;
    }
  }

  // Strip the property from the connection url, to ensure it is parsed properly.
  public static String removeCustomJDBCPropertyFromConnectionURL(
          String jdbcUrl, String propertyName) {
    if (propertyName == null) {
      return jdbcUrl;
    }
    URI connectionUrl = getParsedConnectionURI(jdbcUrl);
    if (connectionUrl == null) {
      return jdbcUrl;
    }

    // strip out the requested property from the query portion of the connection url
    if (connectionUrl.getQuery() == null || connectionUrl.getQuery().equalsIgnoreCase("")) {
      return jdbcUrl;
    }
    // Any parameter containing the property name anywhere, in key or value, is dropped.
    String query =
            Arrays.stream(connectionUrl.getQuery().split("&"))
                    .filter(s -> !s.contains(CUSTOM_AUTO_COMMIT_JDBC_PROPERTY))
                    .collect(Collectors.joining("&"));

    try {
      // An empty query becomes null so the rebuilt URL has no trailing "?".
      if (query.isEmpty()) {
        query = null;
      }
      connectionUrl =
              new URI(
                      connectionUrl.getScheme(),
                      connectionUrl.getAuthority(),
                      connectionUrl.getPath(),
                      query,
                      connectionUrl.getFragment());
      String scheme = jdbcUrl.substring(0, jdbcUrl.indexOf("://"));
      jdbcUrl = scheme + connectionUrl.toString().substring("jdbc".length());
    } catch (URISyntaxException e) {
      // do nothing, we failed so we just use the url we have.
    }
    return jdbcUrl;
  }
}
