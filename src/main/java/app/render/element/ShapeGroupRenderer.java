/*
 * Parses the tag's svg path data into one Path in init and hands its exact extent to initBounds.
 * ShapeFrame then maps the whole path onto the frame's or the tag's rectangle.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

import album.config.ImageTag;

/**
 * An svg path shape (&lt;path d="..."&gt;), as a frame shape or on its own on the page. The path data
 * may hold several sub-paths; they fill and clip together.
 */
public class ShapeGroupRenderer extends ShapeFrame {
    private Path outline;

    public ShapeGroupRenderer(Context context, PageRenderer renderer, ImageTag drawElement, CoordProvider owner) {
        super(drawElement, owner);
        init();
    }

    @Override
    public void init() {
        if (drawElement == null)
            return;
        // Reset first, so re-running init with bad or empty data leaves no old outline.
        outline = null;
        String d = ((ImageTag) drawElement).getD();
        RectF extent = null;
        if (d != null && d.trim().length() > 0) {
            try {
                outline = PathParser.createPathFromPathData(d);
            } catch (RuntimeException e) {
                // Path data that PathParser rejects is printed and the shape is left without an
                // outline. initBounds then gets null and uses the owner's or the tag's rectangle.
                e.printStackTrace();
                outline = null;
            }
            if (outline != null) {
                extent = new RectF();
                outline.computeBounds(extent, true);
            }
        }
        initBounds(extent);
        initPaints();
    }

    @Override
    protected Path buildOutline() {
        return outline;
    }

    @Override
    public void destroy() {
        outline = null;
        super.destroy();
    }
}
