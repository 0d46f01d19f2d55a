/*
 * Parses a header block into column names: a leading 4-byte value that is skipped, then repeated
 * 4-byte little-endian lengths, each followed by that many UTF-8 bytes.
 */
package com.dorralin.drjdbc;

import com.dorralin.drjdbc.exceptions.EncodingException;
import com.dorralin.drjdbc.exceptions.JdbcException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

class ConvertInputHeader {
    ArrayList<String> columns = new ArrayList<String>();
    
    public void setColumns(byte[] data) throws JdbcException {
    	String column = new String();
    	int ix=0;
    	int length = data.length;
    	int numBytes = byteArrayToLeInt(data, ix);
    	ix += 4;
    	// The list is reused across calls, so earlier names are dropped before the new ones are
    	// added.
    	columns.clear();

    	while (ix < length) {
    		numBytes = byteArrayToLeInt(data, ix);
    		ix += 4;
        	if (numBytes == 0) {
        		column = "";
        	} else {
        		try {
					column = new String(data, ix, numBytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new EncodingException(e.getMessage(), e);
				}
        	}
        	ix += numBytes;
        	columns.add(column);
    	}
    }
    
    /**
     * Reads four bytes as a signed little-endian int: bytes 05 01 00 00 give 5 + 1*256 = 261. Only
     * the top byte keeps its sign, so FF FF FF FF gives -1.
     */
    public static int byteArrayToLeInt(byte[] b, int offset) {
        byte[] bb = Arrays.copyOfRange(b, offset, offset + 4);

        return (bb[3] << 24) | ((bb[2] & 0xff) << 16) |
       	                ((bb[1] & 0xff) << 8)  | (bb[0] & 0xff);
    }
}
