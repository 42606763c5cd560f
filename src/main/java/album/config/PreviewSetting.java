/*
 * Holds the preview's width and height as ints, which are 0 until set, and its type as text, which
 * is null until set.
 */
package album.config;

import java.io.Serializable;

/**
 * Preview size and kind (the config's product/preview element).
 */
public class PreviewSetting implements Serializable {

    private int width;
    private int height;
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
