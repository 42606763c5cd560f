/*
 * A Shape with tag name "rect" and a radius held as text, which is null until set and is not
 * parsed here.
 */
package album.config;

/**
 * A rectangle (rect), its corners rounded by radius.
 */
public class RectShape extends Shape {

    private String radius;

    public RectShape() {
        super("rect");
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
