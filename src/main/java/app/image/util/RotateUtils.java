/*
 * Converts between rotate/flip mode strings ("none", "flipx", "rotate90" up to "rotate270flipx")
 * and an angle plus a mirror flag, and reads an image tag's source and file name. Mode checks
 * ignore case. For the angles 0, 90, 180 and 270, getRotateFlip undoes what getRotate and isFlip
 * extract.
 */
package app.image.util;

import android.graphics.Bitmap;
import android.util.Log;

import album.config.ImageTag2;
import app.util.BitmapUtil;

public class RotateUtils {
    public RotateUtils() {
    }


    /**
     * True only for the 90 and 270 modes, with or without flip, which are the ones whose output
     * swaps width and height; null gives false.
     */
    public static boolean isRotate(String rotateFlipMode) {
        return rotateFlipMode != null && (rotateFlipMode.equalsIgnoreCase("rotate90") || rotateFlipMode.equalsIgnoreCase("rotate270") || rotateFlipMode.equalsIgnoreCase("rotate90flipx") || rotateFlipMode.equalsIgnoreCase("rotate270flipx"));
    }


    public static boolean isFlip(String rotateFlipMode) {
        return rotateFlipMode != null && (rotateFlipMode.equalsIgnoreCase("flipx") || rotateFlipMode.equalsIgnoreCase("rotate90flipx") || rotateFlipMode.equalsIgnoreCase("rotate180flipx") || rotateFlipMode.equalsIgnoreCase("rotate270flipx"));
    }

    /**
     * An angle other than 0, 90, 180 or 270 gives "none" even when isFlip is set, and 0 without
     * flip also gives "none".
     */
    public static String getRotateFlip(boolean isFlip, int rotate) {
        switch (rotate) {
            case 0:
                if (isFlip) {
                    return "flipx";
                }
                break;
            case 90:
                if (isFlip) {
                    return "rotate90flipx";
                }
                return "rotate90";
            case 180:
                if (isFlip) {
                    return "rotate180flipx";
                }
                return "rotate180";
            case 270:
                if (isFlip) {
                    return "rotate270flipx";
                }
                return "rotate270";
            default:
                break;
        }
        return "none";
    }

    /**
     * Unlike isRotate and isFlip, this method reads the mode without a null check, so callers must
     * pass a non-null value. "flipx", "none" and unknown strings give 0.
     */
    public static int getRotate(String rotateFlipMode) {
        Log.d("dev", "");
        if (rotateFlipMode.equalsIgnoreCase("rotate90") || rotateFlipMode.equalsIgnoreCase("rotate90flipx")) {
            return 90;
        } else if (rotateFlipMode.equalsIgnoreCase("rotate180") || rotateFlipMode.equalsIgnoreCase("rotate180flipx")) {
            return 180;
        } else if (rotateFlipMode.equalsIgnoreCase("rotate270") || rotateFlipMode.equalsIgnoreCase("rotate270flipx")) {
            return 270;
        }
        return 0;
    }

    /**
     * True only when the tag's source is exactly "res:local"; a null tag or a null source gives
     * false.
     */
    public static boolean isRealStrorageImagePath(ImageTag2 imageTag) {
        if (imageTag == null) {
            return false;
        }
        String src = imageTag.getSrc();
        if (src != null && src.equals("res:local")) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the tag's file at the BitmapUtil.SAMPLING_PIXEL sample size.
     */
    public Bitmap getBitmap(ImageTag2 imageTag) {
        return BitmapUtil.getSampleSizeBitmap(imageTag.getFileName(), BitmapUtil.SAMPLING_PIXEL);
    }
}
