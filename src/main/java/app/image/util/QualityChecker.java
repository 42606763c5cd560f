/*
 * Works from one fixed dpi threshold: isQualityLow tests a photo against it, and getValidePixel
 * turns it into the pixels a side needs.
 */
package app.image.util;

/**
 * Whether a photo has enough pixels for the frame it is printed in. Frame sizes are in points
 * (1/72 inch); a photo fills its frame (cropping what sticks out), so its print resolution is the
 * smaller of its pixels per inch across and down. Below the minimum dpi it is low quality.
 */
public class QualityChecker {

    private final int minDpi;

    /** minDpi: the lowest print resolution (dots per inch) that still counts as good. */
    public QualityChecker(int minDpi) {
        this.minDpi = minDpi;
    }

    /**
     * True when the photo (imgWidth x imgHeight pixels) prints below the minimum dpi in the frame
     * (frameWidth x frameHeight points). A frame or photo without a size is never judged low.
     */
    public boolean isQualityLow(float frameWidth, float frameHeight, float imgWidth, float imgHeight) {
        if (frameWidth <= 0 || frameHeight <= 0 || imgWidth <= 0 || imgHeight <= 0 || minDpi <= 0) {
            return false;
        }
        // Frame points divided by 72 give inches: a 288 x 216 point frame is 4 x 3 inches, so a
        // 1200 x 900 photo prints at 300 dpi in both directions.
        float dpiAcross = imgWidth / (frameWidth / 72f);
        float dpiDown = imgHeight / (frameHeight / 72f);
        // The test is strictly below: at minDpi 300 that photo is not low, while a 1200 x 600
        // photo reaches only 200 dpi down and is.
        return Math.min(dpiAcross, dpiDown) < minDpi;
    }

    public boolean isQualityLow(float frameWidth, float frameHeight, int imgWidth, int imgHeight) {
        return isQualityLow(frameWidth, frameHeight, (float) imgWidth, (float) imgHeight);
    }

    /** The pixels a frame side of the given length (points) needs at the minimum dpi. */
    public int getValidePixel(float length) {
        // With minDpi 300, a 288 point side needs 1200 pixels; Math.round takes the nearest whole
        // pixel.
        return Math.round(length / 72f * minDpi);
    }
}
