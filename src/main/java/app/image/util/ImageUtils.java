/*
 * Turns an image file's EXIF orientation tag into the rotate/flip mode strings that RotateUtils
 * parses. It also decodes sampled bitmaps through BitmapUtil and rotates and mirrors a bitmap with
 * a Matrix. A mode string read here can be split into an angle and a flip flag, and those two
 * values are what imgRotate takes.
 */
package app.image.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import app.util.BitmapUtil;

public class ImageUtils {

    public enum SampleQuality {LOW, MEDIUM}


    /**
     * Returns ExifInterface.ORIENTATION_UNDEFINED when the file can't be opened or has no
     * orientation tag.
     */
    public static int exifOrientation(String file) {
        int exifOrientation = ExifInterface.ORIENTATION_UNDEFINED;
        ExifInterface exif;
        try {
            exif = new ExifInterface(file);
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            // unreadable file: orientation stays undefined
        }

        return exifOrientation;
    }

    /**
     * Maps EXIF values 2 to 8 to mode strings, and any other value (including 1, 0 and -1) to
     * "none". Example: 6 gives "rotate90" and 7 gives "rotate270flipx".
     */
    public static String exifOrientationToRotateFlip(int exif) {

        String ret = "none";
        switch (exif) {
            case -1:
                break;
            case 1:
            default:
                break;
            case 2:
                ret = "flipx";
                break;
            case 3:
                ret = "rotate180";
                break;
            case 4:
                ret = "rotate180flipx";
                break;
            case 5:
                ret = "rotate90flipx";
                break;
            case 6:
                ret = "rotate90";
                break;
            case 7:
                ret = "rotate270flipx";
                break;
            case 8:
                ret = "rotate270";
                break;
        }
        return ret;
    }

    /**
     * Applies the same mapping as exifOrientationToRotateFlip to the file's tag, using -1 as the
     * missing-tag default. An unreadable file gives "none", and calls are serialised on the class
     * lock.
     */
    public static synchronized String exifOrientationToRotateFlipString(String file) {
        String ret = "none";
        int oritenation = -1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            return ret;
        }

        oritenation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        switch (oritenation) {
            case -1:
                break;
            case 1:
            default:
                break;
            case 2:
                ret = "flipx";
                break;
            case 3:
                ret = "rotate180";
                break;
            case 4:
                ret = "rotate180flipx";
                break;
            case 5:
                ret = "rotate90flipx";
                break;
            case 6:
                ret = "rotate90";
                break;
            case 7:
                ret = "rotate270flipx";
                break;
            case 8:
                ret = "rotate270";
                break;
        }
        return ret;
    }


    /**
     * LOW, and a null quality, use BitmapUtil.SAMPLING_PIXEL; MEDIUM uses SAMPLING_PIXEL_RESOURCE.
     */
    public static Bitmap getDecodeBitmap(String filePath, ImageUtils.SampleQuality sampleQuality) {
        int pixelSize = BitmapUtil.SAMPLING_PIXEL;
        if(sampleQuality == SampleQuality.MEDIUM) {
            pixelSize = BitmapUtil.SAMPLING_PIXEL_RESOURCE;
        }
        return BitmapUtil.getSampleSizeBitmap(filePath, pixelSize);
    }


    /**
     * Returns a new filtered bitmap, or null when the source is null or recycled or when
     * createBitmap throws a RuntimeException.
     */
    public static Bitmap imgRotate(Bitmap bitmap, float degree, boolean isFlip) {
        if(bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();
        // The mirror is set before postRotate, so it acts on the source first. At 90 degrees, a
        // vertical mirror then the rotation takes (x, y) to (x, -y) and then to (y, x), which
        // matches rotating to (-y, x) and then negating x. So 90 and 270 use a vertical mirror to
        // get a horizontal flip of the output, while 0 and 180 mirror horizontally directly.
        if (isFlip) {
            if (degree == 90 || degree == 270) {
                m.setScale(1, -1);
            } else {
                m.setScale(-1, 1);
            }
        }
        m.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }



}
