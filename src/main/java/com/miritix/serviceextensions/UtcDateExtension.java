package com.miritix.serviceextensions;

import com.miritix.app.App;
import com.miritix.services.DateUTC;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtcDateExtension extends DateUTC{

	/**
	 * Shared static SimpleDateFormat, which is not thread-safe; parse cuts the seven
	 * fractional-second digits of the expected input to the three of the milliseconds.
	 */
	public static SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");
	
	public UtcDateExtension() {
		super();
	}

	/**
	 * Returns null when the stored string is null, empty or unparseable, never throwing.
	 */
	@Override
	@JsonIgnore
	public Date getDate(){
		Date ret = null;
		if(getISO8601() != null && !"".equals(getISO8601())){
			try 
			{
				ret = parse(getISO8601()); 
			} 
			catch (Throwable t) 
			{
				t.printStackTrace();
			}
		}
		return ret; 
	}

	/**
	 * Returns null on any failure, including a null argument or a string shorter than three
	 * characters.
	 */
	public static Date parse(String UTCDate) 
	{
		Date ret = null;
		try 
		{
			// Replacing Z with +00:00 gives every input a numeric offset, e.g. "...0000000Z"
			// becomes "...0000000+00:00", then "...0000000+0000".
			UTCDate = UTCDate.replace("Z","+00:00");
			// Drop the colon from the zone offset so the "Z" pattern can parse it.
			UTCDate = UTCDate.substring(0, UTCDate.length()-3) + UTCDate.substring(UTCDate.length()-2);
			// The pattern reads the fraction as a count of milliseconds, so it is cut to three
			// digits: ".1234567" is 123 ms.
			UTCDate = UTCDate.replaceFirst("(\\.\\d{3})\\d+", "$1");
			App.log().debug(DateUTC.class, UTCDate);
			ret = ISO8601.parse(UTCDate);
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		return ret;
	}

}
