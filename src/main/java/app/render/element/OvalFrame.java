/*
 * Draws an oval frame for an EllipseShape. init copies the owner's coord into bounds and turns the
 * shape's fill, stroke and stroke-width styles into optional paints. drawFill and drawStroke draw
 * the oval with those paints, clipFrame limits the canvas to it, and runDraw and drawSVG do
 * nothing. setCoord and saveCoord move the oval and write its position and size back to the shape.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import album.config.DrawTag;
import album.config.EllipseShape;

import app.geometry.AngleBounds;
import app.util.ColorUtils;

import java.util.HashMap;

public class OvalFrame extends FrameBase implements ElementRenderer, SelectionManager {
    /**
     * Frame whose coord seeds bounds; it is read only in initBounds.
     */
    private CoordProvider owner;
    private EllipseShape drawElement;
    /**
     * Stays null when the style has no fill or the fill is "none", and then drawFill draws
     * nothing; the same rule ties strokePaint to stroke.
     */
    private Paint fillPaint = null;
    private Paint strokePaint = null;

    public OvalFrame(Context context, PageRenderer renderer, EllipseShape drawElement, CoordProvider owner) {
        this.owner = owner;
        this.drawElement = drawElement;

        init();
    }

    /**
     * Copies the owner's coord as it is at construction; later moves reach this only through
     * setCoord. Without an owner or a coord, bounds stays an empty AngleBounds.
     */
    private void initBounds() {
        bounds = new AngleBounds();
        if (this.owner != null) {
            RectF coord = owner.getCoord();
            if (coord != null) {
                bounds.set(coord.left, coord.top, coord.right, coord.bottom);
            }
        }
    }

    /**
     * Intersects with the current clip, so it can only shrink the drawable area; the caller's save
     * and restore undo it.
     */
    @Override
    public void clipFrame(Canvas canvas) {
        Path p = new Path();
        p.addOval(bounds, Path.Direction.CCW);
        canvas.clipPath(p, Region.Op.INTERSECT);

    }

    @Override
    public void destroy() {
        this.owner = null;
        this.drawElement = null;
        this.fillPaint = null;
        this.strokePaint = null;
        super.destroy();
    }

    @Override
    public void drawFill(Canvas canvas) {
        if (fillPaint != null) {
            canvas.drawOval(bounds, fillPaint);
        }
    }

    @Override
    public void drawStroke(Canvas canvas) {
        if (strokePaint != null) {
            canvas.drawOval(bounds, strokePaint);
        }

    }

    public void drawSVG(Canvas canvas) {

    }

    /**
     * Always 0, and setAngle ignores its input. FrameNode rotates the canvas before this draws, so
     * the oval is drawn unrotated in its own bounds.
     */
    @Override
    public float getAngle() {
        return 0;
    }

    @Override
    public RectF getCoord() {
        return bounds;
    }

    @Override
    public DrawTag getDrawElement() {
        return this.drawElement;
    }

    /**
     * Assumes the style map is not null. Only RGB is taken from a colour, so alpha is not set from
     * it, and a colour ColorUtils cannot convert leaves the Paint default, black. An empty or
     * unparsable stroke-width keeps the default width 0, a hairline.
     */
    @Override
    public void init() {
        initBounds();
        HashMap<String, String> stylemap = drawElement.getStyle();
        String strokeWidth = stylemap.get("stroke-width");
        String fillColor = stylemap.get("fill");
        String strokeColor = stylemap.get("stroke");
        if (fillColor != null && !fillColor.equalsIgnoreCase("none")) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            int[] rgb = ColorUtils.toRgb(fillColor);
            if (rgb != null) {
                fillPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
            }
        }
        if (strokeColor != null && !strokeColor.equalsIgnoreCase("none")) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            int[] rgb = ColorUtils.toRgb(strokeColor);
            if (rgb != null) {
                strokePaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
            }
            if (strokeWidth != null) {
                if (strokeWidth.length() > 0) {
                    try {
                        float fWidth = Float.parseFloat(strokeWidth);
                        strokePaint.setStrokeWidth(fWidth);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Empty: FrameNode draws this frame through drawFill and drawStroke.
     */
    @Override
    public void runDraw(Canvas canvas) {

    }

    /**
     * Writes position and size only; no angle is stored for the ellipse.
     */
    @Override
    public void saveCoord() {

        if (drawElement != null && bounds != null) {
            drawElement.setX(String.valueOf(bounds.left));
            drawElement.setY(String.valueOf(bounds.top));
            drawElement.setWidth(String.valueOf(bounds.width()));
            drawElement.setHeight(String.valueOf(bounds.height()));
        }
    }

    @Override
    public void setAngle(float angle) {

    }

    @Override
    public void setCoord(float left, float top, float width, float height) {
        bounds.set(left, top, left + width, top + height);

    }
}
