/*
 * Empties Glide's memory cache through the application context that ImageLoader holds.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;

import lib.common.app.util.ImageLoader;

/**
 * The shared in-memory cache of pictures shown by ImageLoader.
 */
public class ImageCache {

    /** Drops every cached picture (call on the main thread); does nothing before any picture was loaded. */
    public static void clearMemory() {
        Context context = ImageLoader.getAppContext();
        // With no context the call returns quietly; Glide's disk cache is never touched.
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
