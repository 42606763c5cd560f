package app.lib.core.editor.calendar.bitmap;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import app.editor.page.model.PageModel;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.storage.AppStorage;
import app.util.BitmapUtil;

/**
 * Decodes the pictures of pages for the page screens, off the main thread. Each page is added
 * under a key; its image buffer is made on the first load and loaded again (in place, so a
 * renderer holding it sees the new pictures) on later loads of the same key.
 */
public class BitmapLoader {

    public interface BitmapLoadListener {
        /** Runs on the loading thread after the pictures were decoded. */
        void doInBackground();

        void onStart();

        void onColmplete(boolean success);
    }

    private final Context context;
    private final SparseArray<PageModel> pages = new SparseArray<>();
    private final SparseArray<ImageBuffer> buffers = new SparseArray<>();

    public BitmapLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void add(int key, PageModel page) {
        synchronized (this) {
            if (pages.get(key) != page) {
                removeItem(key);
                pages.put(key, page);
            }
        }
    }

    /** The image buffer of the key, or null before its first load. */
    public ImageBuffer get(int key) {
        synchronized (this) {
            return buffers.get(key);
        }
    }

    /** Frees the key's decoded pictures and forgets its page. */
    public void removeItem(int key) {
        ImageBuffer buffer;
        synchronized (this) {
            buffer = buffers.get(key);
            buffers.remove(key);
            pages.remove(key);
        }
        if (buffer != null)
            buffer.destroy();
    }

    /** Loads the key's pictures now, on the calling thread; false when the key has no page. */
    public boolean loadBitmap(int key) {
        PageModel page;
        ImageBuffer buffer;
        synchronized (this) {
            page = pages.get(key);
            if (page == null)
                return false;
            buffer = buffers.get(key);
            if (buffer == null) {
                buffer = new ImageBuffer(page, BitmapUtil.SAMPLING_PIXEL, AppStorage.getInstance(context));
                buffers.put(key, buffer);
            } else {
                // a frame may hold a new photo under the same element id
                buffer.removeResource();
            }
        }
        buffer.load();
        return true;
    }

    public void asyncLoadBitmap(final int key, final BitmapLoadListener listener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (listener != null)
                    listener.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean success;
                try {
                    success = loadBitmap(key);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    success = false;
                }
                if (listener != null)
                    listener.doInBackground();
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (listener != null)
                    listener.onColmplete(success);
            }
        }.execute();
    }
}
