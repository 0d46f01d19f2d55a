/*
 * Moves table data between a JDBC connection and length-prefixed byte buffers built by
 * SerializeOutput. For reading, startReading, getTableSize or startReadingQuery runs a query and
 * returns only a header record of column labels, storing the result set metadata in meta and
 * length. getNext then pages rows from the connection's current result set into records, up to
 * bufSize per call. For writing, prepareStmt must come first; writeChunks binds parsed values to
 * that statement, and commitWrite or rollback ends the work. The catalog, schema and table fields
 * hold the current target and are copied into every thrown exception.
 */
package com.dorralin.drjdbc;

import com.dorralin.drjdbc.exceptions.JdbcException;
import com.dorralin.drjdbc.exceptions.ReadingException;
import com.dorralin.drjdbc.exceptions.WritingException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

// Reads and writes table data, passing rows serialized as byte arrays.
public class Reader extends Connect {

    /**
     * Set by resultSetToBytes and cleared by close; while it is null, every metadata method below
     * throws a ReadingException with the message "No active query".
     */
    protected ResultSetMetaData meta = null;

    /**
     * Shared by every method that returns bytes; each one calls reset first, so a returned buffer
     * holds only that call's records.
     */
    protected SerializeOutput outputSerial = new SerializeOutput();
    protected ConvertInputHeader inputHeader = new ConvertInputHeader();
    protected ConvertInputData inputData = new ConvertInputData();

    /**
     * Holds the column count plus one, so loops of the form j = 1; j < length cover JDBC's 1-based
     * columns; with 3 columns it is 4 and j runs 1, 2, 3.
     */
    protected int length = 0; // Column count of the current result set plus one.
    /**
     * Updated by makeQuotedName and doQuery, and passed with schema and table into exceptions as
     * context.
     */
    protected String catalog = null;
    protected String schema = null;
    protected String table = null;

    /**
     * Passed unchanged to the connection's query calls; setMaxRows must run before a read starts
     * for a new value to apply.
     */
    protected int maxRows = -1;

    // Timestamps are formatted with microsecond precision
    protected DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").
            withZone(ZoneId.systemDefault());

    public void Reader() {}

    /**
     * The result set is closed and meta dropped before the parent close runs, so later metadata
     * calls fail with "No active query" instead of touching a closed result.
     */
    public void close() {
        closeResultSet();
        meta = null;
        super.close();
    }
    public void closeResultSet() {
        if (conn != null) {
            conn.closeResultSet();
        }
    }

    /**
     * Converts the JDBC nullability code for a 1-based column into the string form that Column
     * uses.
     */
    private String getResultSetColumnIsNullable(int index) throws SQLException {
        return Column.convertNullable(meta.isNullable(index));
    }
    /**
     * This getter and the four after it return fixed placeholder text when the driver throws, so
     * one missing name does not abort the whole column list.
     */
    private String getCatalogName(int column) {
        try {
            return meta.getCatalogName(column);
        } catch (SQLException ex) {
            return "Unknown catalog";
        }
    }
    private String getSchemaName(int column) {
        try {
            return meta.getSchemaName(column);
        } catch (SQLException ex) {
            return "Unknown schema";
        }
    }
    private String getTableName(int column) {
        try {
            return meta.getTableName(column);
        } catch (SQLException ex) {
            return "Unknown table";
        }
    }
    private String getColumnLabel(int column) {
        try {
            return meta.getColumnLabel(column);
        } catch (SQLException ex) {
            return "Unknown column";
        }
    }
    private String getColumnTypeName(int column) {
        try {
            return meta.getColumnTypeName(column);
        } catch (SQLException ex) {
            return "Unknown column type name";
        }
    }

