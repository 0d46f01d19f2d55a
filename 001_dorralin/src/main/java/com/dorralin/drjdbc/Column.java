/*
 * Holds the metadata for one table column as a read-only record: its Identifier, type name and
 * JDBC type code, precision, scale, nullability, default value, and its primary, exported and
 * imported key lists. Every field is set once by the constructor and only read afterwards through
 * getters, while convertNullable turns a JDBC nullability code into the string form the
 * nullability field holds.
 */
package com.dorralin.drjdbc;

import java.sql.ResultSetMetaData;
import java.util.List;

class Column {
    public static final String NullableUnknown = "UNKNOWN";
    public static final String Nullable = "YES";
    public static final String NotNullable = "NO";
    
    /**
     * Maps ResultSetMetaData codes to strings: columnNullable (1) gives "YES" and columnNoNulls
     * (0) gives "NO". columnNullableUnknown (2), or any other int, falls through to "UNKNOWN".
     */
    static public String convertNullable(int input) {
    	String value = NullableUnknown;
    	if (input == ResultSetMetaData.columnNullable) {
    		value = Nullable;
    	} else if (input == ResultSetMetaData.columnNoNulls) {
    		value = NotNullable;
    	}
    	return value;
    }

    private Identifier identifier;
    public  Identifier getIdentifier() { return identifier; }
 
    private String dataTypeName = null;
    public  String getDataTypeName() { return  dataTypeName; }

 
    private boolean inPrimaryKey = false;
    public  boolean isInPrimaryKey() { return inPrimaryKey; }

 
    private List<String> primaryKeys = null;
    public  List<String> getPrimaryKeys() { return primaryKeys; }
    
    private List<ForeignKey> exportedKeys = null;
    public  List<ForeignKey> getExportedKeys() { return exportedKeys; }
    
    private List<ForeignKey> importedKeys = null;
    public  List<ForeignKey> getImportedKeys() { return importedKeys; }
    
    private int precision = 0;
    public  int getPrecision() { return precision; }
    private int scale = 0;
    public  int getScale() { return scale; }
    private int columnType = 0;
    public  int getColumnType() { return columnType; }
    /**
     * Holds a String, not a boolean. The constructor stores it unchecked, so it need not be one of
     * the three constants above.
     */
    private String isNullable = null;
    public  String isNullable() { return isNullable; }
    
    private String columnDefaultValue = null;
    public  String getColumnDefaultValue() { return columnDefaultValue; }

    /**
     * Stores each list by reference, so later changes to a list passed in show through the
     * matching getter. Null arguments stay null.
     */
    public Column(Identifier identifier,
		   	String dataTypeName,
		   	boolean inPrimaryKey,
		   	List<String> primaryKeys,
		   	List<ForeignKey> exportedKeys,
		   	List<ForeignKey> importedKeys,
		   	int precision,
		   	int scale,
		   	int columnType,
		   	String nullable,
		   	String columnDefaultValue
    		) {
    	this.identifier = identifier;
    	this.dataTypeName = dataTypeName;
    	this.inPrimaryKey = inPrimaryKey;
    	this.primaryKeys = primaryKeys;
    	this.exportedKeys = exportedKeys;
    	this.importedKeys = importedKeys;
    	this.precision = precision;
    	this.scale = scale;
    	this.columnType = columnType;
    	this.isNullable = nullable;
    	this.columnDefaultValue = columnDefaultValue;
    }
}
