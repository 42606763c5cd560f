/*
 * Formats an epoch-millisecond timestamp with the given SimpleDateFormat pattern, building a new
 * formatter on each call that uses the default locale and time zone.
 */
package app.image.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.BaseDateUtils;

public class DateUtils extends BaseDateUtils {

    public DateUtils() {
    }

    public static String time(String pattern, long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(millis));
    }
}
