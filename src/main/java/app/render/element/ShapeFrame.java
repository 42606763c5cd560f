/*
 * Turns a shape tag into an outline, paints and bounds that frames and the page can draw.
 * Subclasses read their geometry in init, then call initBounds with the outline's extent and then
 * initPaints. buildOutline gives the outline in its authored coordinates, and currentOutline maps
 * it onto the current bounds on every draw, clip or fill. Moving or zooming only changes bounds;
 * for shapes without a frame, saveCoord writes the bounds back into the tag.
 */
package app.render.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import album.config.DrawTag;
import album.config.PointsShape;
import album.config.Shape;

import app.geometry.AngleBounds;
import app.image.util.NumberUtils;
import app.util.ColorUtils;

import java.util.HashMap;

/**
 * Shared part of the outline shapes (rect, polyline, curve, svg path): paints from the tag's
 * style ("fill", "stroke", "stroke-width"), bounds taken from the owning frame or from the tag,
 * and an outline that follows the bounds when the frame is moved or zoomed.
 * <p>
 * Inside a frame the owner rotates the canvas and calls drawFill, runDraw and drawStroke; on its
 * own on the page (no owner) runDraw draws fill and stroke itself, rotated by the tag's angle.
 */
abstract class ShapeFrame extends FrameBase implements SelectionManager {
    /**
     * Null when the shape stands on the page by itself; that choice decides angle, drawing and
     * saving below.
     */
    protected CoordProvider owner;
    protected Shape drawElement;
    protected Paint fillPaint = null;
    protected Paint strokePaint = null;
    /** The rectangle the outline was authored for; the outline is mapped from it onto bounds. */
    protected RectF sourceRect = new RectF();
    /** The tag's points, for the shapes drawn through points (polyline, curve); null otherwise. */
    protected float[] points;
    /**
     * These two are reused by every currentOutline call, so the returned path changes on the next
     * call. Callers that alter it must copy it first.
     */
    private final Matrix outlineMatrix = new Matrix();
    private final Path drawPath = new Path();

    ShapeFrame(Shape drawElement, CoordProvider owner) {
        this.owner = owner;
        this.drawElement = drawElement;
    }

    /** The outline in the coordinates of sourceRect, or null when the tag has none. */
    protected abstract Path buildOutline();

    /** Whether the outline is an open line that clips as the area it encloses. */
    protected boolean isOpenOutline() {
        return false;
    }

    /** The tag's own rectangle (x, y, width, height), or null when it gives no size. */
    protected RectF tagRect() {
        if (drawElement == null)
            return null;
        float w = NumberUtils.stringToFloat(drawElement.getWidth());
        float h = NumberUtils.stringToFloat(drawElement.getHeight());
        // A size on one axis is enough, since a horizontal or vertical line is zero on the other
        // axis.
        if (w <= 0 && h <= 0)
            return null;
        float x = NumberUtils.stringToFloat(drawElement.getX());
        float y = NumberUtils.stringToFloat(drawElement.getY());
        return new RectF(x, y, x + w, y + h);
    }

    /**
     * Bounds come from the owner's rectangle when there is one, else from the tag, else from the
     * extent of the outline itself. The outline keeps its authored coordinates and is mapped from
     * its own extent onto the bounds, so a moved or zoomed shape (whose tag then holds the new
     * rectangle) is drawn in its new place after a reload.
     */
    protected void initBounds(RectF outlineExtent) {
        bounds = new AngleBounds();
        RectF tag = tagRect();
        // Inside a frame, the frame's rectangle wins and the tag's angle is not read, because the
        // owner rotates the canvas.
        if (owner != null && owner.getCoord() != null) {
            RectF coord = owner.getCoord();
            bounds.set(coord.left, coord.top, coord.right, coord.bottom);
        } else if (tag != null) {
            bounds.set(tag);
            this.angle = NumberUtils.stringToFloat(drawElement.getAngle());
        } else if (outlineExtent != null) {
            bounds.set(outlineExtent);
            this.angle = NumberUtils.stringToFloat(drawElement.getAngle());
        }
        bounds.setAngle(angle);

        // Points are matched against the tag's rectangle when there is one, and otherwise against
        // the bounds just chosen.
        RectF reference = tag != null ? tag : new RectF(bounds);
        if (outlineExtent == null) {
            sourceRect.set(reference);
            return;
        }
        // Example: a tag at 100,50 sized 200 by 100 has points from 10,10 to 190,90. Those points
        // lie outside the tag but inside 0,0 to 200,100, so sourceRect becomes that local box, and
        // the point 10,10 is later drawn at 110,60.
        if (tag != null && !contains(tag, outlineExtent)
                && contains(new RectF(0, 0, tag.width(), tag.height()), outlineExtent)) {
            // points given relative to the tag's corner
            sourceRect.set(0, 0, tag.width(), tag.height());
            return;
        }
        sourceRect.set(outlineExtent);
        // A straight line has no extent across it; that axis keeps the reference's place.
        if (sourceRect.width() <= 0) {
            sourceRect.left = reference.left;
            sourceRect.right = reference.right;
        }
        if (sourceRect.height() <= 0) {
            sourceRect.top = reference.top;
            sourceRect.bottom = reference.bottom;
        }
    }

