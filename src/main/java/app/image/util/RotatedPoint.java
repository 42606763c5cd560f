/*
 * Mutable pair of public float coordinates, both zero until assigned.
 */
package app.image.util;

/**
 * A point that GeometryUtils computes by turning another point about a centre.
 */
public class RotatedPoint {
    public float x;
    public float y;

    public RotatedPoint() {
    }
}
