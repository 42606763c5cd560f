/*
 * Fixes the tag name to "curve"; the points are kept by PointsShape.
 */
package album.config;

/**
 * A curve (curve) through its points.
 */
public class CurveShape extends PointsShape {

    public CurveShape() {
        super("curve");
    }
}