    /**
     * Builds one Column per result column from metadata. The loop index is 0-based and each JDBC
     * call gets i + 1. The identifier always carries the literal "QUERY" in its fourth position.
     * Key lists are empty, and the same empty list instances go to every column. A precision,
     * scale or type failure still raises a ReadingException.
     */
    public List<Column> getResultSetColumns() throws JdbcException {
        if (meta != null) {
            try {
                int len = meta.getColumnCount();
                List<Column> columns = new ArrayList();
                List<String> emptyPrimaryKeys = new ArrayList();
                List<ForeignKey> emptyForeignKeys = new ArrayList();

                for (int i = 0; i < len; i++) {
                    Identifier dbId = new Identifier(getCatalogName(i + 1), getSchemaName(i + 1),
                            getTableName(i + 1), "QUERY", getColumnLabel(i + 1));

                    Column c = new Column(dbId, getColumnTypeName(i + 1), false,
                            emptyPrimaryKeys, emptyForeignKeys, emptyForeignKeys,
                            meta.getPrecision(i + 1), meta.getScale(i + 1), meta.getColumnType(i + 1),
                            getResultSetColumnIsNullable(i + 1), null);
                    columns.add(c);
                }
                return columns;
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), catalog, schema, table, ex);
            }
        } else {
            throw new ReadingException("No active query", catalog, schema, table, null);
        }
    }

    /**
     * Returns a 3 by n array where row 0 holds the SQL type codes, row 1 the precisions and row 2
     * the scales; index i describes JDBC column i + 1, so types[1][0] is the precision of the
     * first column.
     */
    public int[][] getColumnTypes() throws JdbcException {
        if (meta != null) {
            try {
                int len = meta.getColumnCount();
                int[][] types = new int[3][len];
                for (int i = 0; i < len; i++) {
                    types[0][i] = meta.getColumnType(i + 1);
                    types[1][i] = meta.getPrecision(i + 1);
                    types[2][i] = meta.getScale(i + 1);
                }
                return types;
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), catalog, schema, table, ex);
            }
        } else {
            throw new ReadingException("No active query", catalog, schema, table, null);
        }
    }
    /**
     * Takes a 1-based column index directly, unlike getColumnTypes; only the eight character and
     * character-LOB type codes listed return true.
     */
    public boolean isColumnString(int column) throws JdbcException {
        if (meta != null) {
            try {
                int type = meta.getColumnType(column);
                if (type == Types.CHAR
                        || type == Types.NCLOB
                        || type == Types.CLOB
                        || type == Types.LONGVARCHAR
                        || type == Types.LONGNVARCHAR
                        || type == Types.NCHAR
                        || type == Types.NVARCHAR
                        || type == Types.VARCHAR) {
                    return true;
                }
                return false;
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), catalog, schema, table, ex);
            }
        } else {
            throw new ReadingException("No active query", catalog, schema, table, null);
        }
    }

    /**
     * A column counts as spatial only when its type is OTHER and its type name equals "geometry"
     * in any letter case; other types return false before the name is read.
     */
    public boolean isColumnSpatial(int column) throws JdbcException {
        if (meta != null) {
            try {
                int type = meta.getColumnType(column);
                // Spatial columns are reported as OTHER with the type name "geometry".
                if (type != Types.OTHER) {
                    return false;
                }
                if (meta.getColumnTypeName(column).equalsIgnoreCase("geometry")) {
                    return true;
                } else {
                    return false;
                }
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), catalog, schema, table, ex);
            }
        } else {
            throw new ReadingException("No active query", catalog, schema, table, null);
        }
    }

    /**
     * Doubles every quote inside the identifier before wrapping it, so with a double quote the
     * name a"b becomes "a""b". The id must be non-null, or replace throws.
     */
    protected String quoteIdentifier(String id, String quoteStr) {
        id = id.replace(quoteStr, quoteStr + quoteStr);
        return (quoteStr + id + quoteStr);
    }

    /**
     * Builds a quoted qualified table name and, as a side effect, sets this.catalog to the
     * connection's current catalog. Only when cross-database access is supported and a valid
     * catalog differing from the current one is given does that catalog become part of the name.
     * With quote " the result is "s"."t", or "c"."s"."t" with a new catalog c.
     */
    public String makeQuotedName(String catalog, String schema, String tableName, String quote) throws JdbcException {
        boolean newCatalog = false;
        if (conn.supportsCrossDb()) {
            try {
                this.catalog = conn.getCatalog();
                if (isValidCatalog(catalog) && !catalog.equals(this.catalog)) {
                    newCatalog = true;
                    this.catalog = catalog;
                }
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), this.catalog, schema, tableName, ex);
            }
        }
        String quoteStr = null;
        // JDBC reports a single space as the quote string when quoting is unsupported, so a blank
        // value falls back to the connection's own identifier quote.
        if (quote == null) {
            try {
                quoteStr = conn.getMetaData().getIdentifierQuoteString();
                if (quoteStr == null || quoteStr.trim().length() == 0) {
                    quoteStr = conn.getIdentQuote();
                }
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), this.catalog, schema, tableName, ex);
            }
        } else {
            quoteStr = quote;
        }
        String name = quoteIdentifier(tableName, quoteStr);
        if (schema != null) {
            name = quoteIdentifier(schema, quoteStr) + "." + name;
        }
        if (newCatalog) {
            if (schema == null) {
                // Without a schema the name takes the form catalog..table
                name = "." + name;
            }
            name = quoteIdentifier(catalog, quoteStr) + "." + name;
        }
        return name;
    }

    /**
     * Must be called before writeChunks, which binds values to the statement prepared here; driver
     * errors surface as a WritingException.
     */
    public void prepareStmt(String stmt) throws JdbcException {
        try {
            conn.prepareStmt(stmt);
            conn.isMultiStatementWritesSupported();
        } catch (SQLException ex) {
            throw new WritingException(ex.getMessage(), catalog, schema, table, ex);
        }
    }

    /**
     * Parses a chunk of rows into inputData and binds them to the prepared statement. columns maps
     * each parameter position j + 1 to a source column index, which also selects the SQL type,
     * database type and scale for that value. Only inputData.actualRows rows are bound, whatever
     * nRecords says.
     */
    public void writeChunks(int[] columns, int nRecords, int nFeatures, byte[] bytes,
            int[] sqlTypes,
            String[] dbTypes, int[] scales, int batchSize) throws JdbcException {
        inputData.allocate(nFeatures, nRecords);
        inputData.setData(bytes);

        String[] batchParameters = new String[nRecords];
        try {
            for (int i = 0; i < inputData.actualRows; i++) {
                for (int j = 0; j < columns.length; j++) {
                    String strValue = inputData.converted[i][columns[j]];
                    conn.setObject(conn.getPreparedStatement(), j + 1, strValue, sqlTypes[columns[j]], dbTypes[columns[j]], scales[columns[j]]);
                }
                ;
                // With batching, rows are queued and executeBatch runs at row indices that are
                // positive multiples of batchSize and always at the last row, so no queued row is
                // left unsent; otherwise each row is flushed on its own.
                if (supportsBatchUpdates && batchSize > 0) {
                    conn.addBatch();
                    if ((i > 0 && i % batchSize == 0) || i == inputData.actualRows - 1) {
                        conn.executeBatch();
                    }
                } else {
                    conn.flushRow();
                }
            }
        } catch (SQLException ex) {
            throw new WritingException(ex.getMessage(), catalog, schema, table, ex);
        }
    }

    /**
     * Writes stay uncommitted on the connection until this call; rollback below discards them
     * instead.
     */
    public void commitWrite() throws JdbcException {
        try {
            conn.commit();
        } catch (SQLException ex) {
            throw new WritingException(ex.getMessage(), catalog, schema, table, ex);
        }
    }

    public void rollback() throws JdbcException {
        try {
            conn.rollback();
        } catch (SQLException ex) {
            throw new WritingException(ex.getMessage(), catalog, schema, table, ex);
        }
    }
    
    /**
     * Parses the incoming header, echoes the column names back as a single record, and sizes
     * inputData to that column count for nRecords rows, ready for writeNext.
     */
    public byte[] startWriting(int nRecords, byte[] bytes) throws JdbcException {
        // column names
        inputHeader.setColumns(bytes);
        outputSerial.reset();
        for (int i = 0; i < inputHeader.columns.size(); i++) {
            String strValue = inputHeader.columns.get(i);
            outputSerial.addStringValue(strValue);
        }
        outputSerial.finishLine();
        inputData.allocate(inputHeader.columns.size(), nRecords);
        return outputSerial.getBuffer();
    }

    /**
     * Parses a data chunk and serializes it back unchanged, one record per parsed row, so the
     * caller receives what the parser read.
     */
    public byte[] writeNext(byte[] bytes) throws JdbcException {
        inputData.setData(bytes);
        outputSerial.reset();
        for (int i = 0; i < inputData.actualRows; i++) {
            outputSerial.startLine();
            for (int j = 0; j < inputData.actualColumns; j++) {
                String strValue = inputData.converted[i][j];
                outputSerial.addStringValue(strValue);
            }
            outputSerial.finishLine();
        }
        return outputSerial.getBuffer();
    }
    
    // Runs update statements such as DROP TABLE...
    public int executeSQL(String query) throws JdbcException
    {
        try {
            return conn.doUpdate(query);
        } catch (SQLException ex) {
            throw new WritingException(ex.getMessage(), catalog, schema, table, ex);
        }
    }

    /**
     * Schema and table are stored before the name is built, so an error from makeQuotedName or the
     * query still reports them. Only the header record is returned; rows come later from getNext.
     */
    public byte[] startReading(int bufSize, String schema, String tableName, String quote, String catalog) throws JdbcException {
        this.schema = schema;
        this.table = tableName;
        String qualifiedName = makeQuotedName(catalog, schema, tableName, quote);
        ResultSet rset = null;
        try {
            rset = conn.getTableData(qualifiedName, bufSize, maxRows);
        } catch (SQLException ex) {
            throw new ReadingException(ex.getMessage(), this.catalog, this.schema, this.table, ex);
        }
        return resultSetToBytes(rset);
    }
    /**
     * Runs a count query on the quoted table and returns its header record; the count itself is
     * read by a following getNext call.
     */
    public byte[] getTableSize(String schema, String tableName, String quote, String catalog) throws JdbcException {
        this.schema = schema;
        this.table = tableName;
        String qualifiedName = makeQuotedName(catalog, schema, tableName, quote);
        ResultSet rset = null;
        try {
            rset = conn.getCount(qualifiedName);
        } catch (SQLException ex) {
            throw new ReadingException(ex.getMessage(), this.catalog, this.schema, this.table, ex);
        }
        return resultSetToBytes(rset);
    }

    /**
     * The query text is run as given; schema and tableName are kept only as context for errors.
     */
    public byte[] startReadingQuery(int bufSize, String query, String schema, String tableName, String catalog) throws JdbcException {
        this.schema = schema;
        this.table = tableName;
        return ( doQuery(bufSize, query) );
    }
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
    
    /**
     * Stores the metadata and column count for getNext and the metadata methods, then returns one
     * record of column labels without reading any rows.
     */
    private byte[] resultSetToBytes(ResultSet rset) throws JdbcException {
        try {
            meta = rset.getMetaData();
            length = meta.getColumnCount() + 1;
        } catch (SQLException ex) {
            throw new ReadingException(ex.getMessage(), this.catalog, this.schema, this.table, ex);
        }

        outputSerial.reset();
        // Output column names
        for (int i = 1; i < length; i++) {
            String column;
            try {
                column = meta.getColumnLabel(i);
            } catch (SQLException ex) {
                throw new ReadingException(ex.getMessage(), catalog, schema, table, ex);
            }
            outputSerial.addStringValue(column);
        }
        outputSerial.finishLine();
        return outputSerial.getBuffer();
    }
    
    private byte[] doQuery(int bufSize, String query) throws JdbcException {
        ResultSet rset = null;
        try {
            // The catalog is taken from the connection because a raw query builds no qualified
            // name that would set it.
            catalog = conn.getCatalog();
            rset = conn.doQuery(query, bufSize, maxRows);
        } catch (SQLException ex) {
            throw new ReadingException(ex.getMessage(), this.catalog, this.schema, this.table, ex);
        }
        return resultSetToBytes(rset);
    }

    /**
     * Returns null when there is no connection.
     */
    public String getLastQueryId() {
        if (conn != null) {
            return conn.getLastQueryId();
        }
        else {
            return null;
        }
    }
    
    /**
     * Serializes up to bufSize rows from the connection's current result set, one record per row.
     * When no rows remain, or bufSize is zero or less, nothing is written and an empty array is
     * returned.
     */
    public byte[] getNext(int bufSize) throws JdbcException {
        ResultSet rset = conn.getResultSet();
        int i = 0;
        outputSerial.reset();
        while (i < bufSize) {
            if (!checkNext(rset)) {
                break;
            }
            outputSerial.startLine();
            for (int j = 1; j < length; j++) {
                String column;
                try {
                    // Timestamps are formatted with the class pattern in the system time zone,
                    // giving six fractional digits, for example 2000-01-02 03:04:05.123456.
                    if (meta.getColumnType(j) == Types.TIMESTAMP) {
                        // Get it as a java/sql Timestamp obj, then we can format
                        // it as we like
                        Timestamp ts = rset.getTimestamp(j);
                        if (ts == null) {
                            // Handle null
                            column = "";
                        }
                        else {

                            column = fmt.format(ts.toInstant().atZone(ZoneId.systemDefault()));
                        }
                    } else {
                        column = rset.getString(j);
                    }
                } catch (IllegalArgumentException ex) {
                    // Only an IllegalArgumentException carrying exactly this message is retried
                    // through getDouble; any other one propagates unchanged.
                    if ("Invalid Input Number".equals(ex.getMessage())) {
                        try {
                            double doubleCol = rset.getDouble(j);
                            column = String.valueOf(doubleCol);
                        } catch (SQLException ex1) {
                            throw new ReadingException(ex1.getMessage(), catalog, schema, table, ex1);
                        }
                    } else {
                        throw ex;
                    }
                } catch (SQLException ex) {
                    // When getString or getTimestamp fails, the raw bytes of the column are read
                    // and decoded into a String instead.
                    try {
                        byte[] bytes = rset.getBytes(j);
                        column = new String(bytes);
                    } catch (SQLException ex1) {
                        throw new ReadingException(ex1.getMessage(), catalog, schema, table, ex1);
                    }
                }
                outputSerial.addStringValue(column);
            }
            outputSerial.finishLine();
            i++;
        }
        return outputSerial.getBuffer();
    }
}
