/*
 * Fixes the tag name to "ellipse"; the box comes from the inherited position and size.
 */
package album.config;

/**
 * An ellipse filling its box (ellipse).
 */
public class EllipseShape extends Shape {

    public EllipseShape() {
        super("ellipse");
    }
}
