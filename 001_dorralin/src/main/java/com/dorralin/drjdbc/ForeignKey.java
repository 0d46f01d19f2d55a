/*
 * Holds one key link between two column identifiers, along with its key name and a kind code from
 * the three constants. All of these are set once by the constructor.
 */
package com.dorralin.drjdbc;

class ForeignKey {
	public static final int EXPORTED_KEY = 1;
	public static final int IMPORTED_KEY = 2;
	public static final int PRIMARY_KEY = 3;
	
	private Identifier primaryIdentifier;
    public  Identifier getPrimaryIdentifier() { return primaryIdentifier; }
    private Identifier foreignIdentifier;
    public  Identifier getForeignIdentifier() { return foreignIdentifier; }
 
    private String foreignKey = null;
    public  String getForeignKey() {return foreignKey; }

    private int keyType;
    public  int getKeyType() {return keyType; }
    
    /**
     * Takes the foreign identifier before the primary one. keyType is stored without checking it
     * against the constants.
     */
    public ForeignKey(Identifier foreignIdentifier,
    			Identifier primaryIdentifier,
    			String foreignKey,
    			int keyType) {
    	this.foreignIdentifier = foreignIdentifier;
    	this.primaryIdentifier = primaryIdentifier;
    	this.foreignKey = foreignKey;
    	this.keyType = keyType;
    }
}
