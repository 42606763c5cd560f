/*
 * load walks the page's image tags, then its frame masks, decoding each existing file once into a
 * map keyed by element id. getBitmap reads that map. Of the two clear methods, removeResource only
 * drops the references, while destroy recycles the bitmaps as well. All public methods lock the
 * instance, so loading and reading from different threads don't interleave.
 */
package app.photobook.core.render.editor.buffer;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

import album.config.DrawTag;
import album.config.ElementFrame;
import album.config.ImageTag2;
import app.editor.page.model.PageModel;
import app.storage.AppStorage;
import app.util.BitmapUtil;

/**
 * The decoded pictures of one page, by element id: its photos, backgrounds and icons (from where
 * each image tag's file is kept) and its frame masks (from the masks folder). Pictures are
 * decoded at reduced size, keeping the longer side at least samplingPixel.
 */
public class ImageBuffer {

    private final PageModel page;
    private final int samplingPixel;
    private final AppStorage storage;
    private final HashMap<String, Bitmap> bitmaps = new HashMap<>();

    public ImageBuffer(PageModel page, int samplingPixel, AppStorage storage) {
        this.page = page;
        this.samplingPixel = samplingPixel;
        this.storage = storage;
    }

    /** Decodes every picture of the page that has a file; elements without one are left out. */
    public synchronized void load() {
        if (page == null || storage == null) {
            return;
        }
        // Image tags come first; a mask sharing an element id with one is then skipped by put, so
        // the first picture wins.
        for (ImageTag2 tag : page.getAllImageTagList()) {
            put(tag.getElementId(), tag.getLocalPath(storage));
        }
        for (DrawTag tag : page.getAllMaskSvgFrameList()) {
            if (tag instanceof ElementFrame) {
                String name = ((ElementFrame) tag).getFileName();
                if (name != null) {
                    // Only ElementFrame tags name a mask file; the name is joined to the masks
                    // folder with '/'.
                    put(tag.getElementId(), storage.getAbsolute_dir_masks() + "/" + name);
                }
            }
        }
    }

    private void put(String elementId, String path) {
        // Ids already held are not decoded again, so a second load adds only what is new, and ids
        // whose file is missing get no entry.
        if (elementId == null || path == null || bitmaps.containsKey(elementId) || !new File(path).isFile()) {
            return;
        }
        Bitmap bitmap = BitmapUtil.getSampleSizeBitmap(path, samplingPixel);
        if (bitmap != null) {
            bitmaps.put(elementId, bitmap);
        }
    }

    /** The element's picture; null when it has none or it could not be decoded. */
    public synchronized Bitmap getBitmap(String elementId) {
        return elementId == null ? null : bitmaps.get(elementId);
    }

    /** Forgets the pictures, leaving them to whoever still draws them. */
    public synchronized void removeResource() {
        // After clearing, a later load decodes everything again.
        bitmaps.clear();
    }

    /** Frees the pictures' memory; they must not be drawn afterwards. */
    public synchronized void destroy() {
        for (Bitmap b : bitmaps.values()) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        bitmaps.clear();
    }
}
