/*
 * Static helpers for 2D geometry on float coordinates: Euclidean distance, the average of two
 * values, and rotation of a point about a centre by an angle in degrees. The rotating methods
 * share one formula. Some return both coordinates in a RotatedPoint and others return a single
 * coordinate.
 */
package app.image.util;

public class GeometryUtils {
    public GeometryUtils() {
    }

    /**
     * Example: (0, 0) to (3, 4) gives sqrt(9 + 16) = 5.0.
     */
    public static double getDistance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(Math.abs(x2 - x1), 2.0D) + Math.pow(Math.abs(y2 - y1), 2.0D));
    }

    /**
     * Averages two scalars rather than taking the centre of a point, in float before widening; for
     * example, 2 and 6 give 4.0.
     */
    public static double getCenter(float x, float y) {
        return (double)((x + y) / 2.0F);
    }

    /**
     * Applies the standard rotation matrix to the offset from the centre. With degree 90, p = (1,
     * 0) and c = (0, 0), dx = 1 and dy = 0, so rotX is about 0 and rotY is 1.
     */
    public static RotatedPoint getRotatePoint(float degree, float px, float py, float cx, float cy) {
        double rad = Math.toRadians((double)degree);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double dx = px - cx;
        double dy = py - cy;
        double rotX = dx * cos - dy * sin + (double)cx;
        double rotY = dx * sin + dy * cos + (double)cy;
        RotatedPoint rotP = new RotatedPoint();
        rotP.x = (float)rotX;
        rotP.y = (float)rotY;
        return rotP;
    }

    /**
     * Same rotation as getRotatePoint but returns only the y coordinate, with the trigonometry
     * narrowed to float; rotateX gives the matching x.
     */
    public static float rotateY(float rotationAngle, float rotationCenterX, float rotationCenterY, float movX, float movY) {
        return (movX - rotationCenterX) * (float)Math.sin((float)((double)rotationAngle * 3.141592653589793D / 180.0D)) + (movY - rotationCenterY) * (float)Math.cos((float)((double)rotationAngle * 3.141592653589793D / 180.0D)) + rotationCenterY;
    }

    public static float rotateX(float rotationAngle, float rotationCenterX, float rotationCenterY, float movX, float movY) {
        return (movX - rotationCenterX) * (float)Math.cos((float)((double)rotationAngle * 3.141592653589793D / 180.0D)) - (movY - rotationCenterY) * (float)Math.sin((float)((double)rotationAngle * 3.141592653589793D / 180.0D)) + rotationCenterX;
    }

    public static RotatedPoint rot(short rotateAngle, float center_x, float center_y, float moveX, float moveY) {
        RotatedPoint movedPoint = new RotatedPoint();
        double angle = (double)rotateAngle;
        double radian = angle / 180.0D * 3.14D;
        movedPoint.x = (float)((double)(moveX - center_x) * Math.cos(radian) - (double)(moveY - center_y) * Math.sin(radian) + (double)center_x);
        movedPoint.y = (float)((double)(moveX - center_x) * Math.sin(radian) + (double)(moveY - center_y) * Math.cos(radian) + (double)center_y);
        return movedPoint;
    }
}
