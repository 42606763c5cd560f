/*
 * Decodes a file at full size first, then at 1/2, 1/4, 1/8 and 1/16, stopping at the first attempt
 * that does not run out of memory.
 */
package app.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files, halving the size until the picture fits in memory.
 */
public class BitmapDecoder {

    /** The picture in the file; null when it is missing, unreadable or too large even at 1/16. */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        for (int sample = 1; sample <= 16; sample *= 2) {
            o.inSampleSize = sample;
            try {
                // BitmapFactory returns null for a missing or unreadable file, which ends the loop
                // at once instead of trying smaller sizes.
                return BitmapFactory.decodeFile(path, o);
            } catch (OutOfMemoryError e) {
                // try again at half the size
            }
        }
        return null;
    }
}
