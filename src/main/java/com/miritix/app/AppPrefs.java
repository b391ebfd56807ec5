/*
 * Typed key-value store returned by App.prefs(); each setter returns AppPrefs so calls can chain,
 * as in set(a, 1).set(b, true).
 */
package com.miritix.app;

public interface AppPrefs {
	boolean has(String key);
	<TEnum extends Enum<?>> TEnum get(String key, TEnum defaultValue);
	AppPrefs set(String key, Enum<?> value);	
	String get(String key, String defaultValue);
	AppPrefs set(String key, String value);
	long get(String key, long defaultValue);
	AppPrefs set(String key, long value);
	int get(String key, int defaultValue);
	AppPrefs set(String key, int value);
	float get(String key, float defaultValue);
	AppPrefs set(String key, float value);
	boolean get(String key, boolean defaultValue);
	AppPrefs set(String key, boolean value);
}
