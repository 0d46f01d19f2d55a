package com.dorralin.drjdbc.exceptions;

/**
 * Listing the schemas of a catalog failed.
 */
public class SchemasException extends JdbcException {
    public SchemasException(String msg, String catalog, Throwable cause) {
        super(msg, cause);
    }
}
