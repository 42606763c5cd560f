/*
 * Wraps text by measuring it with an Android Paint. Each paragraph is cut again and again at the
 * longest prefix that fits, preferring a break just after a space. The scale given to the
 * constructor is applied to every font size.
 */
package app.book.core.util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Breaks text into lines that fit a frame width.
 */
public class TextLayout {

    private final float scale;

    /** scale multiplies the font size before measuring (1 = sizes as given). */
    public TextLayout(float scale) {
        this.scale = scale;
    }

    /**
     * The text with line breaks added so no line is wider than width when drawn in typeface at
     * fontSize. A line is broken after its last space when it has one, else between characters.
     * Breaks already in the text stay. A line too narrow for even one character keeps one.
     */
    public String insertNewline(float width, Typeface typeface, float fontSize, String text) {
        if (text == null || width <= 0) {
            return text;
        }
        // A fresh Paint is made on each call, so calls do not share typeface or size settings.
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize * scale);

        StringBuilder out = new StringBuilder(text.length() + 8);
        // Limit -1 keeps trailing empty strings. Example: "a\n\n" gives three paragraphs and comes
        // back as "a\n\n", so blank lines survive.
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                out.append('\n');
            }
            String rest = paragraphs[p];
            while (rest.length() > 0) {
                // breakText counts how many leading characters fit within width, measured
                // forwards; the null array means the measured width is not reported.
                int fit = paint.breakText(rest, true, width, null);
                if (fit >= rest.length()) {
                    out.append(rest);
                    break;
                }
                // A fit of 0 (a frame narrower than one glyph) would never shorten rest; forcing 1
                // puts one character on each line instead.
                if (fit < 1) {
                    fit = 1;
                }
                // The search starts at fit-1, the last character that fits. A space at index 0 is
                // not used (space > 0), so the line falls back to a hard cut. Example: rest "ab
                // cdef" with fit 5 finds the space at 2, cuts at 3, writes "ab " and keeps "cdef".
                int space = rest.lastIndexOf(' ', fit - 1);
                int cut = space > 0 ? space + 1 : fit;
                out.append(rest, 0, cut).append('\n');
                rest = rest.substring(cut);
            }
        }
        return out.toString();
    }
}
