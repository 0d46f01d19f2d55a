package com.dorralin.drjdbc.exceptions;

/**
 * Connecting to the database failed.
 */
public class ConnectionException extends JdbcException {
    public ConnectionException(String msg, String url, String username, Throwable cause) {
        super(msg, cause);
    }
}
