/*
 * Draws the frame's photo with the crop renderer's own drawing when the UI is shown. Otherwise it
 * draws only the part of the effected bitmap inside the frame, using the same page-to-view scale
 * and translation. In both cases the badges are then drawn on top in view pixels. getImage
 * produces the same cut as a new bitmap at the photo's resolution instead of the view's.
 */
package app.book.core.render.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import album.config.ImageFrameTag;

import app.calendar.BookEditor;
import app.module.core.ui.book.CropRotateRenderer;

/**
 * Shows a frame's photo as it will be printed: the photo as placed, turned and coloured in the
 * tag, cut to the frame. With the UI shown the whole photo is drawn around the frame (dimmed
 * outside it, as in the crop view); small badges tell that auto retouch or a colour filter is on.
 */
public class ImagePreviewRenderer extends CropRotateRenderer {
    private boolean showUi = false;
    private boolean drawAutoRetouchIcon = false;
    private boolean drawFilterIcon = false;
    private Paint badgePaint;
    private Paint badgeTextPaint;

    public ImagePreviewRenderer(Activity context, BookEditor bookEditor, ImageFrameTag frameTag, int width, int height) {
        super(context, bookEditor, frameTag, width, height);
    }

    public void setShowUi(boolean showUi) {
        this.showUi = showUi;
    }

    public void setDrawAutoRetouchIcon(boolean draw) {
        this.drawAutoRetouchIcon = draw;
    }

    public void setDrawFilterIcon(boolean draw) {
        this.drawFilterIcon = draw;
    }

    /** Takes the badges away. */
    public void removeIcon() {
        drawAutoRetouchIcon = false;
        drawFilterIcon = false;
        badgePaint = null;
        badgeTextPaint = null;
    }

    /**
     * The photo cut to the frame, at the photo's own resolution; null without a photo.
     */
    public Bitmap getImage() {
        Bitmap shown = effected;
        RectF image = getImageRect();
        RectF frame = getFrameRect();
        // A missing or recycled bitmap, or an empty image or frame rectangle, gives null; this
        // also keeps the divisions below from dividing by zero.
        if (shown == null || shown.isRecycled() || image.width() <= 0 || frame.width() <= 0 || frame.height() <= 0)
            return null;
        // Pixels per page unit of the photo: a 2000 px wide bitmap over an image rectangle 500
        // units wide gives 4, so a 200 by 150 frame becomes an 800 by 600 bitmap.
        float pixelsPerUnit = shown.getWidth() / image.width();
        int w = Math.max(1, Math.round(frame.width() * pixelsPerUnit));
        int h = Math.max(1, Math.round(frame.height() * pixelsPerUnit));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(pixelsPerUnit, pixelsPerUnit);
        // Scaling, then translating, puts the frame's top-left at the output's origin, so
        // everything outside the frame falls off the bitmap.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(shown, new Rect(0, 0, shown.getWidth(), shown.getHeight()), image, imagePaint);
        return out;
    }

    @Override
    public void runDraw(Canvas canvas) {
        if (canvas == null)
            return;
        if (showUi) {
            super.runDraw(canvas);
        } else {
            Bitmap shown = effected;
            RectF frame = getFrameRect();
            canvas.save();
            canvas.scale(scale, scale);
            canvas.translate(translateX, translateY);
            canvas.clipRect(frame);
            if (shown != null && !shown.isRecycled())
                canvas.drawBitmap(shown, new Rect(0, 0, shown.getWidth(), shown.getHeight()), getImageRect(), imagePaint);
            canvas.restore();
        }
        drawBadges(canvas);
    }

    private void drawBadges(Canvas canvas) {
        // The retouch badge needs both the flag and a non-zero getPsFilter(); the filter badge
        // needs both the flag and hasFilter().
        boolean retouch = drawAutoRetouchIcon && getPsFilter() != 0;
        boolean filter = drawFilterIcon && hasFilter();
        if (!retouch && !filter)
            return;
        // Created on first need, and again after removeIcon has cleared them.
        if (badgePaint == null) {
            badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            badgePaint.setColor(0xCC000000);
            badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            badgeTextPaint.setColor(Color.WHITE);
            badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        RectF frame = getFrameRect();
        // Badge size follows the view, with a floor of 12 px: a 1080 by 1920 view gives 54.
        float radius = Math.max(12, Math.min(viewWidth, viewHeight) / 20f);
        badgeTextPaint.setTextSize(radius);
        // The page-to-view mapping is done by hand, (p + translate) * scale, because badges are
        // drawn on the unscaled canvas. The first badge sits 1.5 radii inside the frame's
        // top-right corner.
        float x = (frame.right + translateX) * scale - radius * 1.5f;
        float y = (frame.top + translateY) * scale + radius * 1.5f;
        if (retouch) {
            canvas.drawCircle(x, y, radius, badgePaint);
            canvas.drawText("A", x, y + radius / 3, badgeTextPaint);
            // The next badge goes 2.5 radii to the left, leaving half a radius between the
            // circles.
            x -= radius * 2.5f;
        }
        if (filter) {
            canvas.drawCircle(x, y, radius, badgePaint);
            canvas.drawText("F", x, y + radius / 3, badgeTextPaint);
        }
    }
}
