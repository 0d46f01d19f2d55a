/*
 * Decodes a block of length-prefixed UTF-8 fields into a reusable grid of Strings, indexed by row
 * and then column. allocate must run first to size the grid and set the column count; setData then
 * fills rows from the bytes and leaves the count of rows read in actualRows.
 */
package com.dorralin.drjdbc;

import com.dorralin.drjdbc.exceptions.EncodingException;
import com.dorralin.drjdbc.exceptions.JdbcException;

import java.io.UnsupportedEncodingException;

class ConvertInputData {
    private int maxRows = 0;
    private int maxColumns = 0;
    int actualRows = 0;
    int actualColumns = 0;
    String[][] converted = null;
 
    /**
     * The grid only grows, and it is replaced, dropping its contents, when either size exceeds the
     * largest seen so far. For example, allocate(3, 10) then allocate(5, 4) reallocates to 10 rows
     * by 5 columns.
     */
    public void allocate(int columns, int rows) {
    	boolean resize = false;
    	if (columns > this.maxColumns) {
    		resize = true;
    		this.maxColumns = columns;
    	}
    	if (rows > this.maxRows) {
    		resize = true;
    		this.maxRows = rows;
    	}
    	if (resize) {
    		converted = new String[this.maxRows][this.maxColumns];
    	}
    	
    	actualColumns = columns;
    }
    
    public void setData(byte[] data) throws JdbcException {
    	String column = new String();
    	actualRows = 0;
    	int ix=0;
    	int length = data.length;
		int numBytes = 0;

		// Each row is a 4-byte int followed by actualColumns fields, and each field is a 4-byte
		// length plus that many bytes. A zero length yields an empty string, not null.
		while (ix < length) {
			// numBytes in first entry is unneeded, just ignore
			numBytes = ConvertInputHeader.byteArrayToLeInt(data, ix);
			ix += 4;
			for (int i=0; i<actualColumns; i++) {
				numBytes = ConvertInputHeader.byteArrayToLeInt(data, ix);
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
   	    		converted[actualRows][i] = column;
			}
			actualRows++;
		}
    }
}
