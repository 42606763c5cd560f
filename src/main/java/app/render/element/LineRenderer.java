/*
 * Builds a straight-segment outline from the tag's points. ShapeFrame maps it onto the bounds and
 * closes it into an area when clipping.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Path;

import album.config.PolylineShape;

/**
 * A polyline (&lt;polyline points="x1,y1 x2,y2 ..."&gt;), as a frame shape or on its own on the page.
 * As a frame it clips its child to the area the line encloses.
 */
public class LineRenderer extends ShapeFrame {
    public LineRenderer(Context context, PageRenderer renderer, PolylineShape drawElement, CoordProvider owner) {
        super(drawElement, owner);
        init();
    }

    @Override
    public void init() {
        initPoints();
    }

    @Override
    protected boolean isOpenOutline() {
        return true;
    }

    @Override
    protected Path buildOutline() {
        if (points == null)
            return null;
        Path p = new Path();
        p.moveTo(points[0], points[1]);
        // The i + 1 bound stops the loop from reading a lone x. parsePoints already gives an even
        // count of at least four numbers.
        for (int i = 2; i + 1 < points.length; i += 2)
            p.lineTo(points[i], points[i + 1]);
        return p;
    }
}
