/*
 * Shared string formatters for numbers, currency, areas, phone numbers, dates, times and name
 * capitalisation. Number output goes through one DecimalFormat whose symbols the static block sets
 * to a space for grouping and a dot for decimals. Date output uses static SimpleDateFormat
 * instances, one of them created on first use. Most helpers turn null or failing input into a
 * placeholder such as an empty string, a dash or -- instead of throwing.
 */
package com.miritix;

import android.annotation.SuppressLint;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;

import app.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Formats {

	private static String currencySymbol = "R";

	/**
	 * Allows up to two fraction digits and forces no zeros, so once the static block has run
	 * 1234567.891 formats as 1 234 567.89 and 5.0 as 5.
	 */
	public static DecimalFormat numberDisplayFormat = new DecimalFormat("###,###,###,###,###,###.##");
	static SimpleDateFormat serverTime;
	/**
	 * Carries a trailing space, so squareMeter(12.5) yields 12.5m² followed by a space.
	 */
	public static String m2 = "m\u00B2 ";
	private static String shortDateFormat = "MMM dd, yyyy";

	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat dayOfMonth = new SimpleDateFormat("d");
	public static SimpleDateFormat dayOfWeekShort = new SimpleDateFormat("E");

	static {
		DecimalFormatSymbols otherSymbols = numberDisplayFormat.getDecimalFormatSymbols();
		otherSymbols.setGroupingSeparator(' ');
		otherSymbols.setDecimalSeparator('.');
		numberDisplayFormat.setDecimalFormatSymbols(otherSymbols);
	}

	public static String relativeTime(Date date) {
		return (String) android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), Calendar.getInstance().getTimeInMillis(), android.text.format.DateUtils.SECOND_IN_MILLIS);
	}

	public static String squareMeter(Double val) {
		if (val == null)
			return "--" + m2;
		else {
			return numberDisplay(val) + m2;
		}
	}

	public static String tel(String tel) {
		if (StringUtils.isEmpty(tel)) {
			return "";
		}

		try {
			String formatted = PhoneNumberUtils.formatNumber(tel);
			// When the formatter returns its input unchanged, the number is formatted by hand.
			// Only digits are kept, a leading + is restored, a 9-digit result gets a leading 0,
			// and a 10-digit result is grouped 3-3-4, so 123456789 becomes 012 345 6789. Other
			// lengths return the input as given.
			if (formatted.equals(tel)) {

				boolean isInternational = false;
				if (tel.trim().charAt(0) == '+') {
					isInternational = true;
				}

				formatted = formatted.replaceAll("\\D", "");

				if (isInternational) {
					formatted = "+" + formatted;
				}

				if (formatted.length() == 9) {
					formatted = "0" + formatted; //add the 0 back to the front
				}

				if (formatted.length() == 10) {
					tel = formatted.substring(0, 3) + " " + formatted.substring(3, 6) + " " + formatted.substring(6, 10);
				}
			} else {
				tel = formatted;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return tel;
	}

	public static String numberDisplay(Long value) {
		if (value == null)
			return "";
		else
			return numberDisplayFormat.format(value);
	}

	public static String numberDisplay(long value) {
		return numberDisplayFormat.format(value);
	}

	public static String numberDisplay(Integer value) {
		if (value == null)
			return "";
		else
			return numberDisplayFormat.format(value);
	}

	public static String numberDisplay(int value) {
		return numberDisplayFormat.format(value);
	}

	public static String numberDisplay(double value) {
		return numberDisplayFormat.format(value);
	}

	public static String numberDisplay(Double value) {
		if (value == null)
			return "";
		else
			return numberDisplayFormat.format(value);
	}

	public static String shortDate(Date value) {
		try {
			return value == null ? "" : (String) DateFormat.format(shortDateFormat, value);
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				return "";
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Prefixes the R symbol and a space, so 1234.5 becomes R 1 234.5.
	 */
	public static String currencyDisplay(double value) {
		return currencySymbol + " " + numberDisplayFormat.format(value);

	}

	public static String currencyDisplay(Double value) {
		if (value == null) {
			return currencySymbol + " --";
		} else {
			return currencySymbol + " " + numberDisplayFormat.format(value);
		}
	}

	public static String serverTime(long milliseconds) {
		Date date = new Date();
		date.setTime(milliseconds);
		String result = null;
		try {
			// Created lazily on the first call and formats in the device's default time zone. A
			// formatting error yields null.
			if (serverTime == null)
				serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			result = serverTime.format(date);
		} catch (Exception ex) {
		}
		return result;
	}

	public static String time(Date date) {
		if (date == null) {
			return "-";
		}
		return timeFormat.format(date);
	}

	public static String dayOfMonth(Date date) {
		try {
			return dayOfMonth.format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "-";
	}

	public static String dayOfWeekShort(Date date) {
		try {
			return dayOfWeekShort.format(date);
		} catch (Exception ex) {
		}
		return "";
	}

	public static String hourMinuteTimeSpan(Date start, Date end) {

		String time = ""; //1h 30m

		try {
			final long startTime = start.getTime();
			final long endTime = end.getTime();

			long diff = endTime - startTime; //measured in ms.

			// Takes whole hours and then the remaining whole minutes of the difference. 10:00 to
			// 11:30 is 5,400,000 ms and gives 1h 30m. Exactly two hours gives 2h with a trailing
			// space, and a negative or sub-minute span gives an empty string.
			long h = diff / (1000 * 60 * 60); //how many hours
			if (h > 0) {
				time += h + "h ";
			}

			long m = (diff % (1000 * 60 * 60) / (1000 * 60)); //how many minutes
			if (m > 0) {
				time += m + "m";
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return time;
	}

	public static String capitalizeString(String string) {
		char[] chars = string.toLowerCase().toCharArray();
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			// After lowercasing everything, it upper-cases the first letter at the start and after
			// whitespace, a dot or an apostrophe, so o'NEIL jr.smith becomes O'Neil Jr.Smith.
			if (!found && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') { // You can add other chars here
				found = false;
			}
		}
		return String.valueOf(chars);
	}
}
