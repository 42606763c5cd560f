/*
 * A PointsShape whose tag name is "polyline"; all point handling comes from PointsShape.
 */
package album.config;

/**
 * A line through several points (polyline).
 */
public class PolylineShape extends PointsShape {

    public PolylineShape() {
        super("polyline");
    }
}
