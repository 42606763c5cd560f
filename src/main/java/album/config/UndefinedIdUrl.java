/*
 * Adds an integer width and height to UrlEntry, both 0 until set; id, address and encoding all
 * come from UrlEntry.
 */
package album.config;

/**
 * An address of the options section whose id the app does not know, kept with its size.
 */
public class UndefinedIdUrl extends UrlEntry {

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
