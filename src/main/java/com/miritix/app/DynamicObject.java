/*
 * Name-based access to an object's properties and methods, checked first with hasProp and
 * hasMethod.
 */
package com.miritix.app;

public interface DynamicObject {	
	Object prop(String property);
	Object invoke(String property);
	boolean hasProp(String property);
	boolean hasMethod(String method);
}
