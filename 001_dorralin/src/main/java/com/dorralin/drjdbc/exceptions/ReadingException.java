package com.dorralin.drjdbc.exceptions;

/**
 * Reading a table or a query failed.
 */
public class ReadingException extends JdbcException {
    private final String catalog;
    private final String schema;
    private final String table;

    public ReadingException(String msg, String catalog, String schema, String table, Throwable cause) {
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
