/*
 * Holds three int thresholds, width, height and dpi, all 0 until set; the class only stores them
 * and performs no comparison itself.
 */
package album.config;

import java.io.Serializable;

/**
 * Image quality rule of the product (the config's product/validpixels element): minimum width, height and DPI.
 */
public class ValidPixels implements Serializable {

    private int width;
    private int height;
    private int dpi;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
