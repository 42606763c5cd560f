/*
 * Turns a hex colour string into its three 8-bit channels, or null.
 */
package app.util;

/**
 * Colour string helpers.
 */
public class ColorUtils {

    /**
     * "#RRGGBB" (the '#' may be left out; "#AARRGGBB" drops its alpha) to {r, g, b}; null when the
     * string is not such a colour.
     */
    public static int[] toRgb(String hex) {
        if (hex == null) {
            return null;
        }
        String s = hex.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        if (s.length() == 8) {
            // With eight digits the first two are alpha and are dropped: "#80FF0000" gives {255,
            // 0, 0}.
            s = s.substring(2);
        }
        if (s.length() != 6) {
            return null;
        }
        try {
            // Non-hex characters, as in "GG0000", make parseInt throw, which gives null.
            int v = Integer.parseInt(s, 16);
            return new int[]{(v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
