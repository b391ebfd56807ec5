/*
 * Logging contract behind App.log(); each call names a source object, and App passes %s-style text
 * with arguments.
 */
package com.miritix.app;

public interface AppLog {
	void setDebug(boolean debug);
	void info(Object source, String text, Object... args);
	void error(Object source, String text, Object... args);
	void error(Object source, Throwable ex);
	void error(Object source, Throwable ex, String text, Object... args);
	void debug(Object source, String text, Object... args);
	void warn(Object source, String text, Object... args);
	void warn(Object source, Throwable ex);
}
