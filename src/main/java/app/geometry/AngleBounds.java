/*
 * Adds a turn angle to RectF and works out where the rectangle's corners land once turned about
 * its centre. The four extent methods turn every corner by the stored angle and take the smallest
 * or largest coordinate, which gives the bounding box of the turned outline. The handle methods
 * instead turn a single corner by the angle they are given, and HandlePoint grows that point into
 * a touch square sized for the view scale.
 */
package app.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An element's rectangle together with the angle it is drawn at (degrees, turning about the
 * rectangle's centre). It gives the extent of the turned outline and the points of the rotate
 * handle (top-right corner) and the zoom handle (bottom-right corner) as they sit after turning.
 */
public class AngleBounds extends RectF {

    /** Half the side of a handle's touch square, in view pixels. */
    private static final float HANDLE_HALF_SIZE = 24f;

    /**
     * In degrees; at 0 every corner stays where the rectangle puts it.
     */
    private float angle = 0;

    public AngleBounds() {
        super();
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    /** The top-right corner, turned with the rectangle. */
    public HandlePoint getRotateHandlePoint(float angle) {
        // Uses the angle passed in, not the stored one.
        return rotatedCorner(right, top, angle);
    }

    /** The bottom-right corner, turned with the rectangle. */
    public HandlePoint getZoomHandlePoint(float angle) {
        return rotatedCorner(right, bottom, angle);
    }

    public float getleftForAngle() {
        // A 100 x 50 rectangle at (0,0) turned 90 degrees has corners at x 75, 75, 25, 25 and y
        // -25, 75, 75, -25. Its extent therefore runs from 25 to 75 across and from -25 to 75
        // down, making it 50 wide and 100 tall.
        float[] xs = cornersX();
        return Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
    }

    public float getRightForAngle() {
        float[] xs = cornersX();
        return Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
    }

    public float getTopForAngle() {
        float[] ys = cornersY();
        return Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
    }

    public float getBottomForAngle() {
        float[] ys = cornersY();
        return Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
    }

    private float[] cornersX() {
        return new float[]{rotatedCorner(left, top, angle).x, rotatedCorner(right, top, angle).x,
                rotatedCorner(right, bottom, angle).x, rotatedCorner(left, bottom, angle).x};
    }

    private float[] cornersY() {
        return new float[]{rotatedCorner(left, top, angle).y, rotatedCorner(right, top, angle).y,
                rotatedCorner(right, bottom, angle).y, rotatedCorner(left, bottom, angle).y};
    }

    private HandlePoint rotatedCorner(float x, float y, float degrees) {
        double rad = Math.toRadians(degrees);
        float cx = centerX();
        float cy = centerY();
        float dx = x - cx;
        float dy = y - cy;
        // Standard rotation about the centre; because y grows downward on screen, a positive angle
        // turns clockwise.
        float rx = (float) (cx + dx * Math.cos(rad) - dy * Math.sin(rad));
        float ry = (float) (cy + dx * Math.sin(rad) + dy * Math.cos(rad));
        return new HandlePoint(rx, ry);
    }

    /** A handle's centre. */
    public static class HandlePoint extends PointF {
        public HandlePoint(float x, float y) {
            super(x, y);
        }

        /**
         * The handle's touch square around this point. scale is the page's view scale, so the
         * square keeps the same size on screen.
         */
        public RectF toRectF(float scale) {
            // At view scale 2 the half side is 12 page units, which shows as 24 pixels; a scale of
            // 0 or less keeps 24 unscaled.
            float half = scale > 0 ? HANDLE_HALF_SIZE / scale : HANDLE_HALF_SIZE;
            return new RectF(x - half, y - half, x + half, y + half);
        }
    }
}
