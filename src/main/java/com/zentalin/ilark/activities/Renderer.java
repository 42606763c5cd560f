/*
 * Combines two bitmaps in onDraw: the picture is drawn into an offscreen layer, then the mask is
 * drawn over it with DST_IN. The setters only store the bitmaps and do not redraw, so a new bitmap
 * shows at the next draw. A null picture draws nothing.
 */
package com.zentalin.ilark.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a picture through a mask: only the picture's pixels where the mask is opaque are shown.
 * Both bitmaps are stretched to the view.
 */
public class Renderer extends View {

    private Bitmap mMask;
    private Bitmap picture;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public Renderer(Context context) {
        this(context, null);
    }

    public Renderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN multiplies the picture's alpha by the mask's, so where a mask pixel is half
        // transparent the picture is half transparent too.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setmMask(Bitmap mask) {
        this.mMask = mask;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture == null) {
            return;
        }
        dst.set(0, 0, getWidth(), getHeight());
        // Without this layer, DST_IN would also cut into whatever was already drawn under the
        // view, not only into the picture.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(picture, null, dst, paint);
        // With a null mask the picture is drawn unmasked.
        if (mMask != null) {
            canvas.drawBitmap(mMask, null, dst, maskPaint);
        }
        canvas.restoreToCount(layer);
    }
}
