/*
 * Works on image files through BitmapFactory: readBounds reads only the header,
 * getSampleSizeBitmap decodes with power-of-two subsampling, and getLimitPixelScaleBitmap then
 * scales to an exact limit; makeThumbNail and saveJPG compress the result through writeBitmap.
 * copy and generateFileName prepare copies of picked images. Every Bitmap made here is recycled
 * before returning, except the one the two decode methods hand back, which the caller owns.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decoding image files at reduced size, reading their pixel size, copying them and writing
 * thumbnails and JPEG copies.
 */
public class BitmapUtil {

    /** Longer side, in pixels, that page images are decoded for. */
    public static final int SAMPLING_PIXEL = 1024;
    /** Longer side, in pixels, for resources decoded at medium quality. */
    public static final int SAMPLING_PIXEL_RESOURCE = 1600;
    /** Longer side of a thumbnail, in pixels. */
    public static final int THUMBNAIL_PIXEL = 360;

    /**
     * Shared across threads so names made in the same millisecond still differ.
     */
    private static final AtomicInteger nameCounter = new AtomicInteger();

    private final Context context;

    public BitmapUtil(Context context) {
        this.context = context;
    }

    /**
     * Copies the file src to dst, creating dst's folder. Returns 0 on success, -1 when src is
     * missing and -2 when reading or writing fails.
     */
    public int copy(String src, String dst) {
        if (src == null || dst == null || !new File(src).isFile()) {
            return -1;
        }
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            // The half-written target is removed on failure so a later check does not find a
            // truncated copy.
            target.delete();
            return -2;
        }
    }

    /**
     * A new, unique file name for a copy of fileName: a time stamp and a sequence number, with the
     * original's extension in lower case (".jpg" when it has none). Null for null input.
     */
    public static String generateFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String ext = ".jpg";
        int dot = fileName.lastIndexOf('.');
        // The dot must not be last and must come after the last slash, so "a/b.c/photo" and
        // "photo." keep the ".jpg" default while "x/IMG.PNG" gives ".png".
        if (dot >= 0 && dot < fileName.length() - 1 && fileName.indexOf('/', dot) < 0) {
            ext = fileName.substring(dot).toLowerCase(Locale.US);
        }
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // Example: the seventh call gives the 17-digit stamp, "_7" and the extension; the counter
        // keeps names apart when two calls share a millisecond.
        return stamp + "_" + (nameCounter.incrementAndGet() % 100000) + ext;
    }

    /** The width in pixels stored in the image file (before any EXIF rotation); 0 if unreadable. */
    public static int getBitmapOfWidth(String path) {
        BitmapFactory.Options o = readBounds(path);
        return o.outWidth > 0 ? o.outWidth : 0;
    }

    /** The height in pixels stored in the image file (before any EXIF rotation); 0 if unreadable. */
    public static int getBitmapOfHeight(String path) {
        BitmapFactory.Options o = readBounds(path);
        return o.outHeight > 0 ? o.outHeight : 0;
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only mode fills outWidth and outHeight without allocating pixels, so sizing even
        // a huge image costs little memory.
        o.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, o);
        }
        return o;
    }

    /**
     * Decodes the file with the largest power-of-two subsampling that keeps its longer side at
     * least samplingPixel (so an image is never made smaller than asked). Null if unreadable.
     */
    public static Bitmap getSampleSizeBitmap(String path, int samplingPixel) {
        BitmapFactory.Options bounds = readBounds(path);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // Example: a 4000-pixel side with samplingPixel 1024 tries 2000 (kept) then 1000 (below
        // 1024, stop), so sample is 2 and the decode is 2000 pixels long; samplingPixel 0 or less
        // decodes at full size.
        while (samplingPixel > 0 && longer / (sample * 2) >= samplingPixel) {
            sample *= 2;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, o);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes the file and scales it so its longer side is at most limitPixel, keeping the aspect
     * ratio. A smaller image is returned at its own size. Null if unreadable.
     */
    public static Bitmap getLimitPixelScaleBitmap(String path, int limitPixel) {
        Bitmap src = getSampleSizeBitmap(path, limitPixel);
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int longer = Math.max(w, h);
        if (limitPixel <= 0 || longer <= limitPixel) {
            return src;
        }
        // Example: a 2000x1500 file at limit 360 is decoded at sample 4 as 500x375, then scaled by
        // 0.72 to 360x270.
        float scale = (float) limitPixel / longer;
        // At least 1 pixel, so a very thin image never asks createScaledBitmap for a zero-sized
        // bitmap, which it rejects.
        int dw = Math.max(1, Math.round(w * scale));
        int dh = Math.max(1, Math.round(h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, dw, dh, true);
        // createScaledBitmap may return the same object when no scaling is needed; recycling it
        // then would hand back a dead bitmap.
        if (scaled != src) {
            src.recycle();
        }
        return scaled;
    }

    /**
     * Writes a thumbnail of src (longer side THUMBNAIL_PIXEL) to dst: PNG when src is a PNG or GIF,
     * JPEG otherwise. Returns 0 on success, -1 when src is missing, -2 when it can't be decoded,
     * -3 when compressing fails and -4 when writing fails.
     */
    public static int makeThumbNail(String src, String dst) {
        if (src == null || !new File(src).exists()) {
            return -1;
        }
        Bitmap bitmap = getLimitPixelScaleBitmap(src, THUMBNAIL_PIXEL);
        if (bitmap == null) {
            return -2;
        }
        String lower = src.toLowerCase(Locale.US);
        // Chosen from the source's extension only; PNG keeps transparency, which JPEG would lose.
        Bitmap.CompressFormat format = (lower.endsWith(".png") || lower.endsWith(".gif"))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            return writeBitmap(bitmap, format, new File(dst)) ? 0 : -3;
        } catch (IOException e) {
            e.printStackTrace();
            return -4;
        } finally {
            // Recycled in finally so the thumbnail's pixels are freed on every path, a write
            // failure included.
            bitmap.recycle();
        }
    }

    /**
     * Writes src, at its full size, as a JPEG file dir/name. False when src can't be decoded or
     * the file can't be written.
     */
    public static boolean saveJPG(String src, String dir, String name) {
        if (src == null || dir == null || name == null) {
            return false;
        }
        Bitmap bitmap;
        try {
            // Decoded without subsampling, so a large photo needs its full pixel memory; running
            // out gives false.
            bitmap = BitmapFactory.decodeFile(src);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return false;
        }
        try {
            return writeBitmap(bitmap, Bitmap.CompressFormat.JPEG, new File(dir, name));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    private static boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Quality 100 matters only for JPEG; PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        }
    }
}
