package com.miritix.services;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps an ISO 8601 string as sent in the JSON under "ISO8601". The Date is only produced on
 * demand.
 */
public class DateUTC {
    /**
     * Format used to parse ISO8601 formatted dates
     */
    public static SimpleDateFormat ISO8601 = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");

    /**
     *  Set/Get property ISO8601
     */
    @JsonProperty("ISO8601")
    private String _ISO8601;

    public void setISO8601(String ISO8601){
        this._ISO8601 = ISO8601;
    }
    public String getISO8601(){
        return(this._ISO8601);
    }

    /**
     * Excluded from JSON so that only the string is serialised. Returns null for null or empty
     * text and for parse failures.
     */
    @JsonIgnore
    public Date getDate() {
        Date val = null;
        if (getISO8601() != null && !"".equals(getISO8601()))
        {
            try
            {
                val = parse(getISO8601());
            }
            catch (Throwable t) { t.printStackTrace();}
        }
        return val;
    }

    /**
     * Example: "2014-03-05T10:20:30.1234567Z" becomes "...+00:00" and then "...+0000", which fits
     * the pattern's Z, and its fraction ".123". The input needs a trailing offset in the form ±hh:mm or Z. Errors are
     * printed and null is returned.
     */
    public static Date parse(String iso8601string)
    {
        Date result = null;
        try
        {
            // Treat a "Z" as a zero UTC offset
            String toParse = iso8601string.replace("Z", "+00:00");

            // Drop the ":" from the offset so the "Z" pattern can parse it
            toParse = toParse.substring(0, toParse.length() - 3) + toParse.substring(toParse.length() - 2);

            // The pattern reads the fraction as a count of milliseconds, so it is cut to three
            // digits: ".1234567" is 123 ms.
            toParse = toParse.replaceFirst("(\\.\\d{3})\\d+", "$1");

            App.log().debug(DateUTC.class, toParse);

            // The shared static SimpleDateFormat is not thread-safe, so calls parse under its lock.
            synchronized (DateUTC.ISO8601) {
                result = DateUTC.ISO8601.parse(toParse);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return result;
    }


}
