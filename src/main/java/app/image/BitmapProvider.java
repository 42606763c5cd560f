/*
 * Passes every request straight to BitmapPool.getBitmap, with its size clamping, its default
 * config and its null on memory failure.
 */
package app.image;

import android.graphics.Bitmap;

import app.graphics.BitmapPool;

/**
 * Blank bitmaps for page previews, from BitmapPool.
 */
public class BitmapProvider {

    public static Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return BitmapPool.getBitmap(width, height, config);
    }
}
