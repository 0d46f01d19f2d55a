/*
 * Exception for a lookup that matched more tables than expected, holding only message and cause.
 */
package com.dorralin.drjdbc.exceptions;

/**
 * More tables matched than expected.
 */
public class TooManyTables extends JdbcException {
    public TooManyTables(String msg, String catalog, String schema, String table, int expected, int found, Throwable cause) {
        // Catalog, schema, table, expected and found are not stored anywhere.
        super(msg, cause);
    }
}
