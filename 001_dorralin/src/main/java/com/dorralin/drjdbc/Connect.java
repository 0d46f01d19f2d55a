/*
 * Opens a JDBC connection through ConnectionFactory and reads database metadata from it, turning
 * driver result rows into Identifier, ForeignKey and Column objects. connect must run first: it
 * loads the driver class, stores the resulting DBConnection in conn, and then applies read-only,
 * auto-commit and a schema probe. Every other public method reads through conn, and close drops
 * it. Metadata methods pass each ResultSet through small column readers, which yield null or 0
 * when a driver lacks a column, and they fill a missing catalog from the caller's or the
 * connection's catalog. Key lookups first ask for a whole catalog or schema, and fall back to
 * asking table by table when a catalog-wide call comes back empty.
 */
package com.dorralin.drjdbc;

import com.dorralin.drjdbc.connection.ConnectionFactory;
import com.dorralin.drjdbc.connection.DBConnection;
import com.dorralin.drjdbc.exceptions.ConnectionException;
import com.dorralin.drjdbc.exceptions.DriverNotFound;
import com.dorralin.drjdbc.exceptions.JdbcException;
import com.dorralin.drjdbc.exceptions.SchemasException;
import com.dorralin.drjdbc.exceptions.TableNotFound;
import com.dorralin.drjdbc.exceptions.TablesException;
import com.dorralin.drjdbc.exceptions.TooManyTables;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

public class Connect {
    /**
     * Recorded only after createConnection succeeds, so it keeps its previous value when opening a
     * connection fails.
     */
    protected String jdbcURL = null;
    /**
     * Set once the driver class has loaded and been instantiated, before the connection is opened.
     */
    protected String driverClassName = null;
    /**
     * Shared by every metadata method; it is null before connect and after close, and those
     * methods expect it to be set.
     */
    protected DBConnection conn = null;
    private static Logger logger = Logger.getLogger("com.dorralin.dss");
    /**
     * Stays false unless the driver answers supportsBatchUpdates; a failed query leaves the
     * earlier value in place.
     */
    protected boolean supportsBatchUpdates = false;

    /**
     * Treats both null and the empty string as no catalog, so callers fall back to another source
     * in either case; any other string, even one made of spaces, counts as a catalog.
     */
    protected boolean isValidCatalog(String catalog) {
        if (catalog == null)
            return false;
        if (catalog.equals(""))
            return false;
        return true;
    }

