/*
 * Thin wrappers around SimpleDateFormat that build a fresh formatter per call, so they share no
 * state between threads.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing helpers (default locale and time zone).
 */
public class BaseDateUtils {

    /** The current time in the given pattern, e.g. Time("yyyy-MM-dd"). */
    public static String Time(String pattern) {
        // An invalid pattern throws IllegalArgumentException from the SimpleDateFormat
        // constructor; nothing here catches it.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Parses date with pattern into epoch milliseconds; 0 when it can't be parsed. */
    public static long stringDateToLong(String date, String pattern) {
        if (date == null || pattern == null) {
            return 0;
        }
        try {
            // An invalid pattern throws here too rather than giving 0.
            Date d = new SimpleDateFormat(pattern).parse(date);
            return d != null ? d.getTime() : 0;
        } catch (ParseException e) {
            return 0;
        }
    }
}
