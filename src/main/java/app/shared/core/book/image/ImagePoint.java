/*
 * A mutable pair of float coordinates, public so callers read and set them directly.
 */
package app.shared.core.book.image;

/**
 * A point on an image, in the image's own coordinates.
 */
public class ImagePoint {
    public float x;
    public float y;

    public ImagePoint() {
    }

    public ImagePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
