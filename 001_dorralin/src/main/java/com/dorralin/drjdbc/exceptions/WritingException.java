package com.dorralin.drjdbc.exceptions;

/**
 * Writing into a table failed.
 */
public class WritingException extends JdbcException {
    public WritingException(String msg, String catalog, String schema, String table, Throwable cause) {
        super(msg, cause);
    }
}
