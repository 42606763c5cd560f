/*
 * Places a text element's value inside its frame or on the page and draws it line by line. init
 * reads coords, text and font from the TextElement; loadCoord takes the frame's rectangle and
 * angle from the CoordProvider when there is one. layoutLines splits and wraps the text to the
 * current bounds with textPaint, and runDraw draws the lines rotated about the centre of the
 * bounds. loadTextValue and loadFontStyle can be called again after an edit, and saveCoord writes
 * the rectangle back.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import album.config.DrawTag;
import album.config.TextElement;

import app.geometry.AngleBounds;
import app.image.util.FontManager;
import app.image.util.NumberUtils;

import java.util.ArrayList;

/**
 * Draws the text of a text frame: the value's lines (split at line breaks, and wrapped where a
 * line is wider than the frame) from the top of the frame, aligned left, centre or right, in the
 * element's font, size, colour and italic style. Sizes are page units.
 */
public class TextRenderer extends FrameBase implements ElementRenderer {
    /** One font cache for all text renderers; FontManager loads each font file once. */
    private static FontManager fontManager;

    private Context context;
    private TextElement textElement;
    private CoordProvider coordProvider;
    private String value;
    /**
     * Carries size, colour, typeface and skew. layoutLines measures with it, so the wrapping
     * changes whenever the font does.
     */
    private final Paint textPaint = new Paint();
    private TextElement.TextAlign textAlign = TextElement.TextAlign.LEFT;

    public TextRenderer(Context context, PageRenderer renderer, TextElement textElement, CoordProvider coordProvider) {
        this.context = context;
        this.textElement = textElement;
        this.coordProvider = coordProvider;
        bounds = new AngleBounds();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        init();
    }

    @Override
    public void init() {
        loadCoord();
        loadTextValue();
        loadFontStyle();
    }

    private void loadCoord() {
        if (textElement == null)
            return;
        RectF coord = null;
        // The tag's angle is read first and replaced by the frame's angle when there is a frame.
        this.angle = NumberUtils.stringToFloat(textElement.getAngle());
        if (coordProvider != null) {
            coord = coordProvider.getCoord();
            this.angle = coordProvider.getAngle();
        }
        String x = textElement.getX();
        String y = textElement.getY();
        String w = textElement.getWidth();
        String h = textElement.getHeight();
        // Each of x, y, width and height that the tag leaves unset comes from the frame, or is 0
        // when there is no frame.
        float left = x != null ? NumberUtils.stringToFloat(x) : (coord != null ? coord.left : 0);
        float top = y != null ? NumberUtils.stringToFloat(y) : (coord != null ? coord.top : 0);
        float width = w != null ? NumberUtils.stringToFloat(w) : (coord != null ? coord.width() : 0);
        float height = h != null ? NumberUtils.stringToFloat(h) : (coord != null ? coord.height() : 0);
        // A text placed at the frame's corner (0,0) with the frame's size is relative to the
        // frame; otherwise its place is on the page.
        if (coord != null && x != null && y != null && !inside(coord, left, top, width, height)
                && inside(new RectF(0, 0, coord.width(), coord.height()), left, top, width, height)) {
            // Example: with a frame from 100,100 to 300,200, a text at 0,0 sized 200 by 100 lies
            // outside the frame but inside its local box, so it moves to 100,100.
            left += coord.left;
            top += coord.top;
        }
        bounds.set(left, top, left + width, top + height);
        bounds.setAngle(angle);
    }

    private static boolean inside(RectF outer, float left, float top, float width, float height) {
        // Half a unit of slack lets coordinates that differ only by rounding count as inside.
        float slack = 0.5f;
        return left >= outer.left - slack && top >= outer.top - slack
                && left + width <= outer.right + slack && top + height <= outer.bottom + slack;
    }

    /** Re-reads the text from the element (after the text input screen changed it). */
    public void loadTextValue() {
        value = textElement != null ? textElement.getValue() : null;
    }

    /** Re-reads size, colour, alignment, font and italic from the element. */
    public void loadFontStyle() {
        if (textElement == null)
            return;
        // A size of 0 or less falls back to the element's default. Only a positive size is
        // applied; otherwise the paint keeps its last size.
        float size = textElement.getFontSize();
        if (size <= 0)
            size = textElement.getDefaultFontSize();
        if (size > 0)
            textPaint.setTextSize(size);
        // A missing or short colour array draws black.
        int[] rgb = textElement.getColor();
        if (rgb != null && rgb.length >= 3)
            textPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        else
            textPaint.setColor(Color.BLACK);
        TextElement.TextAlign align = textElement.getTextAlign();
        textAlign = align != null ? align : TextElement.TextAlign.LEFT;
        Typeface typeface = loadTypeface(textElement.getFontFamily());
        boolean italic = textElement.isItalic();
        // Italic is asked of the loaded font, or of the default font when none was loaded.
        if (italic)
            typeface = Typeface.create(typeface != null ? typeface : Typeface.DEFAULT, Typeface.ITALIC);
        textPaint.setTypeface(typeface);
        // A font without an italic face is slanted instead.
        textPaint.setTextSkewX(italic && (typeface == null || !typeface.isItalic()) ? -0.25f : 0f);
    }

