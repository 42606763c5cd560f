/*
 * Fixes the tag name to "path" and stores the path data as text without parsing it.
 */
package album.config;

/**
 * An outline given as an SVG path (path); d holds the path data.
 */
public class ImageTag extends Shape {

    private String d;

    public ImageTag() {
        super("path");
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }
}
