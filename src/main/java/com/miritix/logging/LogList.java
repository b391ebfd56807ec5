/*
 * Fans each log call out to a list of other AppLog instances, in list order, so several logs
 * receive the same messages. Every delegate call is wrapped on its own. A Throwable from one
 * delegate is printed, and the remaining delegates are still called.
 */
package com.miritix.logging;

import com.miritix.app.AppLog;

import java.util.ArrayList;
import java.util.List;

public class LogList implements AppLog {
	public List<AppLog> getLogs() {
		return logs;
	}
	public void setLogs(List<AppLog> list) {
		// A null list becomes an empty one. Any other list is kept by reference, so later changes
		// to it change which logs receive messages.
		this.logs = list == null ? new ArrayList<AppLog>() : list;
	}

	List<AppLog> logs = new ArrayList<AppLog>();
	private boolean isDebug = true;
	
	@Override
	public void setDebug(boolean value) {
		this.isDebug = value;
	}
	
	@Override
	public void debug(Object tag, String message, Object... args) {
		// Only debug is gated by the flag; info, warn and error always forward.
		if(isDebug) {
			for(AppLog l : logs) {
				try {
					l.debug(tag, message, args);
				} catch (Throwable t) { t.printStackTrace(); }
			}
		}
	}

	@Override
	public void info(Object tag, String message, Object... args) {
		for(AppLog l : logs) {
			try {
				l.info(tag, message, args);
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
	
	@Override
	public void warn(Object tag, String message, Object... args) {
		for(AppLog l : logs) {
			try {
				l.warn(tag, message, args);
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
	@Override
	public void warn(Object tag, Throwable t) {
		for(AppLog l : logs) {
			try {
				l.warn(tag, t);
			} catch (Throwable e) { e.printStackTrace(); }
		}
	}
	@Override
	public void error(Object tag, String message, Object... args) {
		for(AppLog l : logs) {
			try {
				l.error(tag, message, args);
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
	
	@Override
	public void error(Object tag, Throwable e) {
		for(AppLog l : logs) {
			try {
				l.error(tag, e);
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}

	@Override
	public void error(Object tag, Throwable e, String message, Object... args) {
		for(AppLog l : logs) {
			try {
				l.error(tag, e, message, args);
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
}
