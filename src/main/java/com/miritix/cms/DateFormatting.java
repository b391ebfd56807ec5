/*
 * Shared English-locale date formats and helpers that parse the server's "yyyy/MM/dd hh:mm:ss a"
 * strings and render them for display. The String overloads parse first and return the input
 * unchanged if parsing fails. timeAgo produces relative text ("seconds ago", "N minutes ago",
 * "Today, …", "Yesterday, …") and falls back to a supplied format for older dates. TimeAgo wraps
 * the same logic with a configurable parser and formatter.
 */
package com.miritix.cms;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateFormatting {
	private static final Logger log = LoggerFactory.getLogger(DateFormatting.class);
	
	//e.g. 2013/12/16 01:19:00 PM
	public static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);
	public static SimpleDateFormat dateTimeOutput = new SimpleDateFormat("dd MMM yyyy H:mm ", Locale.ENGLISH);
	public static SimpleDateFormat dateOutput = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
	public static SimpleDateFormat articleDateFormat = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);
	/**
	 * The doubled quote yields a literal apostrophe, for example "16 Dec '13".
	 */
	public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMM ''yy", Locale.ENGLISH);
	
	 
		/**
		 * Example: "2013/12/16 01:19:00 PM" becomes "16 Dec 2013"; unparseable input is returned
		 * unchanged after a warning.
		 */
		public static String displayDate(String input){
			try {
				Date oldFormat = serverDateFormat.parse(input);
				return dateOutput.format(oldFormat);
			} catch (Exception e) {
				log.warn("displayDate(String) Failed to format date: {}", input);
				log.warn(e.getMessage());
			}
			return input;
		}
		
		public static String displayDate(Date input){
			try {
				return dateOutput.format(input);
			} catch (Exception e) {
				log.warn("displayDate(Date) Failed to format date: {}", input);
				log.warn(e.getMessage());
			}
			return input.toString();
		}
		
		/**
		 * Renders text such as "Mon 16 Dec, 01:19 PM", falling back to Date.toString() if
		 * formatting throws.
		 */
		public static String articleDate(Date input){
			try {
				return articleDateFormat.format(input);
			} catch (Exception e) {
				log.warn("displayDate(Date) Failed to format date: {}", input);
				log.warn(e.getMessage());
			}
			return input.toString();
		}
		

		/**
		 * Uses articleDateFormat for dates older than yesterday.
		 */
		public static String timeAgo(Date input){
			return timeAgo(input, articleDateFormat);
		}
		
		/**
		 * figure out time ago for a server date string, like
		 * "Today, 03:40 PM" or "Yesterday, 03:40 PM" (otherwise the given format)
		 * 
		 * or "32 minutes ago" style within the last hour
		 * @param articleDateString
		 * @param format
		 * @return
		 */
		public static String timeAgo(String articleDateString, SimpleDateFormat format){
			try {
				Date oldFormat = serverDateFormat.parse(articleDateString);
				return timeAgo(oldFormat,format);
			} catch (Exception e) {
			}
			
			return articleDateString;
		}
		public static String timeAgo(String articleDateString){
			try {
				Date oldFormat = serverDateFormat.parse(articleDateString);
				return timeAgo(oldFormat);
			} catch (Exception e) {
			}
			return articleDateString;
		}
		
		public static String timeAgo(Date articleDate, SimpleDateFormat defaultFormat) {
			try {
				
				Calendar articleDateCal = Calendar.getInstance();
				Calendar now = Calendar.getInstance();
				articleDateCal.setTime(articleDate);
				
				// Integer division truncates toward zero, so anything from 59 seconds in the
				// future to 59 seconds in the past gives 0.
				long diff = (now.getTime().getTime() - articleDateCal.getTime().getTime()) / (1000 * 60);	//minutes
				
				//less than a minute
				if (diff == 0){
					return String.format(Locale.ENGLISH, "seconds ago", diff);
				}
				//less than an hour
				else if (diff > 0 && diff < 60){
					return String.format(Locale.ENGLISH, "%d minutes ago", diff);
				}
				else{
					//today or yesterday or date format
					if (now.get(Calendar.YEAR) == articleDateCal.get(Calendar.YEAR)){
						//same year
						int daysDiff = (now.get(Calendar.DAY_OF_YEAR) - articleDateCal.get(Calendar.DAY_OF_YEAR));
						if (daysDiff == 0)
							return "Today, " + timeFormat.format(articleDateCal.getTime());
						if (daysDiff == 1)
							return "Yesterday, " + timeFormat.format(articleDateCal.getTime());
					}
					// Example: viewed at 15:10, an article from 13:00 has diff 130, so the result
					// is "Today, 01:00 PM".
					return defaultFormat.format(articleDateCal.getTime());
				}
				
			} catch (Exception e) {
				log.warn("timeAgo Failed to format date: {}", articleDate);
				log.warn(e.getMessage());
			}
			// If anything above throws, the date falls back to plain "dd MMM yyyy" output.
			return displayDate(articleDate);
		}
		
		public static String formatDateStringToOldFormat(Date dateToParse) {
			return serverDateFormat.format(dateToParse);
		}

		 /**
		  * Returns an empty string when formatting fails, unlike formatDateStringToOldFormat,
		  * which lets the exception propagate.
		  */
		 public static String serverDate(Date date) {
			try
			{
				return serverDateFormat.format(date);
			}
			catch (Exception ex) {
				log.warn("failed to format server date: {} err: {}", date, ex.getMessage());
				return "";
			}
		}

		/**
		 * Instance-level variant whose parser and formatter can be replaced per use; both start as
		 * the shared static formats.
		 */
		public static class TimeAgo {
			public SimpleDateFormat parser = DateFormatting.serverDateFormat;
			public SimpleDateFormat formatter = DateFormatting.articleDateFormat;
			
			public String format(String articleDateString) {
				try {
					Date oldFormat = parser.parse(articleDateString);
					return format(oldFormat);
				} catch (Exception e) {
				}
				
				return articleDateString;
			}
			
			public String format(Date articleDate) {
				return timeAgo(articleDate, formatter);
			}
		}
}
