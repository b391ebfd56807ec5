package com.miritix;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** Now, moved by an amount of a Calendar field (e.g. Calendar.MINUTE). */
    public static Date fromNow(int calendarField, int amount) {
        return add(new Date(), calendarField, amount);
    }

    public static Date add(Date date, int calendarField, int amount) {
        // This uses the default time zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }
}
