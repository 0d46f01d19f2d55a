package com.dorralin.drjdbc.exceptions;

/**
 * Listing the schemas of a catalog failed.
 */
public class SchemasException extends JdbcException {
    private final String catalog;

    public SchemasException(String msg, String catalog, Throwable cause) {
        super(msg, cause);
        this.catalog = catalog;
    }

    public String getCatalog() {
        return catalog;
    }
}
