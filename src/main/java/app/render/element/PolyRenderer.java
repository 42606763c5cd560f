/*
 * Builds a rectangle or rounded-rectangle outline for ShapeFrame. init reads the corner radius
 * from the tag before it sets up bounds and paints.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

import album.config.RectShape;

import app.image.util.NumberUtils;

/**
 * A rectangular frame shape (&lt;rect&gt;), with rounded corners when the tag gives a radius.
 */
public class PolyRenderer extends ShapeFrame {
    private float radius = 0;

    public PolyRenderer(Context context, PageRenderer renderer, RectShape drawElement, CoordProvider owner) {
        super(drawElement, owner);
        init();
    }

    @Override
    public void init() {
        if (drawElement == null)
            return;
        radius = NumberUtils.stringToFloat(((RectShape) drawElement).getRadius());
        // With no outline extent, initBounds makes sourceRect the tag's rectangle, or the chosen
        // bounds when the tag gives no size.
        initBounds(null);
        initPaints();
    }

    @Override
    protected Path buildOutline() {
        Path p = new Path();
        if (radius > 0)
            p.addRoundRect(new RectF(sourceRect), radius, radius, Path.Direction.CW);
        else
            p.addRect(new RectF(sourceRect), Path.Direction.CW);
        return p;
    }

    /** The radius stays the same when the rect is zoomed, so it is drawn directly in bounds. */
    @Override
    protected Path currentOutline() {
        // Drawing straight into bounds skips the base mapping. That mapping would scale the
        // corners unevenly whenever width and height change by different factors.
        if (bounds == null)
            return null;
        Path p = new Path();
        if (radius > 0)
            p.addRoundRect(new RectF(bounds), radius, radius, Path.Direction.CW);
        else
            p.addRect(new RectF(bounds), Path.Direction.CW);
        return p;
    }
}
