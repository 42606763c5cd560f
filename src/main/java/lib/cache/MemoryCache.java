/*
 * Passes a memory-cache clear on to ImageCache and keeps no state of its own.
 */
package lib.cache;

import app.image.ImageCache;

/**
 * The shared picture memory cache, under the name the prints editor uses (see ImageCache).
 */
public class MemoryCache {

    public static void clearMemory() {
        ImageCache.clearMemory();
    }
}
