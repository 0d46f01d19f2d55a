package com.dorralin.drjdbc.exceptions;

import java.sql.SQLException;

/**
 * The base of every exception the drjdbc library throws.
 */
public class JdbcException extends SQLException {
    public JdbcException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
