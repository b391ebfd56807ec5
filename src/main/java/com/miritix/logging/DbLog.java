/*
 * Stores log messages as rows through the ActiveAndroid ORM, one LogEntry per call with a
 * one-letter type code, the resolved tag and the text. Each write catches its own Exception and
 * prints the stack trace, so such a failure never reaches the caller. One shared instance comes
 * from inst(). clear empties the stored rows, while list and size read them.
 */
package com.miritix.logging;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.miritix.app.AppLog;
import com.miritix.app.impl.AppLogImpl;

import java.util.List;

public class DbLog implements AppLog  {
	public static final String TYPE_DEBUG = "D";
	public static final String TYPE_INFO = "I";
	public static final String TYPE_WARN = "W";
	public static final String TYPE_ERROR = "E";
	private boolean isDebug = true;
		
	@Override
	public void setDebug(boolean value) {
		isDebug = value;
	}

	@Override
	public void debug(Object tag, String message, Object... args) {
		try {
			// String.format runs inside the try, so a message whose placeholders don't match its
			// args is printed to the console rather than saved or thrown.
			LogEntry e = new LogEntry(TYPE_DEBUG, AppLogImpl.getTag(tag), String.format(message, args));
			e.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void info(Object tag, String message, Object... args) {
		try {
			LogEntry e = new LogEntry(TYPE_INFO, AppLogImpl.getTag(tag), String.format(message, args));
			e.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void warn(Object tag, String message, Object... args) {
		try {
			LogEntry e = new LogEntry(TYPE_WARN, AppLogImpl.getTag(tag), String.format(message, args));
			e.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void warn(Object tag, Throwable t) {
		try {
			LogEntry e = new LogEntry(TYPE_WARN, AppLogImpl.getTag(tag), AppLogImpl.stackToString(t));
			e.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void error(Object tag, String message, Object... args) {
		try {
			LogEntry e = new LogEntry(TYPE_ERROR, AppLogImpl.getTag(tag), String.format(message, args));
			e.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void error(Object tag, Throwable t) {
		try {
			LogEntry e = new LogEntry(TYPE_ERROR, AppLogImpl.getTag(tag), AppLogImpl.stackToString(t));
			e.save();
		} catch (Exception e) {
			// Both stack traces are printed, so the error being logged is not lost when saving it
			// fails.
			t.printStackTrace();
			e.printStackTrace();
		}
	}

	@Override
	public void error(Object tag, Throwable t, String message, Object... args) {
		try {
			// The formatted text and the stack trace are joined with a STACK marker line into the
			// single message column.
			LogEntry e = new LogEntry(TYPE_ERROR, AppLogImpl.getTag(tag), String.format(message, args) + "\nSTACK\n" + AppLogImpl.stackToString(t));
			e.save();
		} catch (Exception e) {
			t.printStackTrace();
			e.printStackTrace();
		}
	}

	public void clear() {
		new Delete().from(LogEntry.class).execute();
	}
	
	public List<LogEntry> list() {
		return new Select().from(LogEntry.class).limit(100).execute();
	}
	
	public int size() {
		String table = Cache.getTableInfo(LogEntry.class).getTableName();
		// Counts rows by querying the whole table and reading the cursor's count; the cursor is
		// closed before returning.
		Cursor c = Cache.openDatabase().query(table, null, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static DbLog inst;
	
	public static DbLog inst() {
		if(inst == null) {
			inst = new DbLog();
		}
		return inst;
	}
}
