package com.dorralin.drjdbc.exceptions;

/**
 * Connecting to the database failed.
 */
public class ConnectionException extends JdbcException {
    private final String url;
    private final String username;

    public ConnectionException(String msg, String url, String username, Throwable cause) {
        super(msg, cause);
        this.url = url;
        this.username = username;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }
}
