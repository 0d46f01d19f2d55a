package com.dorralin.drjdbc.exceptions;

/**
 * The table asked for does not exist.
 */
public class TableNotFound extends JdbcException {
    public TableNotFound(String msg, String catalog, String schema, String table, Throwable cause) {
        super(msg, cause);
    }
}
