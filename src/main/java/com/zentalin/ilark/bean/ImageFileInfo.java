/*
 * Wraps one local image path with checks whose answers are cached. The two Boolean fields act as
 * caches: null means the answer is not yet known, and setImageSrcPath resets both so that a new
 * path is checked afresh. isOverLimitPixel prefers a value set from outside, then the stored width
 * and height, then the file itself. isCymk parses the JPEG header once and remembers the answer.
 */
package com.zentalin.ilark.bean;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import app.storage.AppStorage;

/**
 * An image file shown in a picker: its local path, its pixel size when known, and the checks the
 * picker makes before it adds the image (SNS image, over the upload pixel limit, CMYK colours).
 */
public class ImageFileInfo implements Serializable {

    private String imageSrcPath;
    /**
     * Zero means the size is unknown; isOverLimitPixel uses these only when both are positive.
     */
    private int imgW = 0;
    private int imgH = 0;
    /** null until set by the loader or worked out from the file. */
    private Boolean overLimitPixel;
    /** null until the file is read once. */
    private Boolean cmyk;

    public ImageFileInfo(String localFullPath) {
        this.imageSrcPath = localFullPath;
    }

    public String getImageSrcPath() {
        return imageSrcPath;
    }

    public int getImgH() {
        return imgH;
    }

    public int getImgW() {
        return imgW;
    }

    public void setImageSrcPath(String imageSrcPath) {
        this.imageSrcPath = imageSrcPath;
        // Without clearing the caches here, both checks would still answer for the previous file.
        this.overLimitPixel = null;
        this.cmyk = null;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public void setOverLimitPixel(boolean overLimitPixel) {
        this.overLimitPixel = overLimitPixel;
    }

    /**
     * An SNS image is one whose local path lies in the app's SNS folder (its thumbnail cache), the
     * same rule the selection store uses.
     */
    public boolean isSnsImage() {
        if (imageSrcPath == null) {
            return false;
        }
        Context context = GlobalConfig.getGlobalApplicationContext();
        if (context == null) {
            return false;
        }
        String snsRoot = AppStorage.getInstance(context).getAbsolute_dir_sns_root();
        // A plain substring test: the SNS root may appear anywhere in the path, not only at its
        // start.
        return snsRoot != null && imageSrcPath.indexOf(snsRoot) != -1;
    }

    /**
     * Whether the image is larger than the editor's upload pixel limit. The value the loader set
     * wins; otherwise the known size, otherwise the file's size is checked (once).
     */
    public boolean isOverLimitPixel(GlobalConfig config) {
        if (overLimitPixel != null) {
            return overLimitPixel;
        }
        // With no config the method gives false without caching it, so a later call that passes a
        // config still does the check.
        if (config == null) {
            return false;
        }
        if (imgW > 0 && imgH > 0) {
            overLimitPixel = config.overLimitPixel(imgW, imgH);
        } else if (imageSrcPath != null && new File(imageSrcPath).exists()) {
            overLimitPixel = config.overLimitPixel(imageSrcPath);
        } else {
            // With no size and no file the method gives false and caches nothing, so the check
            // runs again once the size or the file is available.
            return false;
        }
        return overLimitPixel;
    }

    /**
     * Whether the file is a JPEG with four colour components (CMYK or YCCK), which the editor
     * cannot print. Other files and unreadable files give false.
     */
    public boolean isCymk() {
        if (cmyk == null) {
            // Only a count of exactly 4 is cached as true; -1 for an unreadable file is cached as
            // false, so the file is not read again until the path changes.
            cmyk = readJpegComponents(imageSrcPath) == 4;
        }
        return cmyk;
    }

    /**
     * Number of colour components in the first JPEG frame header (SOFn), or -1 when the file is
     * not a readable JPEG.
     */
    private static int readJpegComponents(String path) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The file must start with the JPEG start-of-image marker FF D8; anything else counts
            // as not a JPEG.
            if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != 0xD8) {
                return -1;
            }
            while (true) {
                int b = in.readUnsignedByte();
                if (b != 0xFF) {
                    return -1;
                }
                int marker = in.readUnsignedByte();
                while (marker == 0xFF) {
                    marker = in.readUnsignedByte();
                }
                // Reaching end of image or start of scan before any frame header means no
                // component count can be read.
                if (marker == 0xD9 || marker == 0xDA) {
                    return -1;
                }
                // These markers stand alone with no length field, so the loop moves straight to
                // the next marker.
                if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                    continue;
                }
                int length = in.readUnsignedShort();
                // Every marker from C0 to CF except C4, C8 and CC is a frame header. Example: FF
                // D8, then FF E0 00 10 (14 bytes skipped), then FF C0 00 11 08 followed by height,
                // width and 03, returns 3, an ordinary colour JPEG.
                boolean sof = marker >= 0xC0 && marker <= 0xCF
                        && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
                if (sof) {
                    in.readUnsignedByte();      // precision
                    in.readUnsignedShort();     // height
                    in.readUnsignedShort();     // width
                    return in.readUnsignedByte();
                }
                // The length field counts its own two bytes, hence the minus 2.
                in.skipBytes(length - 2);
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
