/*
 * Checks whether a date is on the current, previous or next calendar day. Each method compares the
 * year and day of year of the given time against the current moment, shifted by 0, -1 or +1 day,
 * in the default time zone.
 */
package de.elvivio.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
    public static boolean isToday(
        Date time) {
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
            && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(
        Date time) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add carries into the year, so on January 1 this gives December 31 of the
        // previous year and the year check still matches.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
            && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTomorrow(
        Date time) {
        Calendar tomorrow = Calendar.getInstance();
        // Likewise on December 31 this moves to January 1 of the next year.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
            && tomorrow.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
    }
}
