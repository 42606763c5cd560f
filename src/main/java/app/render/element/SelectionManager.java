/*
 * Lets a frame treat every shape the same way: drawFill before its child, clipFrame around the
 * child's drawing, and drawStroke after it.
 */
package app.render.element;

import android.graphics.Canvas;

/**
 * The shape of a frame: it fills the frame, clips the frame's child to the shape and strokes the
 * outline over the child. Not app.calendar.SelectionManager, which keeps picked photos.
 */
public interface SelectionManager extends ElementRenderer {

    /** Intersects the canvas clip with the shape; the caller saves and restores the canvas. */
    void clipFrame(Canvas canvas);

    void drawFill(Canvas canvas);

    void drawStroke(Canvas canvas);
}
