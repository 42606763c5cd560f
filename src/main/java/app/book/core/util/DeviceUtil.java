/*
 * Static helpers: the screen density read from the context's display metrics, and a point-to-inch
 * conversion.
 */
package app.book.core.util;

import android.content.Context;

/**
 * Screen density and print-unit conversions.
 */
public class DeviceUtil {

    /** The screen's density in dots per inch. */
    public static int getDeviceDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Points (1/72 inch, the unit of page sizes in the config) to inches. The print resolution dpi
     * does not change the length; it is taken so callers can pass the page and its dpi together.
     */
    public static float ptToInch(float pt, int dpi) {
        // Example: a 595 pt width gives 595 / 72 ≈ 8.26 inches, whatever dpi is passed.
        return pt / 72f;
    }
}
