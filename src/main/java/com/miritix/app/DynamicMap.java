/*
 * A HashMap used as a DynamicObject: properties are map entries, so prop gives null for absent
 * keys and null values alike, and hasProp tells them apart. No methods exist, and invoke always
 * throws.
 */
package com.miritix.app;

import java.util.HashMap;

public class DynamicMap extends HashMap<String, Object> implements DynamicObject {	

	private static final long serialVersionUID = 165409006836895178L;

	@Override
	public Object prop(String property) {
		return get(property);
	}

	@Override
	public Object invoke(String property) {
		throw new RuntimeException("DynamicMap doesnt support invoke");		
	}

	@Override
	public boolean hasProp(String property) {
		return containsKey(property);
	}

	@Override
	public boolean hasMethod(String method) {
		return false;
	}
}
