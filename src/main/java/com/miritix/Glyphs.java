/*
 * String constants for the degree sign and the Celsius unit.
 */
package com.miritix;

public class Glyphs {

	public static final String degree = "\u00B0";
	public static final String celcius = "\u00B0C";
}
