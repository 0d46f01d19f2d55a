package com.dorralin.drjdbc.exceptions;

/**
 * Reading a table or a query failed.
 */
public class ReadingException extends JdbcException {
    public ReadingException(String msg, String catalog, String schema, String table, Throwable cause) {
        super(msg, cause);
    }
}
