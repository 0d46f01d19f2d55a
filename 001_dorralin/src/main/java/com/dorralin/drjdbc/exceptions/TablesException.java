package com.dorralin.drjdbc.exceptions;

/**
 * Listing tables or their columns and keys failed.
 */
public class TablesException extends JdbcException {
    private final String catalog;
    private final String schema;
    private final String table;

    public TablesException(String msg, String catalog, String schema, String table, Throwable cause) {
        super(msg, cause);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }
}
