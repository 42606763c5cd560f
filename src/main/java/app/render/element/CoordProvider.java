/*
 * Lets a frame's child renderers and its shape read the frame's rectangle and angle. TextRenderer
 * and ShapeFrame use these to place themselves instead of using their own tags.
 */
package app.render.element;

import android.graphics.RectF;

import album.config.DrawTag;

/**
 * A frame that holds a child renderer (an image or a text) and hands its own rectangle and angle
 * to the child and to its frame shape.
 */
public interface CoordProvider {

    RectF getCoord();

    float getAngle();

    ElementRenderer getChildRenderer();

    /** The "add" icon area drawn on an empty frame, or null before it was drawn. */
    RectF getIconArea();

    /** Moves the child: width and height, not right and bottom. */
    void setChildCoord(float left, float top, float width, float height);

    DrawTag getTagObj();

    boolean existChild();
}
