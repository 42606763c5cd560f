/*
 * Holds one image's file, id, orientation text and flags, and derives a source path, last-modified
 * time, formatted time and a vertical check from them. Failures in these derivations are swallowed
 * and replaced by defaults.
 */
package app.editor.page.model;

import app.image.util.ImageUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageInfo implements Serializable {

    private File imgFile;

    private String id;

    private String exifOrientation;

    /**
     * Starts at 1, so an image counts once until a caller sets another count.
     */
    private int multipleSelectionCount = 1;

    private boolean snsImg=false;

    private boolean lowQuality;

    public ImageInfo() {
    }

    public String getExifOrientation() {
        return exifOrientation;
    }

    public void setExifOrientation(String exifOrientation) {
        this.exifOrientation = exifOrientation;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public File getImgFile() {
        return imgFile;
    }

    /**
     * A null imgFile throws a swallowed NullPointerException and yields 0; File.lastModified also
     * returns 0 for a missing file.
     */
    public long getLastModifiedDate() {
        try {
            return imgFile.lastModified();
        } catch (Exception e) {
        }
        return 0;
    }


    public int getMultipleSelectionCount() {
        return multipleSelectionCount;
    }

    public boolean isLowQulity() {
        return lowQuality;
    }

    public boolean isSnsImg() {
        return snsImg;
    }

    /**
     * True only when the string built from id contains "90" or "270"; any exception, such as a
     * null result, leaves it false.
     */
    public boolean isVertical(){
        boolean isVertical = false;
        try {
            String rotateFlip = ImageUtils.exifOrientationToRotateFlipString(id);
            if(rotateFlip.contains("90") || rotateFlip.contains("270")){
                isVertical = true;
            }
        } catch (Exception e) {
        }
        return isVertical;
    }

    public void setImgFile(File imgFile) {
        this.imgFile = imgFile;
    }

    public void setLowQulity(boolean lowQuality) {
        this.lowQuality = lowQuality;
    }

    public void setMultipleSelectionCount(int multipleSelectionCount) {
        this.multipleSelectionCount = multipleSelectionCount;
    }

    public void setSnsImg(boolean isSnsImg) {
        this.snsImg = isSnsImg;
    }

    /**
     * Null when no file has been set.
     */
    public String srcPath() {
        return (imgFile != null) ? imgFile.getAbsolutePath() : null;
    }

    /**
     * An invalid pattern makes SimpleDateFormat throw, giving the empty string; a time of 0
     * formats as the epoch.
     */
    public String toTimeString(String dataFormat){
        try {
            return new SimpleDateFormat(dataFormat).format(new Date(getLastModifiedDate()));
        } catch (Exception e) {
        }
        return "";
    }
}
