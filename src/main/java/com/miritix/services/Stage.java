/*
 * Load-shedding stages None to Four, each carrying its integer code. Jackson builds values through
 * fromString, which accepts either the constant name or the code.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum Stage {
	None(0),
	One(1),
	Two(2),
	Three(3),
	Four(4);
	
    private final int _value;
    private Stage (Integer value) {
        _value = value;
    }

    public int value() { return _value; }
    /**
     * Linear scan over the five constants. For example, 3 returns Three, and any code outside 0 to
     * 4 throws IllegalArgumentException.
     */
    public static Stage fromInt(int val) {
    	for (Stage entry : values()) {
    		if (val == entry.value()) {
    			return entry;
    		}
    	}
    	throw new IllegalArgumentException();
    }
    @JsonCreator
    public static Stage fromString(String val) {
    	for (Stage entry : values()) {
    		if (entry.name().equalsIgnoreCase(val))
    			return entry;
    	}
    	
    	try {
    		Integer parsedInt = Integer.parseInt(val);
    		return fromInt(parsedInt);
    	} catch (Exception e) {
    		
    	}
    	throw new IllegalArgumentException();
    }
    
    @Override
    public String toString() {
    	// Returns the numeric code, for example Two gives "2", which fromString maps back to Two.
    	return "" + _value;
    }
}
