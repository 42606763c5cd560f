/*
 * Turns a touch sequence into a new angle (rotate mode) or a new rectangle (zoom mode) for the
 * element. The first event, or the first after a reset, snapshots the angle, rectangle, child and
 * touch in start. Every later event is measured against that snapshot, not the previous event.
 * Rotating changes only the angle; zooming rebuilds the rectangle about the start centre and
 * rescales the child in place. After each step the handle rectangles move, unchanged in size, onto
 * the points AngleBounds gives for the new rectangle and angle.
 */
package app.book.core.gesture;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.geometry.AngleBounds;

/**
 * Rotates or zooms the selected element by its handles. Touches arrive in view pixels and are
 * turned into page units with the page's scale and translation.
 * <ul>
 * <li>ROTATE: the element turns about its centre by the angle the finger sweeps around it.</li>
 * <li>ZOOM: the element grows or shrinks about its centre as the finger moves away from or
 * towards it, measured along the element's own (rotated) axes; with ratio zoom both sides keep
 * their proportion. The child (photo) is scaled with the frame; with match parent (text frames)
 * it takes the frame's rectangle.</li>
 * </ul>
 * After each step the handle areas are moved to the element's new rotate and zoom points.
 */
public class RotateZoomHandle {

    public enum HandleMode {ZOOM, ROTATE}

    /** The smallest side a zoom leaves, in page units. */
    private static final float MIN_SIDE = 10f;

    private RectF mBtnRotate;
    private RectF mBtnZoom;
    private float angle;
    private HandleMode mode = HandleMode.ROTATE;
    private boolean matchParent = false;
    private boolean ratioZoom = false;
    private RectF editArea;
    private RectF object;

    private float startAngle;
    private float startTouchAngle;
    private RectF startCoord;
    private RectF startChild;
    private PointF startLocal;
    private boolean started = false;

    public RotateZoomHandle(RectF rotateHandle, RectF zoomHandle, float angle) {
        this.mBtnRotate = rotateHandle;
        this.mBtnZoom = zoomHandle;
        this.angle = angle;
    }

    public void setMode(HandleMode mode) {
        this.mode = mode;
        // Clearing started makes the next event take a fresh snapshot, so a mode switch
        // mid-gesture does not reuse the other mode's start values.
        started = false;
    }

    public void setmBtnRotate(RectF rotate) {
        this.mBtnRotate = rotate;
    }

    public void setmBtnZoom(RectF zoom) {
        this.mBtnZoom = zoom;
    }

