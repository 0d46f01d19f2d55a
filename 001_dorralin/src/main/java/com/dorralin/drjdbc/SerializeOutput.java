package com.dorralin.drjdbc;

import com.dorralin.drjdbc.exceptions.EncodingException;
import com.dorralin.drjdbc.exceptions.JdbcException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

// Serializes string values into records; each record and each value is
// preceded by its length as a 32-bit little-endian integer.
class SerializeOutput {

    /**
     * Records holds finished records. Single collects the values of the current record until
     * finishLine writes its length prefix.
     */
    ByteArrayOutputStream records = new ByteArrayOutputStream();
    ByteArrayOutputStream single = new ByteArrayOutputStream();

    byte[] encodedValue = new byte[4]; // Buffer for one 4-byte little-endian size

    final int shift3 = 24;
    final int shift2 = 16;
    final int shift1 = 8;

    public void reset() {
        single.reset();
        records.reset();
    }

    public void startLine() {
        single.reset();
    }

    /**
     * Single is not cleared here, so each new record must begin with startLine. A record with
     * values "ab" and null has a 10-byte body, 6 bytes plus 4, and is written as 0A 00 00 00
     * followed by that body.
     */
    public void finishLine() throws JdbcException {
        try {
            writeSize(single.size(), records); // Record the line length
            records.write(single.toByteArray());
        } catch (IOException ex) {
            throw new EncodingException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns a shared buffer that the next call overwrites. For example, 258 encodes as 02 01 00
     * 00.
     */
    public byte[] leIntToByteArray(int len) {
        encodedValue[3] = (byte) (len >> shift3);
        encodedValue[2] = (byte) (len >> shift2);
        encodedValue[1] = (byte) (len >> shift1);
        encodedValue[0] = (byte) len;
        return encodedValue;

    }

    /**
     * This reverses leIntToByteArray. The top byte is left unmasked, so its sign carries into the
     * result. Bytes past the end of b are read as zero.
     */
    public int byteArrayToLeInt(byte[] b, int offset) {
        byte[] swap = Arrays.copyOfRange(b, offset, offset + 4);
        return ((swap[3]) << shift3)
                | ((swap[2] & 0xff) << shift2)
                | ((swap[1] & 0xff) << shift1)
                | (swap[0] & 0xff);

    }

    // Write an integer in 32-bit little-endian format to given ByteArrayOutputStream.
    public void writeSize(int len, ByteArrayOutputStream barray) throws JdbcException {
        try {
            barray.write(leIntToByteArray(len));
        } catch (IOException ex) {
            throw new EncodingException(ex.getMessage(), ex);
        }
    }

    // Null and empty strings are written as a zero length.
    // Normal values are written as sequences of UTF8-encoded bytes, preceded by 4-byte values
    // indicating their lengths. 

    public void addStringValue(String value) throws JdbcException {
        if (value == null || value.length() == 0) {
            writeSize(0, single);
        } else {
            byte[] valueBytes;
            try {
                // The length prefix counts UTF-8 bytes, not characters, so é is written with
                // length 2.
                valueBytes = value.getBytes("UTF-8");
                writeSize(valueBytes.length, single);
                single.write(valueBytes);
            } catch (IOException ex) {
                throw new EncodingException(ex.getMessage(), ex);
            }
        }
    }

    public byte[] getBuffer() {
        return records.toByteArray();
    }
}
