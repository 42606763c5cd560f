/*
 * Base of the two frame kinds. It keeps the frame's outline, either a list of shapes or one SVG or
 * mask element, and computes boxes from the inherited geometry. Subclasses supply the child
 * element through getChildDrawTagObj.
 */
package album.config;

import android.graphics.RectF;

import java.util.ArrayList;

import app.drawing.model.ElementNode;

/**
 * A frame of a belrarel page (imageFrame, textFrame): a box with an outline, given either by
 * shapes or by an SVG/mask frame (shapes win when both are there), and one child element inside.
 * The outline's position is relative to the frame.
 */
public abstract class FrameTag extends DrawTag implements ElementNode {

    private ElementFrame frame;
    /**
     * Final and handed out live; shapes are added through getShapes.
     */
    private final ArrayList<Shape> shapes = new ArrayList<>();

    protected FrameTag(String tagName) {
        super(tagName);
    }

    @Override
    public ElementFrame getFrame() {
        return frame;
    }

    public void setFrame(ElementFrame frame) {
        this.frame = frame;
    }

    @Override
    public ArrayList<Shape> getShapes() {
        return shapes;
    }

    /**
     * The frame's box in page coordinates.
     */
    public RectF getRect() {
        float left = getFloatX();
        float top = getFloatY();
        // Missing sizes count as 0, which gives an empty box at the frame's position.
        return new RectF(left, top, left + getFloatWidth(), top + getFloatHeight());
    }

    /**
     * The area the child is shown in, relative to the frame: the box of the first shape, else of
     * the SVG/mask frame, else the whole frame.
     */
    public RectF getInsertRect() {
        DrawTag outline = shapes.isEmpty() ? frame : shapes.get(0);
        // Only the first shape is used. If it lacks a width or a height, the SVG frame is not
        // tried and the whole frame is returned.
        if (outline != null && outline.getWidth() != null && outline.getHeight() != null) {
            float left = outline.getFloatX();
            float top = outline.getFloatY();
            return new RectF(left, top, left + outline.getFloatWidth(), top + outline.getFloatHeight());
        }
        // Example: a 200 by 100 frame without an outline gives (0, 0, 200, 100), whatever its x
        // and y are.
        return new RectF(0, 0, getFloatWidth(), getFloatHeight());
    }
}
