/*
 * Static helpers for Rect and RectF. Only offset and union change a rectangle passed to them; the
 * others return a new one.
 */
package com.zentalin.ilark.activities.fullscreen;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Small rectangle helpers used by the editor screens and the face placement.
 */
public class RectUtils {

    /**
     * The largest rectangle with inner's aspect ratio that fits in outer, centred in it.
     * An empty inner gives outer itself.
     */
    public static Rect innerFit(Rect outer, Rect inner) {
        if (inner == null || inner.width() <= 0 || inner.height() <= 0) {
            return new Rect(outer);
        }
        // Taking the smaller scale keeps both sides inside outer. For example, outer 100x50 and
        // inner 40x40 give scale min(2.5, 1.25) = 1.25, so the size is 50x50 with left 25 and top
        // 0.
        float scale = Math.min((float) outer.width() / inner.width(), (float) outer.height() / inner.height());
        int w = Math.round(inner.width() * scale);
        int h = Math.round(inner.height() * scale);
        // Integer halving puts any odd leftover pixel on the right or bottom side.
        int left = outer.left + (outer.width() - w) / 2;
        int top = outer.top + (outer.height() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    public static Rect rectF2Rect(RectF rect) {
        // Each edge is rounded on its own, half up, so 1.5 becomes 2 and -1.5 becomes -1. The
        // width can therefore differ by one from the rounded float width.
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * A new rectangle grown by amount on every side (shrunk for a negative amount).
     */
    public static RectF inflateRect(RectF rect, float amount) {
        // Width and height change by twice amount. A negative amount larger than half a side gives
        // an inverted rectangle.
        return new RectF(rect.left - amount, rect.top - amount, rect.right + amount, rect.bottom + amount);
    }

    /**
     * Moves rect in place by dx, dy.
     */
    public static void offset(RectF rect, float dx, float dy) {
        rect.offset(dx, dy);
    }

    /**
     * Sets dst to the smallest rectangle holding both a and b. dst may be a or b.
     */
    public static void union(RectF dst, RectF a, RectF b) {
        // All four values are read before dst is written, which is why dst may be one of the
        // inputs. Empty rectangles still count.
        float left = Math.min(a.left, b.left);
        float top = Math.min(a.top, b.top);
        float right = Math.max(a.right, b.right);
        float bottom = Math.max(a.bottom, b.bottom);
        dst.set(left, top, right, bottom);
    }
}