    public void setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
    }

    public void setRatioZoom(boolean ratioZoom) {
        this.ratioZoom = ratioZoom;
    }

    public void setEditArea(RectF editArea) {
        if (editArea != null)
            this.editArea = editArea;
    }

    public float getAngle() {
        return angle;
    }

    /** The element's rectangle after the last step, or null before the first. */
    public RectF getObject() {
        return object;
    }

    public void onTouch(MotionEvent event, RectF coord, RectF child, float scale, float translateX, float translateY) {
        if (event == null || coord == null)
            return;
        if (scale == 0)
            scale = 1f;
        float x = event.getX() / scale - translateX;
        float y = event.getY() / scale - translateY;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // When the gesture began without a down, or after a mode change, the snapshot is taken
        // from this event, which then yields a zero step.
        if (action == MotionEvent.ACTION_DOWN || !started) {
            start(coord, child, x, y);
            if (action == MotionEvent.ACTION_DOWN)
                return;
        }
        // Cancel keeps the last applied step and only ends the gesture; the handles are not moved.
        if (action == MotionEvent.ACTION_CANCEL) {
            started = false;
            return;
        }
        if (mode == HandleMode.ROTATE)
            rotate(coord, x, y);
        else
            zoom(coord, child, x, y);
        updateHandles(object);
        if (action == MotionEvent.ACTION_UP)
            started = false;
    }

    private void start(RectF coord, RectF child, float x, float y) {
        started = true;
        startAngle = angle;
        startTouchAngle = touchAngle(coord, x, y);
        startCoord = new RectF(coord);
        startChild = child != null ? new RectF(child) : null;
        startLocal = toLocal(coord, x, y);
        object = new RectF(coord);
    }

    private static float touchAngle(RectF coord, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - coord.centerY(), x - coord.centerX()));
    }

    /** The touch in the element's own axes, relative to its centre. */
    private PointF toLocal(RectF coord, float x, float y) {
        double rad = Math.toRadians(-angle);
        float dx = x - coord.centerX();
        float dy = y - coord.centerY();
        return new PointF((float) (dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (dx * Math.sin(rad) + dy * Math.cos(rad)));
    }

    private void rotate(RectF coord, float x, float y) {
        // Start angle plus the angle swept around the centre, kept in 0..360. Start 350 with the
        // finger going from 10 to 40 degrees gives 380, stored as 20; start 10 going from 0 to -30
        // gives -20, stored as 340. The jump of atan2 at ±180 adds or removes a whole 360, so it
        // does not show.
        float a = startAngle + touchAngle(coord, x, y) - startTouchAngle;
        a %= 360f;
        if (a < 0)
            a += 360f;
        angle = a;
        object = new RectF(coord);
    }

    private void zoom(RectF coord, RectF child, float x, float y) {
        // Measured in the start rectangle's rotated axes, so dragging along one of the element's
        // own axes changes only that side.
        PointF local = toLocal(startCoord, x, y);
        float halfW = startCoord.width() / 2;
        float halfH = startCoord.height() / 2;
        float newHalfW, newHalfH;
        if (ratioZoom) {
            double startDist = Math.hypot(startLocal.x, startLocal.y);
            double dist = Math.hypot(local.x, local.y);
            float ratio = startDist > 0 ? (float) (dist / startDist) : 1f;
            // Keeps the shorter side at least MIN_SIDE: a 100 by 40 element gets a floor ratio of
            // 0.25, i.e. 25 by 10. As a ratio example, a start distance of 50 and a current
            // distance of 75 give 1.5.
            float minRatio = Math.max(MIN_SIDE / Math.max(startCoord.width(), 1f), MIN_SIDE / Math.max(startCoord.height(), 1f));
            ratio = Math.max(ratio, minRatio);
            newHalfW = halfW * ratio;
            newHalfH = halfH * ratio;
        } else {
            // Each half side changes by how far the finger moved from the centre on that axis:
            // half width 50, start touch at local x 50, now at 70, gives half width 70, i.e. a
            // width of 140.
            newHalfW = Math.max(MIN_SIDE / 2, halfW + Math.abs(local.x) - Math.abs(startLocal.x));
            newHalfH = Math.max(MIN_SIDE / 2, halfH + Math.abs(local.y) - Math.abs(startLocal.y));
        }
        // The element may not grow past the edit area's size.
        if (editArea != null && !editArea.isEmpty()) {
            // An element already larger than the edit area may keep its start size but cannot grow
            // further.
            float maxHalfW = Math.max(editArea.width() / 2, halfW);
            float maxHalfH = Math.max(editArea.height() / 2, halfH);
            if (ratioZoom) {
                // Both halves shrink by one factor so the proportion holds. With an area of 200 by
                // 100, a start no larger than that, and new halves of 150 by 60, the factor is
                // min(0.67, 0.83), giving halves of 100 by 40.
                float limit = Math.min(maxHalfW / newHalfW, maxHalfH / newHalfH);
                if (limit < 1f) {
                    newHalfW *= limit;
                    newHalfH *= limit;
                }
            } else {
                newHalfW = Math.min(newHalfW, maxHalfW);
                newHalfH = Math.min(newHalfH, maxHalfH);
            }
        }
        float cx = startCoord.centerX();
        float cy = startCoord.centerY();
        object = new RectF(cx - newHalfW, cy - newHalfH, cx + newHalfW, cy + newHalfH);

        if (child != null) {
            if (matchParent) {
                child.set(object);
            } else if (startChild != null) {
                // The child scales about the same centre by the frame's growth: a frame going from
                // 100 to 150 wide moves a child edge that was 40 left of centre to 60.
                float sx = startCoord.width() > 0 ? object.width() / startCoord.width() : 1f;
                float sy = startCoord.height() > 0 ? object.height() / startCoord.height() : 1f;
                child.set(cx + (startChild.left - cx) * sx, cy + (startChild.top - cy) * sy,
                        cx + (startChild.right - cx) * sx, cy + (startChild.bottom - cy) * sy);
            }
        }
    }

    /** Moves the handle areas (kept in size) onto the element's new handle points. */
    private void updateHandles(RectF coord) {
        if (coord == null)
            return;
        AngleBounds b = new AngleBounds();
        b.set(coord);
        b.setAngle(angle);
        moveHandle(mBtnRotate, b.getRotateHandlePoint(angle).toRectF(1f));
        moveHandle(mBtnZoom, b.getZoomHandlePoint(angle).toRectF(1f));
    }

    private static void moveHandle(RectF handle, RectF point) {
        if (handle == null || point == null)
            return;
        // Shifts the handle so its centre meets the point's centre, keeping its size.
        handle.offset(point.centerX() - handle.centerX(), point.centerY() - handle.centerY());
    }
}
