/*
 * Builds a curve outline from the tag's points for ShapeFrame, which maps it onto the bounds and
 * closes it before clipping.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Path;

import album.config.CurveShape;

/**
 * A curved frame shape: a smooth curve through the tag's points (quadratic segments between the
 * midpoints of successive points), closed when it is used to clip.
 */
public class CurveRenderer extends ShapeFrame {
    public CurveRenderer(Context context, PageRenderer renderer, CurveShape drawElement, CoordProvider owner) {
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
        int n = points.length / 2;
        p.moveTo(points[0], points[1]);
        // Two points have no control point between them, so they are joined by a straight line.
        // parsePoints never gives fewer than two points.
        if (n == 2) {
            p.lineTo(points[2], points[3]);
            return p;
        }
        // With four points P0 to P3 this gives moveTo P0, then quadTo P1 ending at the midpoint of
        // P1 and P2, then quadTo P2 ending exactly on P3, because the last segment ends on the
        // final point.
        for (int i = 1; i < n - 1; i++) {
            float cx = points[i * 2], cy = points[i * 2 + 1];
            float nx = points[i * 2 + 2], ny = points[i * 2 + 3];
            float mx = (cx + nx) / 2, my = (cy + ny) / 2;
            if (i == n - 2) {
                mx = nx;
                my = ny;
            }
            p.quadTo(cx, cy, mx, my);
        }
        return p;
    }
}
