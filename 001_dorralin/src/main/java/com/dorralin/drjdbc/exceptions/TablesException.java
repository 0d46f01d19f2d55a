package com.dorralin.drjdbc.exceptions;

/**
 * Listing tables or their columns and keys failed.
 */
public class TablesException extends JdbcException {
    public TablesException(String msg, String catalog, String schema, String table, Throwable cause) {
        super(msg, cause);
    }
}
