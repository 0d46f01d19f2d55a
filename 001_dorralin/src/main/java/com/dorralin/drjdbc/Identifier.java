/*
 * Holds the five parts of a column name: catalog, schema, table, table type and column. The
 * constructor sets them once, and any of them may be null.
 */
package com.dorralin.drjdbc;

class Identifier {
    private String catalog = null;
    public  String getCatalog() { return  catalog; }
    private String schema = null;
    public  String getSchema() { return  schema; }
    private String table = null;
    public  String getTable() { return  table; }
    private String tableType = null;
    public  String getTableType() { return  tableType; }
    private String column = null;
    public  String getColumn() { return  column; }

    public Identifier(final String catalog, final String schema, final String table, final String tableType, final String column) {
    	this.catalog = catalog;
    	this.schema = schema;
    	this.table = table;
    	this.tableType = tableType;
    	this.column = column;
    }
}
