/*
 * Turns strings into numbers without throwing: stringToInt tries an exact integer first and falls
 * back to stringToFloat, which gives 0 for anything it cannot read.
 */
package app.image.util;

/**
 * Lenient number parsing for values read from XML and server answers.
 */
public class NumberUtils {

    /** The number in s (surrounding spaces allowed); 0 when s is null or not a number. */
    public static float stringToFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            // Also accepts forms such as 1e3 and 2.5f; NaN becomes 0, but Infinity is returned as
            // is.
            float f = Float.parseFloat(s.trim());
            return Float.isNaN(f) ? 0f : f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The integer in s; a decimal value is cut to its whole part ("12.7" gives 12); 0 when s is
     * null or not a number.
     */
    public static int stringToInt(String s) {
        if (s == null) {
            return 0;
        }
        String t = s.trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            // The cast cuts toward zero, so -3.9 gives -3, and 99999999999 saturates to
            // 2147483647.
            return (int) stringToFloat(t);
        }
    }
}
