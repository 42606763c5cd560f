/*
 * Creates a fresh bitmap on every call; nothing is kept for reuse.
 */
package app.graphics;

import android.graphics.Bitmap;

/**
 * Hands out blank bitmaps for off-screen drawing.
 */
public class BitmapPool {

    /** A new blank bitmap of the size (at least 1 x 1) and configuration; null when memory runs out. */
    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        try {
            // Sizes below 1 are raised to 1 because createBitmap rejects zero or negative sizes; a
            // null config means ARGB_8888.
            return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                    config != null ? config : Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
