package com.dorralin.drjdbc.exceptions;

/**
 * Data could not be encoded or decoded in the byte record format.
 */
public class EncodingException extends JdbcException {
    public EncodingException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
