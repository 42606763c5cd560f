/*
 * A PointsShape whose tag name is "line"; all point reading and writing comes from PointsShape.
 */
package album.config;

/**
 * A straight line (line) between its points.
 */
public class LineElement extends PointsShape {

    public LineElement() {
        super("line");
    }
}
