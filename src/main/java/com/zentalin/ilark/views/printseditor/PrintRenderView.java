/*
 * Draws one print preview: the photo, decoded at reduced size, on a white paper rectangle whose
 * aspect comes from the print type. init or reload read the image from the item's path, keep its
 * full pixel size for the quality check and a subsampled bitmap for drawing, then ask for a
 * redraw. onDraw passes the canvas to the inner PrintsRenderer, which reads the outer view's item,
 * bitmap and sizes. The renderer also records where it drew the delete mark, so touch handling can
 * query it after a draw.
 */
package com.zentalin.ilark.views.printseditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zentalin.ilark.activities.fullscreen.QualityChecker;
import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintOption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One print as it will come out: the photo on the paper of its size, filling the paper
 * (paperfull, cropped) or shown whole (imagefull), with a white border if chosen. A deletable
 * print shows a delete mark in its top right corner.
 */
public class PrintRenderView extends View {

    private final PrintsRenderer printsRenderer = new PrintsRenderer();
    private ChildEditorStructure item;
    private Bitmap bitmap;
    private int imageWidth;
    private int imageHeight;
    /**
     * The size requested in init is used both for measuring and to choose the decode sample size.
     */
    private float targetWidth;
    private float targetHeight;
    private boolean deletable;

    public PrintRenderView(Context context) {
        super(context);
    }

    public PrintRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows item at about width x height pixels.
     */
    public void init(ChildEditorStructure item, float width, float height, boolean deletable) {
        this.item = item;
        this.targetWidth = width;
        this.targetHeight = height;
        this.deletable = deletable;
        loadBitmap();
        invalidate();
    }

    /**
     * Draws the print again after its options or photo changed.
     */
    public void reload() {
        loadBitmap();
        invalidate();
    }

    public PrintsRenderer getPrintsRenderer() {
        return printsRenderer;
    }

    /**
     * True when the photo has too few pixels for the print (the product's valid pixels).
     */
    public boolean ismQualityLow() {
        // With no decoded size, or with an application that is not GlobalConfig, the photo is
        // never reported as low quality. The check uses the full size from the file header, not
        // the size of the smaller bitmap kept for drawing.
        if (imageWidth <= 0 || imageHeight <= 0 || !(getContext().getApplicationContext() instanceof GlobalConfig)) {
            return false;
        }
        QualityChecker checker = ((GlobalConfig) getContext().getApplicationContext()).getmQulitiLow();
        return checker != null && checker.isQualityLow_imageSelector(imageWidth, imageHeight);
    }

