/*
 * Formats dates for display. Strings in the server pattern are parsed with serverDateFormat and
 * re-rendered in one of the shared output patterns, while Date values are rendered directly.
 * timeAgo(Date, SimpleDateFormat) holds the relative-time rules. The other timeAgo overloads and
 * the nested TimeAgo class only parse the input or pick articleDateFormat as the fallback pattern,
 * then delegate to it. Every formatter is one static instance shared by all callers, and failures
 * are logged and answered with the input string, the Date's toString or an empty string rather
 * than thrown.
 */
package com.miritix.ui;

import com.miritix.app.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatting {

	/**
	 * Used both to parse incoming server strings and, through serverDate and
	 * formatDateStringToOldFormat, to write them back; it is a 12-hour clock with an AM/PM marker.
	 */
	public static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);
	public static SimpleDateFormat dateTimeOutput = new SimpleDateFormat("dd MMM yyyy H:mm ", Locale.ENGLISH);
	public static SimpleDateFormat dateOutput = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	public static SimpleDateFormat articleDateFormat = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);
	public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMM ''yy", Locale.ENGLISH);
	
	public static String displayDate(String date) {
		String d = date; // return date on exception
		try {
			d = dateOutput.format(serverDateFormat.parse(date));
		} catch (Exception e) {
			// Logs the raw input, because d is only overwritten once both the parse and the format
			// have succeeded.
			App.log().warn(DateFormatting.class, "displayDate(String) Failed to format date: %s", d);
			App.log().warn(DateFormatting.class, e.getMessage());
		}
		return d;
	}

	public static String displayDate(Date date) {
		String d;
		try {
			d = dateOutput.format(date);
		} catch (Exception e) {
			App.log().warn(DateFormatting.class, "displayDate(Date) Failed to format date: %s", date);
			App.log().warn(DateFormatting.class, e.getMessage());
			d = date.toString(); // return date on exception
		}
		return d;
	}

	/**
	 * Same fallback as displayDate(Date), using the article pattern, for example "Mon 3 Mar, 02:05
	 * PM".
	 */
	public static String articleDate(Date date) {
		String d;
		try {
			d = articleDateFormat.format(date);
		} catch (Exception e) {
			App.log().warn(DateFormatting.class, "displayDate(Date) Failed to format date: %s", date);
			App.log().warn(DateFormatting.class, e.getMessage());
			d = date.toString(); // return date on exception
		}
		return d;
	}

	/**
	 * Converts from Server date to Time Ago
	 * 
	 */
	public static String timeAgo(String date) {
		try {
			// Any parse failure, including a null input, returns the input string as given.
			return timeAgo(serverDateFormat.parse(date));
		} catch (Exception ex) {
			return date;
		}
	}

	public static String timeAgo(Date date) {
		return timeAgo(date, articleDateFormat);
	}

	/**
	 * Converts from Server date to Time Ago
	 * 
	 */
	public static String timeAgo(String date, SimpleDateFormat defaultFormat) {
		try {
			return timeAgo(serverDateFormat.parse(date), defaultFormat);
		} catch (Exception ex) {
			return date;
		}
	}

	/**
	 * Formats Date values to Date Time Ago. Would convert 1400 hours into 2:00
	 * pm
	 */
	public static String timeAgo(Date dateTime, SimpleDateFormat defaultFormat) {
		String value = "";
		try {
			// cal needs to be a new instance.
			Calendar cal = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			cal.setTime(dateTime);

			// Elapsed milliseconds from dateTime to now. A dateTime in the future gives a negative
			// value, which skips both minute branches and lands in the calendar-year checks.
			Long diff  = now.getTime().getTime() - cal.getTime().getTime();
			// Integer division truncates toward zero: 30 seconds gives 0 ("seconds ago"), 90
			// seconds gives 1 ("1 minutes ago"), and 59 minutes 59 seconds gives 59.
			Long diffMinute  = diff / (60 * 1000);

			if (diffMinute == 0) {
				value = String.format(Locale.ENGLISH, "seconds ago", diffMinute);
			} else if (diffMinute > 0 && diffMinute < 60) {
				value = String.format(Locale.ENGLISH, "%d minutes ago", diffMinute);
			} else if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
				int diffInDays = now.get(Calendar.DAY_OF_YEAR)
						- cal.get(Calendar.DAY_OF_YEAR);
				if (diffInDays == 0) {
					value = "Today, " + timeFormat.format(cal.getTime());
				} else if (diffInDays == 1) {
					value = "Yesterday, " + timeFormat.format(cal.getTime());
				} else {
					value = defaultFormat.format(cal.getTime());
				}
			} else {
				value = defaultFormat.format(cal.getTime());
			}

		} catch (Exception e) {
			App.log().warn(DateFormatting.class, "timeAgo Failed to format date: %s", dateTime);
			App.log().warn(DateFormatting.class, e.getMessage());
			// Falls back to the plain day-month-year rendering of the same Date.
			value = displayDate(dateTime);
		}
		return value;
	}

	public static String formatDateStringToOldFormat(Date date) {
		return serverDateFormat.format(date);
	}

	public static String serverDate(Date date) {
		String value = "";
		try {
			value = serverDateFormat.format(date);
		} catch (Exception ex) {
			// The empty value initialised above is returned when formatting throws, for example on
			// a null date.
			App.log().warn(DateFormatting.class, "failed to format server date: %s err: %s", date, ex.getMessage());
		}
		return value;
	}

	/**
	 * Bundles a parser and an output pattern. Both fields are public and default to the shared
	 * server and article formatters, so replacing either changes how this instance's format parses
	 * or renders.
	 */
	public static class TimeAgo {
		public SimpleDateFormat parser;
		public SimpleDateFormat formatter;

		public TimeAgo() {
			parser = serverDateFormat;
			formatter = articleDateFormat;
		}

		public String format(String date) {
			try {
				return format(parser.parse(date));
			} catch (Exception ex) {
				return date;
			}
		}

		public String format(Date date) {
			return timeAgo(date, formatter);
		}
	}
}