    private Typeface loadTypeface(String fontFamily) {
        if (fontFamily == null || context == null)
            return null;
        // The lock guards the lazy creation of the shared FontManager, which is built with the
        // context of the first renderer that asks for a font.
        synchronized (TextRenderer.class) {
            if (fontManager == null)
                fontManager = new FontManager(context);
            return fontManager.getTypeface(fontFamily);
        }
    }

    /** Reads the element's text first: a menu may have emptied it since (removeText). */
    public boolean existText() {
        loadTextValue();
        return value != null && value.trim().length() > 0;
    }

    /** The lines to draw: the value split at line breaks, each wrapped to the frame width. */
    ArrayList<String> layoutLines() {
        ArrayList<String> lines = new ArrayList<>();
        if (value == null)
            return lines;
        float width = bounds.width();
        // The -1 limit keeps empty lines, including a trailing one. So "a\n" lays out as two
        // lines, and a blank line still takes a line's height.
        for (String line : value.split("\r?\n", -1)) {
            // With no width there is nothing to wrap to, and empty lines have nothing to measure,
            // so both pass through whole.
            if (width <= 0 || line.length() == 0) {
                lines.add(line);
                continue;
            }
            String rest = line;
            while (rest.length() > 0) {
                // breakText counts how many characters from the start of rest fit within the
                // width.
                int count = textPaint.breakText(rest, true, width, null);
                // At least one character is taken, so a character wider than the frame still makes
                // progress and the loop ends.
                if (count <= 0)
                    count = 1;
                if (count < rest.length()) {
                    // Example: for "hello world" with eight characters fitting, the last space at
                    // or before index 8 is at 5, so "hello " is one line and "world" the next.
                    // Without a space after index 0, the word is cut at the width.
                    int space = rest.lastIndexOf(' ', count);
                    if (space > 0)
                        count = space + 1;
                }
                lines.add(rest.substring(0, count));
                rest = rest.substring(count);
            }
        }
        return lines;
    }

    @Override
    public void runDraw(Canvas canvas) {
        if (canvas == null || !existText())
            return;
        canvas.save();
        if (angle != 0)
            canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = textPaint.getFontSpacing();
        // ascent is negative, so subtracting it puts the first line's top at bounds.top. Later
        // lines follow at the font spacing and are not cut at the bottom of the bounds.
        float baseline = bounds.top - fm.ascent;
        for (String line : layoutLines()) {
            float lineWidth = textPaint.measureText(line);
            float x = bounds.left;
            // Centre and right alignment use each line's own measured width, so wrapped lines
            // align separately.
            if (textAlign == TextElement.TextAlign.CENTER)
                x = bounds.left + (bounds.width() - lineWidth) / 2;
            else if (textAlign == TextElement.TextAlign.RIGHT)
                x = bounds.right - lineWidth;
            canvas.drawText(line, x, baseline, textPaint);
            baseline += lineHeight;
        }
        canvas.restore();
    }

    @Override
    public RectF getCoord() {
        return bounds;
    }

    @Override
    public void setCoord(float left, float top, float width, float height) {
        // Only the rectangle changes; the angle stays and the lines are wrapped again on the next
        // draw.
        bounds.set(left, top, left + width, top + height);
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /** Writes the rectangle; the angle only without a frame, which otherwise supplies it. */
    @Override
    public void saveCoord() {
        if (textElement != null && bounds != null) {
            textElement.setX(String.valueOf(bounds.left));
            textElement.setY(String.valueOf(bounds.top));
            textElement.setWidth(String.valueOf(bounds.width()));
            textElement.setHeight(String.valueOf(bounds.height()));
            if (coordProvider == null)
                textElement.setAngle(String.valueOf(angle));
        }
    }

    @Override
    public DrawTag getDrawElement() {
        return textElement;
    }

    @Override
    public void destroy() {
        // After destroy, loadCoord and loadFontStyle return early and the text reads as null, so
        // runDraw draws nothing.
        context = null;
        textElement = null;
        coordProvider = null;
        value = null;
        super.destroy();
    }
}
