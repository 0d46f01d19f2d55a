package com.dorralin.drjdbc.exceptions;

/**
 * Writing into a table failed.
 */
public class WritingException extends JdbcException {
    private final String catalog;
    private final String schema;
    private final String table;

    public WritingException(String msg, String catalog, String schema, String table, Throwable cause) {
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