    private static boolean contains(RectF outer, RectF inner) {
        // Half a unit of slack lets coordinates that differ only by rounding still count as
        // inside.
        float slack = 0.5f;
        return inner.left >= outer.left - slack && inner.top >= outer.top - slack
                && inner.right <= outer.right + slack && inner.bottom <= outer.bottom + slack;
    }

    protected void initPaints() {
        // Both paints are reset first, so a re-read style without fill or stroke draws nothing for
        // that part.
        fillPaint = null;
        strokePaint = null;
        HashMap<String, String> stylemap = drawElement != null ? drawElement.getStyle() : null;
        if (stylemap == null)
            return;
        String fillColor = stylemap.get("fill");
        String strokeColor = stylemap.get("stroke");
        String strokeWidth = stylemap.get("stroke-width");
        // "none" in any letter case means no paint. Only the colour's red, green and blue are
        // used, so the paints are opaque.
        if (fillColor != null && !fillColor.equalsIgnoreCase("none")) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            setColor(fillPaint, fillColor);
        }
        if (strokeColor != null && !strokeColor.equalsIgnoreCase("none")) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            setColor(strokePaint, strokeColor);
            if (strokeWidth != null && strokeWidth.length() > 0) {
                try {
                    // An unreadable stroke-width is printed and the paint keeps its default width.
                    strokePaint.setStrokeWidth(Float.parseFloat(strokeWidth));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void setColor(Paint paint, String color) {
        int[] rgb = ColorUtils.toRgb(color);
        // A colour that ColorUtils cannot read leaves the paint's default colour.
        if (rgb != null) {
            paint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        }
    }

    /** The outline mapped from sourceRect onto the current bounds. */
    protected Path currentOutline() {
        Path outline = buildOutline();
        if (outline == null || bounds == null)
            return null;
        // Example: sourceRect from 0 to 100 and bounds from 50 to 250 give sx = 2, so an outline x
        // of 30 lands at 50 + 30 * 2 = 110. An empty source axis keeps a scale of 1 instead of
        // dividing by zero.
        float sx = sourceRect.width() > 0 ? bounds.width() / sourceRect.width() : 1f;
        float sy = sourceRect.height() > 0 ? bounds.height() / sourceRect.height() : 1f;
        outlineMatrix.reset();
        outlineMatrix.setTranslate(-sourceRect.left, -sourceRect.top);
        outlineMatrix.postScale(sx, sy);
        outlineMatrix.postTranslate(bounds.left, bounds.top);
        drawPath.reset();
        outline.transform(outlineMatrix, drawPath);
        return drawPath;
    }

    @Override
    public void clipFrame(Canvas canvas) {
        Path p = currentOutline();
        if (p == null)
            return;
        // Open lines are closed on a copy, so the shared drawPath stays open for drawStroke.
        if (isOpenOutline()) {
            Path closed = new Path(p);
            closed.close();
            p = closed;
        }
        canvas.clipPath(p, Region.Op.INTERSECT);
    }

    @Override
    public void drawFill(Canvas canvas) {
        if (fillPaint != null) {
            Path p = currentOutline();
            if (p != null)
                canvas.drawPath(p, fillPaint);
        }
    }

    @Override
    public void drawStroke(Canvas canvas) {
        if (strokePaint != null) {
            Path p = currentOutline();
            if (p != null)
                canvas.drawPath(p, strokePaint);
        }
    }

    /** Draws fill and stroke only when the shape stands on the page without a frame. */
    @Override
    public void runDraw(Canvas canvas) {
        // Inside a frame, the owner draws fill and stroke around its child, so this does nothing
        // there. Rotation is about the centre of the bounds.
        if (canvas == null || owner != null || bounds == null)
            return;
        canvas.save();
        if (angle != 0)
            canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        drawFill(canvas);
        drawStroke(canvas);
        canvas.restore();
    }

    @Override
    public float getAngle() {
        // Inside a frame the owner rotates the canvas, so the shape itself reports 0.
        return owner != null ? 0 : angle;
    }

    @Override
    public void setAngle(float angle) {
        // A shape in a frame ignores the angle, which belongs to its frame.
        if (owner == null) {
            this.angle = angle;
            if (bounds != null)
                bounds.setAngle(angle);
        }
    }

    @Override
    public RectF getCoord() {
        return bounds;
    }

    @Override
    public DrawTag getDrawElement() {
        return drawElement;
    }

    @Override
    public void setCoord(float left, float top, float width, float height) {
        // Creates bounds when init never ran initBounds, as happens with a null tag.
        if (bounds == null)
            bounds = new AngleBounds();
        bounds.set(left, top, left + width, top + height);
    }

    /**
     * A shape inside a frame is saved by its frame. A shape on its own writes its rectangle and
     * angle; the outline keeps its authored points and follows the rectangle when drawn.
     */
    @Override
    public void saveCoord() {
        // Values are written as float strings such as "100.0", which tagRect reads on the next
        // init.
        if (owner == null && drawElement != null && bounds != null) {
            drawElement.setX(String.valueOf(bounds.left));
            drawElement.setY(String.valueOf(bounds.top));
            drawElement.setWidth(String.valueOf(bounds.width()));
            drawElement.setHeight(String.valueOf(bounds.height()));
            drawElement.setAngle(String.valueOf(angle));
        }
    }

    /** init() of the shapes drawn through points: reads the tag's points, then bounds and paints. */
    protected void initPoints() {
        if (drawElement == null)
            return;
        // The cast holds for the PointsShape tags that the polyline and curve renderers receive.
        points = parsePoints(((PointsShape) drawElement).pointsToString());
        initBounds(extent(points));
        initPaints();
    }

    @Override
    public void destroy() {
        // After destroy, the null drawElement makes init, tagRect and saveCoord do nothing.
        points = null;
        owner = null;
        drawElement = null;
        fillPaint = null;
        strokePaint = null;
        super.destroy();
    }

    /** Reads "x1,y1 x2,y2 ..." (commas or blanks) as points; null when fewer than two. */
    static float[] parsePoints(String points) {
        if (points == null)
            return null;
        // Trimming first stops a leading blank from producing an empty first token. The split
        // treats commas and blanks alike.
        String[] parts = points.trim().split("[\\s,]+");
        // Example: "10,20 30,40 50" gives five tokens and two points, and the lone 50 is dropped.
        // "10,20" gives only one point, so the result is null.
        int count = parts.length / 2;
        if (count < 2)
            return null;
        float[] xy = new float[count * 2];
        try {
            for (int i = 0; i < count * 2; i++)
                xy[i] = Float.parseFloat(parts[i]);
        } catch (NumberFormatException e) {
            // A single unreadable number discards all the points, leaving the shape without an
            // outline.
            return null;
        }
        return xy;
    }

    static RectF extent(float[] xy) {
        if (xy == null || xy.length < 2)
            return null;
        // Starts at the first point and grows to take in every other point, giving the box that
        // sourceRect is taken from.
        RectF r = new RectF(xy[0], xy[1], xy[0], xy[1]);
        for (int i = 2; i + 1 < xy.length; i += 2)
            r.union(xy[i], xy[i + 1]);
        return r;
    }
}
