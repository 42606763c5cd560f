/*
 * Turns a touch sequence into step-by-step offsets of the element's rectangle. Each event's
 * position is mapped to page units, and the step since the previous event is clamped so the centre
 * stays in the edit area. The same step is applied to a copy of the rectangle, read back with
 * getObject, and in place to the child and both handle rectangles. Because each step is relative,
 * the coord passed to onTouch must already include the earlier steps.
 */
package app.book.core.gesture;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Drags the selected element. Touches arrive in view pixels and are turned into page units with
 * the page's scale and translation. The element's child (the photo or text in a frame) and the
 * element's rotate and zoom handle areas move by the same amount, so they stay with it. The
 * element's centre is kept inside the edit area.
 */
public class ObjectMover {
    private RectF zoomHandle;
    private RectF rotateHandle;
    private float scale;
    private float translateX;
    private float translateY;
    private RectF editArea;
    private RectF object;
    private float lastX;
    private float lastY;
    private boolean dragging = false;

    public ObjectMover(RectF zoomHandle, RectF rotateHandle, float scale, float translateX, float translateY) {
        this.zoomHandle = zoomHandle;
        this.rotateHandle = rotateHandle;
        // A zero scale is taken as 1 so the conversion never divides by zero.
        this.scale = scale != 0 ? scale : 1f;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public void setEditArea(RectF editArea) {
        if (editArea != null)
            this.editArea = editArea;
    }

    /** The moved rectangle after the last onTouch, or null before the first move. */
    public RectF getObject() {
        return object;
    }

    private float toPageX(float x) {
        // Undoes the view's scale, then its translation: x 100 at scale 2 and translate 10 gives
        // 40.
        return x / scale - translateX;
    }

    private float toPageY(float y) {
        return y / scale - translateY;
    }

    public void onTouch(RectF coord, RectF child, MotionEvent event) {
        if (coord == null || event == null)
            return;
        float x = toPageX(event.getX());
        float y = toPageY(event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = true;
                object = new RectF(coord);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                // A move with no preceding down starts the drag here, so its first step is zero
                // rather than a jump.
                if (!dragging) {
                    lastX = x;
                    lastY = y;
                    dragging = true;
                }
                float dx = x - lastX;
                float dy = y - lastY;
                // Keep the centre inside the edit area.
                if (editArea != null && !editArea.isEmpty()) {
                    float cx = coord.centerX() + dx;
                    float cy = coord.centerY() + dy;
                    // Example: left edge 0, centre at 5 and step -20 would put the centre at -15,
                    // so 15 is added. The step becomes -5, which stops the centre on the edge.
                    if (cx < editArea.left)
                        dx += editArea.left - cx;
                    else if (cx > editArea.right)
                        dx -= cx - editArea.right;
                    if (cy < editArea.top)
                        dy += editArea.top - cy;
                    else if (cy > editArea.bottom)
                        dy -= cy - editArea.bottom;
                }
                object = new RectF(coord);
                object.offset(dx, dy);
                if (child != null)
                    child.offset(dx, dy);
                if (zoomHandle != null)
                    zoomHandle.offset(dx, dy);
                if (rotateHandle != null)
                    rotateHandle.offset(dx, dy);
                // Where the clamp held the element back, the finger's excess is dropped, so the
                // element follows again as soon as the finger comes back.
                lastX = x;
                lastY = y;
                // The up event still applies its last step before the drag ends.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                    dragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
    }
}
