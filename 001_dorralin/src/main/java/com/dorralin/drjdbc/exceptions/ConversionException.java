package com.dorralin.drjdbc.exceptions;

/**
 * A value could not be converted to or from its SQL type.
 */
public class ConversionException extends JdbcException {
    public ConversionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
