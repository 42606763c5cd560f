/*
 * Holds the product width and height as ints, both 0 until set; no unit is stored with them.
 */
package album.config;

import java.io.Serializable;

/**
 * Product size (the config's product/size element).
 */
public class SizeSetting implements Serializable {

    private int width;
    private int height;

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
}
