package lib.common.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Shows a picture from a file ("file:" URI or plain path) or a web address in an ImageView,
 * loaded in the background and kept in the shared memory cache (see app.image.ImageCache).
 */
public class ImageLoader {

    private static Context appContext;

    private final Context context;

    public ImageLoader(Context context) {
        // Keeps the application context when there is one, so loads are tied to the app's
        // lifecycle rather than to a screen's.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Every constructor overwrites the shared value; the last loader made decides what
        // getAppContext returns.
        appContext = this.context;
    }

    /** The context of the loaders made so far, for clearing the shared cache; null before any. */
    public static Context getAppContext() {
        return appContext;
    }

    /** Options for thumbnails: 16-bit colour, half the memory. */
    public RequestOptions getOptionsRGB565() {
        return new RequestOptions().format(DecodeFormat.PREFER_RGB_565);
    }

    /** Options for pictures that need full colour and transparency. */
    public RequestOptions getOptionsARGB8888() {
        return new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888);
    }

    public void displayImage(String uri, ImageView imageView, RequestOptions options) {
        if (imageView == null) {
            return;
        }
        // Web addresses and plain paths go to Glide unchanged; only "file:" URIs become File
        // objects.
        Object model = uri;
        if (uri != null && uri.startsWith("file:")) {
            // "file:/x", "file://x" and "file:///x" all name the file /x
            String path = uri.substring("file:".length());
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            model = new File("/" + path);
        }
        // Null options fall back to an empty RequestOptions, which uses Glide's defaults.
        Glide.with(context).load(model).apply(options != null ? options : new RequestOptions()).into(imageView);
    }
}
