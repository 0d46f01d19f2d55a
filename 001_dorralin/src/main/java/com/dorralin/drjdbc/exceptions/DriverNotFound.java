package com.dorralin.drjdbc.exceptions;

/**
 * The JDBC driver class could not be loaded.
 */
public class DriverNotFound extends JdbcException {
    public DriverNotFound(String msg, String driverClass, Throwable cause) {
        super(msg, cause);
    }
}
