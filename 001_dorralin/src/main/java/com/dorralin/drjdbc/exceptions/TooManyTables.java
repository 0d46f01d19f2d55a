package com.dorralin.drjdbc.exceptions;

/**
 * More tables matched than expected.
 */
public class TooManyTables extends JdbcException {
    private final String catalog;
    private final String schema;
    private final String table;
    private final int expected;
    private final int found;

    public TooManyTables(String msg, String catalog, String schema, String table, int expected, int found, Throwable cause) {
        super(msg, cause);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.expected = expected;
        this.found = found;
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

    public int getExpected() {
        return expected;
    }

    public int getFound() {
        return found;
    }
}
