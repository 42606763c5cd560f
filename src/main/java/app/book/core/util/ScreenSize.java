/*
 * Takes the display's pixel width, height and density once, from the system resources and without
 * a context. The public final fields keep that snapshot, so a later rotation does not change them.
 */
package app.book.core.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Reads the screen's size in pixels and density when made, and logs them.
 */
public class ScreenSize {
    public final int widthPixels;
    public final int heightPixels;
    public final float density;

    public ScreenSize() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        density = dm.density;
        Log.d("dev", "screen " + widthPixels + "x" + heightPixels + " density " + density);
    }
}