    private void loadBitmap() {
        // Everything is reset first, so a missing or unreadable image leaves no old picture and no
        // old size for the quality check.
        bitmap = null;
        imageWidth = 0;
        imageHeight = 0;
        if (item == null || item.getImagePath() == null) {
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first decode reads only the width and height and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getImagePath(), bounds);
        imageWidth = bounds.outWidth;
        imageHeight = bounds.outHeight;
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // The floor of 1 keeps the loop below finite: with a target of 0, every quotient would
        // pass its test.
        float target = Math.max(1f, Math.max(targetWidth, targetHeight));
        int sample = 1;
        // The sample doubles while another halving still leaves the long side at or above the
        // target. A 4000x3000 photo for a 500-pixel view goes 1, 2, 4, 8 and stops because 4000/16
        // = 250 is below 500, so it decodes at 500x375.
        while (Math.max(imageWidth, imageHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(item.getImagePath(), options);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the requested size unless the parent's spec is exact or smaller.
        int width = resolveSize(Math.round(targetWidth), widthMeasureSpec);
        int height = resolveSize(Math.round(targetHeight), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        printsRenderer.draw(canvas, getWidth(), getHeight());
    }

    /**
     * Paper aspect (long side / short side) from a print type such as "4x6" or "5X7"; 1.5 when
     * the type names no size.
     */
    static float paperRatio(String type) {
        if (type != null) {
            // The pattern takes the first two numbers joined by x, X or *, decimals allowed: "4x6"
            // gives 6/4 = 1.5 and "5X7" gives 1.4. Order does not matter, since the long side is
            // divided by the short, and a zero side falls through to 1.5.
            Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*[xX*]\\s*(\\d+(?:\\.\\d+)?)").matcher(type);
            if (m.find()) {
                float a = Float.parseFloat(m.group(1));
                float b = Float.parseFloat(m.group(2));
                if (a > 0 && b > 0) {
                    return Math.max(a, b) / Math.min(a, b);
                }
            }
        }
        return 1.5f;
    }

    /**
     * Lays out and draws the print; knows where its delete mark is.
     */
    public class PrintsRenderer {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final RectF paper = new RectF();
        private final RectF deleteArea = new RectF();

        void draw(Canvas canvas, int width, int height) {
            if (item == null || width <= 0 || height <= 0) {
                return;
            }
            float ratio = paperRatio(item.getType());
            // The paper turns to match the photo: a wider-than-tall image gets landscape paper,
            // while a square image, or no image, gets portrait.
            boolean landscape = imageWidth > imageHeight;
            float paperW = landscape ? ratio : 1f;
            float paperH = landscape ? 1f : ratio;
            // The paper fills 90% of the view's limiting side. For a 300x300 view and 1.5 portrait
            // paper, min(300, 200) * 0.9 = 180, which gives a 180x270 sheet centred at (60, 15).
            float scale = Math.min(width / paperW, height / paperH) * 0.9f;
            float pw = paperW * scale;
            float ph = paperH * scale;
            paper.set((width - pw) / 2f, (height - ph) / 2f, (width + pw) / 2f, (height + ph) / 2f);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(paper, paint);

            RectF area = new RectF(paper);
            if (item.isBorder()) {
                // The border is 5% of the paper's short side, so 9 pixels on that 180x270 sheet.
                float border = Math.min(pw, ph) * 0.05f;
                area.inset(border, border);
            }
            if (bitmap != null) {
                RectF dst = new RectF(area);
                float bw = bitmap.getWidth();
                float bh = bitmap.getHeight();
                boolean imageFull = PrintOption.FITTING_IMAGE_FULL.equalsIgnoreCase(item.getFitting());
                // imagefull takes the smaller scale so the whole photo fits with paper around it;
                // any other fitting takes the larger scale to cover the area, and the clip cuts
                // off the overflow. For a 180x270 area and a 500x375 bitmap, that is 0.36
                // (180x135) versus 0.72 (360x270).
                float s = imageFull ? Math.min(area.width() / bw, area.height() / bh) : Math.max(area.width() / bw, area.height() / bh);
                float dw = bw * s;
                float dh = bh * s;
                dst.set(area.centerX() - dw / 2f, area.centerY() - dh / 2f, area.centerX() + dw / 2f, area.centerY() + dh / 2f);
                // save and restore keep the clip from also cutting the outline and the delete
                // mark, which are drawn after.
                canvas.save();
                canvas.clipRect(area);
                canvas.drawBitmap(bitmap, null, dst, paint);
                canvas.restore();
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1f);
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(paper, paint);

            if (deletable) {
                // The radius is 8% of the view's short side, at least 12 pixels. The 2r hit square
                // sits in the view's top-right corner, not the paper's: a 300x300 view gives r =
                // 24 and the square (252, 0)-(300, 48).
                float r = Math.max(12f, Math.min(width, height) * 0.08f);
                deleteArea.set(width - 2 * r, 0, width, 2 * r);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xCC000000);
                canvas.drawCircle(deleteArea.centerX(), deleteArea.centerY(), r * 0.8f, paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(r * 0.15f);
                float d = r * 0.35f;
                canvas.drawLine(deleteArea.centerX() - d, deleteArea.centerY() - d, deleteArea.centerX() + d, deleteArea.centerY() + d, paint);
                canvas.drawLine(deleteArea.centerX() + d, deleteArea.centerY() - d, deleteArea.centerX() - d, deleteArea.centerY() + d, paint);
            } else {
                // Emptied so that a print which stops being deletable keeps no hit area from an
                // earlier draw.
                deleteArea.setEmpty();
            }
        }

        /**
         * True when (x, y), in the view's coordinates, is on the delete mark.
         */
        public boolean isDeleteIconArea(float x, float y) {
            // Only draw sets deleteArea, so this answers from the last drawn frame, and before the
            // first draw the area is empty.
            return deletable && deleteArea.contains(x, y);
        }
    }
}