    /**
     * Reads a named column from the current row; a driver that lacks the column or fails the read
     * gives null instead of an exception, so optional metadata columns can be asked for freely.
     * Null therefore means either an absent column or an SQL NULL value.
     */
    private String getStringOption(final ResultSet resultSet, final String optionName) {
        try {
            return resultSet.getString(optionName);
        } catch (SQLException e) {
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Integer counterpart of getStringOption, returning 0 on failure; since getInt also returns 0
     * for SQL NULL, a missing column, a NULL value and a real 0 cannot be told apart.
     */
    private int getIntOption(final ResultSet resultSet, final String optionName) {
        try {
            return resultSet.getInt(optionName);
        } catch (SQLException e) {
            return 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Prefers TABLE_CATALOG, the catalog column name JDBC uses in getSchemas results, and falls
     * back to TABLE_CAT for result sets that use that name.
     */
    private String getCatalog(final ResultSet resultSet) {
        String result = getStringOption(resultSet, "TABLE_CATALOG");
        if (result == null) {
            result = getStringOption(resultSet, "TABLE_CAT");
        }
        return result;
    }

    /**
     * Same lookup with the opposite priority, TABLE_CAT first, matching the column name in JDBC
     * getTables results.
     */
    private String getCatalogTables(final ResultSet resultSet) {
        String result = getStringOption(resultSet, "TABLE_CAT");
        if (result == null) {
            result = getStringOption(resultSet, "TABLE_CATALOG");
        }
        return result;
    }

    private String getSchema(final ResultSet resultSet) {
        return getStringOption(resultSet, "TABLE_SCHEM");
    }

    private String getTable(final ResultSet resultSet) {
        return getStringOption(resultSet, "TABLE_NAME");
    }

    private String getTableType(final ResultSet resultSet) {
        return getStringOption(resultSet, "TABLE_TYPE");
    }

    private String getColumn(final ResultSet resultSet) {
        return getStringOption(resultSet, "COLUMN_NAME");
    }

    private String getColumnDataTypeName(final ResultSet resultSet) {
        return getStringOption(resultSet, "TYPE_NAME");
    }

    /**
     * Reads the numeric DATA_TYPE and the driver's TYPE_NAME, and lets conn.getSqlType pick the
     * resulting type code from both.
     */
    private int getColumnDataType(final ResultSet resultSet) {
        int dataType = getIntOption(resultSet, "DATA_TYPE");
        String dataTypeName = getColumnDataTypeName(resultSet);
        return conn.getSqlType(dataType, dataTypeName);
    }

    private int getColumnPrecision(final ResultSet resultSet) {
        return getIntOption(resultSet, "COLUMN_SIZE");
    }

    private int getColumnScale(final ResultSet resultSet) {
        return getIntOption(resultSet, "DECIMAL_DIGITS");
    }

    /**
     * A missing NULLABLE column reads as 0, which equals DatabaseMetaData.columnNoNulls, and that
     * value is what reaches Column.convertNullable.
     */
    private String getColumnIsNullable(final ResultSet resultSet) {
        int nullable = getIntOption(resultSet, "NULLABLE");
        return Column.convertNullable(nullable);
    }

    private String getColumnDefaultValue(final ResultSet resultSet) {
        return getStringOption(resultSet, "COLUMN_DEF");
    }

    private String getPrimaryKey(final ResultSet resultSet) {
        return getStringOption(resultSet, "PK_NAME");
    }

    /**
     * The PK and FK readers follow the JDBC column names of getImportedKeys and getExportedKeys
     * rows, where PK names the referenced side and FK names the referencing side.
     */
    private String getPrimaryKeyCat(final ResultSet resultSet) {
        return getStringOption(resultSet, "PKTABLE_CAT");
    }

    private String getPrimaryKeySchema(final ResultSet resultSet) {
        return getStringOption(resultSet, "PKTABLE_SCHEM");
    }

    private String getPrimaryKeyTable(final ResultSet resultSet) {
        return getStringOption(resultSet, "PKTABLE_NAME");
    }

    private String getPrimaryKeyColumn(final ResultSet resultSet) {
        return getStringOption(resultSet, "PKCOLUMN_NAME");
    }

    private String getForeignKey(final ResultSet resultSet) {
        return getStringOption(resultSet, "FK_NAME");
    }

    private String getForeignKeyCat(final ResultSet resultSet) {
        return getStringOption(resultSet, "FKTABLE_CAT");
    }

    private String getForeignKeySchema(final ResultSet resultSet) {
        return getStringOption(resultSet, "FKTABLE_SCHEM");
    }

    private String getForeignKeyTable(final ResultSet resultSet) {
        return getStringOption(resultSet, "FKTABLE_NAME");
    }

    private String getForeignKeyColumn(final ResultSet resultSet) {
        return getStringOption(resultSet, "FKCOLUMN_NAME");
    }

    /**
     * Builds a schema-level Identifier; the caller's catalog is used only when it is set and the
     * row has none, so a catalog reported by the driver always wins. Example: catalog "main" with
     * a row whose catalog is null gives ("main", schema).
     */
    private Identifier toIdentifierSchema(final ResultSet resultSet, String catalog) {
        String resultCatalog = getCatalog(resultSet);
        if (isValidCatalog(catalog) && (!isValidCatalog(resultCatalog))) {
            resultCatalog = catalog;
        }
        return new Identifier(resultCatalog, getSchema(resultSet), null, null, null);
    }

    /**
     * Table-level variant: the row's catalog is read TABLE_CAT first, and a non-null table_type
     * overrides the row's TABLE_TYPE; the column part stays null.
     */
    private Identifier toIdentifierTable(final ResultSet resultSet, String catalog, final String table_type) {
        String resultCatalog = getCatalogTables(resultSet);
        if (isValidCatalog(catalog)&&(!isValidCatalog(resultCatalog)))
            resultCatalog = catalog;
        String local_table_type = table_type;
        if (local_table_type == null)
            local_table_type = getTableType(resultSet);
        return new Identifier(
            resultCatalog,
            getSchema(resultSet),
            getTable(resultSet),
            local_table_type,
            null
        );
    }

    /**
     * Column-level variant used for both getTables and getColumns rows; passing the table's type
     * lets getColumns rows, which carry no TABLE_TYPE column in JDBC, inherit it from the table.
     */
    private Identifier toIdentifier(final ResultSet resultSet, String catalog, final String table_type) {
        String resultCatalog = getCatalog(resultSet);
        if (isValidCatalog(catalog)&&(!isValidCatalog(resultCatalog))) {
            resultCatalog = catalog;
        }
        String local_table_type = table_type;
        if (local_table_type == null) {
            local_table_type = getTableType(resultSet);
        }
        return new Identifier(
            resultCatalog,
            getSchema(resultSet),
            getTable(resultSet),
            local_table_type,
            getColumn(resultSet)
        );
    }

    /**
     * Gives the current thread the system class loader when it has no context loader; an existing
     * loader is left alone, and security or state errors are logged as warnings instead of being
     * thrown.
     */
    public static void fixClassLoader() {
        try {
            if (Thread.currentThread().getContextClassLoader() == null) {
                ClassLoader loader = ClassLoader.getSystemClassLoader();
                Thread.currentThread().setContextClassLoader(loader);
            }
        } catch (SecurityException e) {
            logger.log(Level.WARNING, "Failed to load Class", e);
            return;
        } catch (IllegalStateException e) {
            logger.log(Level.WARNING, "Failed to load Class", e);
            return;
        }
    }

    /**
     * Read-only is a best-effort request: a driver that rejects it leaves the connection writable,
     * and no error reaches the caller.
     */
    private void setReadOnly() {
        try {
            conn.setReadOnly(true);
        } catch (SQLException e) {

        }
    }

    /**
     * Uses the key-bytes factory method when keyBytes is given, and the plain one otherwise; on
     * failure the username from options, or the empty string, is attached to the
     * ConnectionException. connect calls this again when a connection has to be reopened, and each
     * call replaces conn.
     */
    private void createConnection(final String jdbcURL, final HashMap<String, String> options, final String driverClassName, final byte[] keyBytes) throws JdbcException {
        try {
            if (keyBytes != null) {
                this.conn = ConnectionFactory.getConnectionWithKeyBytes(jdbcURL, options, driverClassName, keyBytes);
            } else {
                this.conn = ConnectionFactory.getConnection(jdbcURL, options, driverClassName);
            }
            this.jdbcURL = jdbcURL;
        } catch (SQLException e) {
            String username = options.getOrDefault("username", "");
            throw new ConnectionException(e.getMessage(), jdbcURL, username, e);
        }
    }

    /**
     * Same as the full overload with no key bytes, so ConnectionFactory.getConnection is the
     * factory method used.
     */
    public void connect(
            final String jdbcURL,
            final HashMap<String, String> options,
            final String driverClassName,
            int loginTimeout,
            boolean readOnly,
            final String jaasConfig,
            final boolean autoCommit
    ) throws JdbcException {
        this.connect(jdbcURL, options, driverClassName, loginTimeout, readOnly, jaasConfig, autoCommit, null);
    }

    /**
     * Steps run in a fixed order: JAAS setup, driver loading, the login timeout, opening the
     * connection, then read-only, batch-update probing and auto-commit, since each later step
     * needs conn to exist.
     */
    public void connect(
            final String jdbcURL,
            final HashMap<String, String> options,
            final String driverClassName,
            int loginTimeout,
            boolean readOnly,
            final String jaasConfig,
            final boolean autoCommit,
            final byte[] keyBytes
    ) throws JdbcException {
        Driver driver = null;
        // When a JAAS configuration is given, it is registered under the JGSS Kerberos initiator
        // entry name before the driver is touched, so the connection attempt can log in with it; a
        // LoginException is reported as a ConnectionException.
        if (jaasConfig != null) {
            try {
                JaasConfiguration.initConfig("com.sun.security.jgss.krb5.initiate", jaasConfig);
            } catch (LoginException e) {
                String username = options.getOrDefault("username", "");
                throw new ConnectionException(e.getMessage(), jdbcURL, username, e);
            }
        }
        try {
            // The instance serves to check that the class loads and really implements Driver; a
            // class that is not a Driver, cannot be found, or cannot be instantiated becomes
            // DriverNotFound.
            driver = (Driver)Class.forName(driverClassName).newInstance();
        } catch (ClassCastException e) {
            throw new DriverNotFound("Specified driver class is invalid", driverClassName, null);
        } catch (ClassNotFoundException e) {
            throw new DriverNotFound(e.getMessage(), driverClassName, e);
        } catch (InstantiationException e) {
            throw new DriverNotFound("Specified driver class is invalid", driverClassName, e);
        } catch (IllegalAccessException e) {
            throw new DriverNotFound(e.getMessage(), driverClassName, e);
        }
        // DriverManager.setLoginTimeout is global to the JVM, so this value applies to every later
        // DriverManager connection, not just this one.
        DriverManager.setLoginTimeout(loginTimeout);
        this.driverClassName = driverClassName;
        createConnection(jdbcURL, options, driverClassName, keyBytes);
        if (readOnly)
            setReadOnly();
        try {
            this.supportsBatchUpdates = conn.supportsBatchUpdates();
        } catch (SQLException e) {
            /* just ignore */
        } catch (UndeclaredThrowableException e) {
            /* ignore only an SQLException wrapped by a proxied call, rethrow anything else */
            Throwable t = e.getUndeclaredThrowable();
            // Unwraps the chain a dynamic proxy produces: the UndeclaredThrowableException holds
            // an InvocationTargetException, which holds the exception the real method threw. The
            // exception is swallowed only when that innermost one is an SQLException; a null or
            // other cause at either level rethrows the outer exception.
            if (t == null) {
                throw e;
            } else {
                if(!(t instanceof InvocationTargetException)) {
                    throw e;
                } else {
                    InvocationTargetException e2 = (InvocationTargetException)t;
                    t = e2.getTargetException();
                    if (t == null) {
                        throw e;
                    } else {
                        if (!(t instanceof SQLException))
                            throw e;
                    }
                }
            }
        }
        try {
            // Failure to set auto-commit is ignored here; verifyAutoCommit below decides whether
            // the rest of connect runs.
            conn.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            /* just ignore */
        }
        // When conn.verifyAutoCommit returns false, the schema probe that follows is skipped and
        // connect ends with the connection as it is.
        if (!conn.verifyAutoCommit())
            return;
        // The probe runs only when auto-commit was requested off.
        if (!autoCommit) {
            ResultSet resultSet = null;
            String catalog = null;
            try {
                catalog = conn.getCatalog();
                DatabaseMetaData metaData = conn.getMetaData();
                resultSet = conn.getSchemas();
                while (resultSet.next()) {

                }
            } catch (SQLException e) {
                String error_str = e.getMessage();
                // The loop above only reads the schema list through, with auto-commit off, to
                // bring out an error. When the message mentions nested transactions, a fresh
                // connection, opened the same way, replaces the closed current one and read-only is
                // applied again.
                if (error_str != null && error_str.contains("Nested transactions not supported")) {
                    conn.close();
                    createConnection(jdbcURL, options, driverClassName, keyBytes);
                    if (readOnly)
                        setReadOnly();
                }
            }
        }
    }

    /**
     * Calling it again once conn is null does nothing; afterwards every metadata method needs a
     * new connect.
     */
    public void close() {
        if (this.conn != null) {
            this.conn.close();
        }
        this.conn = null;
    }

    /**
     * Turns SQLException into JdbcException so the row loops share the JdbcException signature of
     * their callers.
     */
    protected void closeResult(ResultSet rs) throws JdbcException {
        try {
            rs.close();
        } catch (SQLException e) {
            throw new JdbcException(e.getMessage(), e);
        }
    }

    /**
     * Same wrapping for ResultSet.next, used as the loop condition in every metadata scan.
     */
    protected boolean checkNext(ResultSet rs) throws JdbcException {
        try {
            return rs.next();
        } catch (SQLException e) {
            throw new JdbcException(e.getMessage(), e);
        }
    }

    /**
     * Reads the connection's catalog first so that rows without one inherit it; any driver error
     * while starting the query becomes a SchemasException carrying the catalog read so far, which
     * is null if getCatalog itself failed.
     */
    public List<Identifier> getSchemas() throws JdbcException {
        String catalog = null;
        ResultSet resultSet = null;
        List<Identifier> result;
        try {
            catalog = conn.getCatalog();
            DatabaseMetaData metaData = conn.getMetaData();
            resultSet = conn.getSchemas();
        } catch (SQLException e) {
            throw new SchemasException(e.getMessage(), catalog, e);
        }
        result = new ArrayList<Identifier>();
        while (checkNext(resultSet)) {
            result.add(toIdentifierSchema(resultSet, catalog));
        }
        closeResult(resultSet);
        return result;
    }

    /**
     * Turns any JdbcException into an empty list, so the per-table key scans skip a schema whose
     * tables cannot be listed.
     */
    protected List<Identifier> getTablesSafe(final String schema, final String table, final String catalog) {
        try {
            return getTables(schema, table, catalog);
        } catch (JdbcException e) {
            return new ArrayList<Identifier>();
        }
    }

    /**
     * When the caller names no catalog but the connection has one, the query runs first with the
     * caller's catalog. If that yields nothing or fails with TablesException, it runs again with
     * the connection's catalog. Example: catalog null and connection catalog "main" call
     * getTablesImpl(schema, table, null), then, on zero rows, getTablesImpl(schema, table,
     * "main"). Otherwise one query runs with the given catalog.
     */
    public List<Identifier> getTables(final String schema, final String table, final String catalog) throws JdbcException {
        boolean isCatalogDefined = isValidCatalog(catalog);
        String anotherCatalog = null;
        try {
            anotherCatalog = conn.getCatalog();
        } catch (SQLException e) {
            throw new TablesException(e.getMessage(), catalog, schema, table, e);
        }
        boolean isAnotherCatalogDefined = isValidCatalog(anotherCatalog);
        if ((!isCatalogDefined) && isAnotherCatalogDefined) {
            /* Try any possible catalogs */
            List<Identifier> result;
            try {
                result = getTablesImpl(schema, table, catalog);
                if (!result.isEmpty())
                    return result;
            } catch (TablesException e) {
            }
            return getTablesImpl(schema, table, anotherCatalog);
        }
        return getTablesImpl(schema, table, catalog);
    }

    protected List<Identifier> getTablesImpl(final String schema, final String table, String catalog) throws JdbcException {
        ResultSet resultSet = null;
        // Table types come from conn.getTableTypes and serve as the type filter of the getTables
        // call.
        String tableTypes[] = conn.getTableTypes();
        String resultCatalog = null;
        try {
            resultCatalog = conn.getCatalog();
            resultSet = conn.getTables(catalog, schema, table, tableTypes);
        } catch (SQLException e) {
            throw new TablesException(e.getMessage(), catalog, schema, table, e);
        }
        // The connection catalog replaces an unset catalog only after the query, so the filter
        // stays open while identifiers still get a catalog to fall back on.
        if (!isValidCatalog(catalog))
            catalog = resultCatalog;
        List<Identifier> result = new ArrayList<Identifier>();
        while (checkNext(resultSet)) {
            result.add(toIdentifierTable(resultSet, catalog, null));
        }
        closeResult(resultSet);
        return result;
    }

    /**
     * Maps each referenced column of this table (PKCOLUMN_NAME) to the foreign keys pointing at
     * it; in each ForeignKey the first Identifier is the referencing side and the second the
     * referenced side. An SQLFeatureNotSupportedException, or any SQLException whose message
     * contains "not supported", yields an empty map instead of an error.
     */
    private HashMap<String, List <ForeignKey> > getExportedKeys(DatabaseMetaData metaData, final String catalog, final String schema, final String table) throws JdbcException {
        ResultSet resultSet = null;
        HashMap<String, List <ForeignKey> > result = new HashMap<String, List<ForeignKey> >();
        try {
            resultSet = metaData.getExportedKeys(catalog, schema, table);
        } catch (SQLFeatureNotSupportedException e) {
            return result;
        } catch (SQLException e) {
            if (e.getMessage() != null) {
                if (e.getMessage().contains("not supported")) {
                    return result;
                }
            }
            throw new TablesException(e.getMessage(), catalog, schema, table, e);
        }
        while(checkNext(resultSet)) {
            String fcolumn = getPrimaryKeyColumn(resultSet);
            String fschema = getPrimaryKeySchema(resultSet);
            String ftable  = getPrimaryKeyTable(resultSet);
            String fcatalog = getPrimaryKeyCat(resultSet);
            String fkey_name = getForeignKey(resultSet);
            String fkey_catalog = getForeignKeyCat(resultSet);
            String fkey_schema = getForeignKeySchema(resultSet);
            String fkey_table = getForeignKeyTable(resultSet);
            String fkey_column = getForeignKeyColumn(resultSet);
            // A row with no catalog on either side inherits the catalog used for the query.
            if( fkey_catalog == null)
                fkey_catalog = catalog;
            if(fcatalog == null)
                fcatalog = catalog;
            ForeignKey entry = new ForeignKey(
                new Identifier(fkey_catalog, fkey_schema, fkey_table, null, fkey_column),
                new Identifier(fcatalog, fschema, ftable, null, fcolumn),
                fkey_name,
                ForeignKey.EXPORTED_KEY
            );
            // Rows without a referenced column name are left out, since the map is keyed by it;
            // several keys on one column collect in one list.
            if(entry != null && fcolumn != null) {
                if(!result.containsKey(fcolumn)) {
                    result.put(fcolumn, new ArrayList<ForeignKey>());
                }
                result.get(fcolumn).add(entry);
            }
        }
        closeResult(resultSet);
        return result;
    }

    /**
     * Mirror of getExportedKeys for the keys this table holds: the map is keyed by the local
     * referencing column (FKCOLUMN_NAME), while the Identifier order stays referencing side first
     * and referenced side second. Both maps can therefore be looked up by this table's column
     * names.
     */
    private HashMap<String, List<ForeignKey> > getImportedKeys(DatabaseMetaData metaData, final String catalog, final String schema, final String table) throws JdbcException {
        ResultSet resultSet = null;
        HashMap<String, List<ForeignKey> > result = new HashMap<String, List<ForeignKey> >();
        try {
            resultSet = metaData.getImportedKeys(catalog, schema, table);
        } catch (SQLFeatureNotSupportedException e) {
            return result;
        } catch (SQLException e) {
            if (e.getMessage() != null) {
                if (e.getMessage().contains("not supported")) {
                    return result;
                }
            }
            throw new TablesException(e.getMessage(), catalog, schema, table, e);
        }
        while(checkNext(resultSet)) {
            String fcolumn = getForeignKeyColumn(resultSet);
            String fschema = getForeignKeySchema(resultSet);
            String ftable  = getForeignKeyTable(resultSet);
            String fcatalog = getForeignKeyCat(resultSet);
            String fkey_name = getForeignKey(resultSet);
            String fkey_catalog = getPrimaryKeyCat(resultSet);
            String fkey_schema = getPrimaryKeySchema(resultSet);
            String fkey_table = getPrimaryKeyTable(resultSet);
            String fkey_column = getPrimaryKeyColumn(resultSet);
            if(fkey_catalog == null)
                fkey_catalog = catalog;
            if(fcatalog == null)
                fcatalog = catalog;
            ForeignKey entry = new ForeignKey(
                new Identifier(fcatalog, fschema, ftable, null, fcolumn),
                new Identifier(fkey_catalog, fkey_schema, fkey_table, null, fkey_column),
                fkey_name,
                ForeignKey.IMPORTED_KEY
            );
            if(entry != null && fcolumn != null) {
                if(!result.containsKey(fcolumn)) {
                    result.put(fcolumn, new ArrayList<ForeignKey>());
                }
                result.get(fcolumn).add(entry);
            }
        }
        closeResult(resultSet);
        return result;
    }

    /**
     * Maps each primary-key column to ForeignKey entries marked PRIMARY_KEY, with no referencing
     * side and the key name from PK_NAME; the same unsupported-feature handling as in the
     * foreign-key readers applies.
     */
    private HashMap<String, List <ForeignKey> > getPrimaryKeysExt(DatabaseMetaData metaData, final String catalog, final String schema, final String table) throws JdbcException {
        ResultSet resultSet = null;
        HashMap<String, List <ForeignKey> > result = new HashMap<String, List<ForeignKey> >();
        try {
            resultSet = metaData.getPrimaryKeys(catalog, schema, table);
        } catch (SQLFeatureNotSupportedException e) {
            return result;
        } catch (SQLException e) {
            if (e.getMessage() != null) {
                if (e.getMessage().contains("not supported")) {
                    return result;
                }
            }
            throw new TablesException(e.getMessage(), catalog, schema, table, e);
        }
        while(checkNext(resultSet)) {
            String column = getColumn(resultSet);
            String fschema = getSchema(resultSet);
            String ftable = getTable(resultSet);
            String fcatalog = getCatalog(resultSet);
            // A row without a catalog takes the one used for the query.
            if (fcatalog == null)
                fcatalog = catalog;
            String pkey_name = getPrimaryKey(resultSet);
            ForeignKey entry = new ForeignKey(
                null,
                new Identifier(fcatalog, fschema, ftable, null, column),
                pkey_name,
                ForeignKey.PRIMARY_KEY
            );
            if(entry != null && column != null) {
                if(!result.containsKey(column)) {
                    result.put(column, new ArrayList<ForeignKey>());
                }
                result.get(column).add(entry);
            }
        }
        closeResult(resultSet);
        return result;
    }

    /**
     * Reduces the primary-key entries to a map from column name to a list of what getForeignKey
     * returns for each entry, in result order; getTableColumns treats any column present in this
     * map as part of the primary key.
     */
    private HashMap<String, List<String> > getPrimaryKeys(DatabaseMetaData metaData, final String catalog, final String schema, final String table) throws JdbcException {
        HashMap<String, List <ForeignKey> > key_entries = getPrimaryKeysExt(metaData, catalog, schema, table);
        HashMap<String, List <String> > primary_keys = new HashMap<String, List<String> >();
        for (String column: key_entries.keySet()) {
            List<String> key_names = new ArrayList<String>();
            primary_keys.put(column, key_names);
            List<ForeignKey> local_keys = key_entries.get(column);
            for(int i=0;i<local_keys.size();i++) {
                ForeignKey entry = local_keys.get(i);
                String key_name = entry.getForeignKey();
                key_names.add(key_name);
            }
        }
        return primary_keys;
    }

    /**
     * Appends every list in the map to keys and returns true only when the map was empty, which
     * means the catalog-wide query found nothing and a per-table retry is wanted.
     */
    private boolean mergeHash(List<ForeignKey> keys, HashMap<String, List<ForeignKey>> keys_by_column) {
        for (String column: keys_by_column.keySet()) {
            keys.addAll(keys_by_column.get(column));
        }
        return keys_by_column.isEmpty();
    }

    /**
     * First asks for primary, exported and imported keys across the whole schema, with table null.
     * If all three come back non-empty, the list is returned at once; otherwise only the key kinds
     * that came back empty are asked for again, table by table. Example: primary keys found but
     * exported and imported empty means the per-table loop runs only the exported and imported
     * lookups. If getCatalog or getMetaData fails up front, all flags stay true and every kind is
     * collected per table.
     */
    public List<ForeignKey> getSchemaKeys(final String schema, String catalog) throws JdbcException {
        DatabaseMetaData databaseMetaData = null;
        List<ForeignKey> keys = new ArrayList<ForeignKey>();
        boolean get_primary_keys = true;
        boolean get_exported_keys = true;
        boolean get_imported_keys = true;
        try {
            String _catalog = conn.getCatalog();
            if (!isValidCatalog(catalog))
                catalog = _catalog;
            databaseMetaData = conn.getMetaData();
            try {
                get_primary_keys = mergeHash(keys, getPrimaryKeysExt(databaseMetaData, catalog, schema, null));
            } catch (SQLException e) {
                /* Try to work around the feature what's not supported by the driver */
            }
            try {
                get_exported_keys = mergeHash(keys, getExportedKeys(databaseMetaData, catalog, schema, null));
            } catch (SQLException e) {
                /* Try to work around the feature what's not supported by the driver */
            }
            get_imported_keys = mergeHash(keys, getImportedKeys(databaseMetaData, catalog, schema, null));
            if (!(get_exported_keys || get_imported_keys || get_primary_keys))
                return keys;
        } catch (SQLException e) {
            /* Try to do it the brute way */
        }
        // Tables are listed through getTablesSafe, so a failure there gives an empty list and only
        // the keys already merged are returned.
        List<Identifier> tables = getTablesSafe(schema, null, catalog);
        try {
            for (Identifier identifier: tables) {
                String table = identifier.getTable();
                // Metadata is fetched from conn again for each table; an SQLException there stops
                // the loop and becomes a TablesException naming the schema.
                DatabaseMetaData local_databaseMetaData  = conn.getMetaData();
                if (get_primary_keys) {
                    try {
                        mergeHash(keys, getPrimaryKeysExt(local_databaseMetaData, catalog, schema, table));
                    } catch (SQLException e) {
                        /* Try to work around the feature what's not supported by the driver */
                    }
                }
                if (get_exported_keys) {
                    try {
                        mergeHash(keys, getExportedKeys(local_databaseMetaData, catalog, schema, table));
                    } catch (SQLException e) {
                        /* Try to work around the feature what's not supported by the driver */
                    }
                }
                if (get_imported_keys) {
                    try {
                        mergeHash(keys, getImportedKeys(local_databaseMetaData, catalog, schema, table));
                    } catch(SQLException e) {
                        /* Try to work around the feature what's not supported by the driver */
                    }
                }
            }
        } catch (SQLException e) {
            throw new TablesException(e.getMessage(), catalog, schema, null, e);
        }
        return keys;
    }

    /**
     * Works like getSchemaKeys across the whole catalog: catalog-wide lookups run first, and then,
     * only for the key kinds that came back empty, a walk covers every schema and its tables.
     */
    public List<ForeignKey> getAllKeys(String catalog) throws JdbcException {
        DatabaseMetaData databaseMetaData = null;
        List<ForeignKey> keys = new ArrayList<ForeignKey>();
        boolean get_primary_keys = true;
        boolean get_exported_keys = true;
        boolean get_imported_keys = true;
        try {
            String _catalog = conn.getCatalog();
            if (!isValidCatalog(catalog))
                catalog = _catalog;
            databaseMetaData = conn.getMetaData();
            try {
                get_primary_keys = mergeHash(keys, getPrimaryKeysExt(databaseMetaData, catalog, null, null));
            } catch (SQLException e) {
                /* Try to work around the feature what's not supported by the driver */
            }
            try {
                get_exported_keys = mergeHash(keys, getExportedKeys(databaseMetaData, catalog, null, null));
            } catch (SQLException e) {
                /* Try to work around the feature what's not supported by the driver */
            }
            get_imported_keys = mergeHash(keys, getImportedKeys(databaseMetaData, catalog, null, null));
            if (!(get_exported_keys || get_imported_keys || get_primary_keys))
                return keys;
        } catch (SQLException e) {
            /* Try to do it the brute way */
        }
        // A driver that reports no schemas gets one placeholder Identifier with a null schema, so
        // tables are still listed once without a schema filter.
        List<Identifier> schemas = getSchemas();
        if (schemas.isEmpty()) {
            schemas.add(new Identifier(catalog, null, null, null, null));
        }
        try {
            for (Identifier schemaIdentifier: schemas) {
                String schema = schemaIdentifier.getSchema();
                // Schemas named exactly SYS or SYSTEM are skipped; a null schema is scanned.
                if (schema != null) {
                    if (schema.equals("SYS") || schema.equals("SYSTEM")) {
                        /* Skip internal oracle database */
                        continue;
                    }
                }

                List<Identifier> tables = getTablesSafe(schema, null, catalog);

                for (Identifier identifier: tables) {
                    String table = identifier.getTable();
                    DatabaseMetaData local_databaseMetaData  = conn.getMetaData();
                    if (get_primary_keys) {
                        try {
                            mergeHash(keys, getPrimaryKeysExt(local_databaseMetaData, catalog, schema, table));
                        } catch (SQLException e) {
                            /* Try to work around the feature what's not supported by the driver */
                        }
                    }
                    if (get_exported_keys)
                        try {
                            mergeHash(keys, getExportedKeys(local_databaseMetaData, catalog, schema, table));
                        } catch (SQLException e) {
                            /* Try to work around the feature what's not supported by the driver */
                        }
                    if (get_imported_keys) {
                        try {
                            mergeHash(keys, getImportedKeys(local_databaseMetaData, catalog, schema, table));
                        } catch(SQLException e) {
                            /* Try to work around the feature what's not supported by the driver */
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new TablesException(e.getMessage(), catalog, null, null, e);
        }
        return keys;
    }

    /**
     * Resolves the name to exactly one table first, then reads its columns and attaches key
     * information to each.
     */
    public List<Column> getTableColumns(
            final String schema,
            final String table,
            final String catalog
    ) throws JdbcException {
        Identifier ident = null;
        ResultSet resultSet = null;
        DatabaseMetaData metaData = null;
        int count = 0;
        String effectiveCatalog = catalog;
        String tableTypes[] = conn.getTableTypes();
        try {
            String connectionCatalog = conn.getCatalog();
            if (!isValidCatalog(catalog))
                effectiveCatalog = connectionCatalog;
            metaData = conn.getMetaData();
            resultSet = conn.getTables(effectiveCatalog, schema, table, tableTypes);
        } catch (SQLException e) {
            throw new TablesException(e.getMessage(), effectiveCatalog, schema, table, e);
        }
        // ident ends as the last row seen, and count decides the outcome: 0 rows throws
        // TableNotFound, and more than 1 throws TooManyTables. Example: a table pattern that
        // matches two tables gives count 2 and a TooManyTables carrying 1 and 2.
        while (checkNext(resultSet)) {
            ident = toIdentifier(resultSet, effectiveCatalog, null);
            count++;
        }
        closeResult(resultSet);
        if (count > 1) {
            throw new TooManyTables("Can't return columns for more than one table", effectiveCatalog, schema, table, 1, count, null);
        }
        if (ident == null) {
            throw new TableNotFound("Table not found", effectiveCatalog, schema, table, null);
        }
        HashMap<String, List<String> > primary_keys = new HashMap<String,List<String> >();
        HashMap<String, List<ForeignKey> > exported_keys = new HashMap<String, List<ForeignKey> >();
        HashMap<String, List<ForeignKey> > imported_keys = new HashMap<String, List<ForeignKey> > ();
        // The key maps stay empty unless conn.checkKeys() is true; unlike in getSchemaKeys, errors
        // from these lookups propagate as TablesException.
        if (conn.checkKeys()) {
            primary_keys = getPrimaryKeys(metaData, effectiveCatalog, schema, table);
            exported_keys = getExportedKeys(metaData, effectiveCatalog, schema, table);
            imported_keys = getImportedKeys(metaData, effectiveCatalog, schema, table);
        }
        // The same empty list instances are handed to every column that has no keys of a given
        // kind.
        List<String> empty_primary_keys = new ArrayList<String>();
        List<ForeignKey> empty_foreign_keys = new ArrayList<ForeignKey>();
        try {
            resultSet = conn.getColumns(effectiveCatalog, schema, table, null);
        } catch (SQLException e) {
            throw new TablesException(e.getMessage(), effectiveCatalog, schema, table, e);
        }
        List<Column> columns = new ArrayList<Column>();
        while (checkNext(resultSet)) {
            String column_name = getColumn(resultSet);
            List<String> pk = null;
            if (primary_keys.containsKey(column_name)) {
                pk = primary_keys.get(column_name);
            } else {
                pk = empty_primary_keys;
            }
            List<ForeignKey> ek = null;
            if (exported_keys.containsKey(column_name)) {
                ek = exported_keys.get(column_name);
            } else {
                ek = empty_foreign_keys;
            }
            List<ForeignKey> fk = null;
            if (imported_keys.containsKey(column_name)) {
                fk = imported_keys.get(column_name);
            } else {
                fk = empty_foreign_keys;
            }
            // The table type comes from ident because getColumns rows carry no TABLE_TYPE column;
            // the primary-key flag is true whenever the column name appears in the primary-key
            // map, even when its key name is null.
            columns.add(new Column(
                toIdentifier(resultSet, effectiveCatalog, ident.getTableType()),
                getColumnDataTypeName(resultSet),
                primary_keys.containsKey(column_name),
                pk,
                ek,
                fk,
                getColumnPrecision(resultSet),
                getColumnScale(resultSet),
                getColumnDataType(resultSet),
                getColumnIsNullable(resultSet),
                getColumnDefaultValue(resultSet)
            ));
        }
        closeResult(resultSet);
        return columns;

    }
}
