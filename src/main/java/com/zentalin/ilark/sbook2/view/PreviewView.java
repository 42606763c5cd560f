/*
 * Draws a still preview of one book image through an ImagePreviewRenderer inside an ordinary
 * View's onDraw, with no render thread. init builds the renderer at zero size, and onMeasure fits
 * it to each new measured size. The setters switch icons and UI overlays on it. init must run
 * before the view is measured, because onMeasure, getImgSrc and removeBitmap use the renderer
 * without a null check.
 */
package com.zentalin.ilark.sbook2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import album.config.ImageFrameTag;
import app.calendar.BookEditor;
import app.book.core.render.page.ImagePreviewRenderer;

public class PreviewView extends View {

    private ImagePreviewRenderer renderer;
    private int viewWidth;
    private int viewHeight;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getImgSrc() {
        return renderer.getImage();
    }

    public void init(BookEditor bookEditor, ImageFrameTag imgTag) {
        // The zero size is a placeholder that onMeasure replaces, since viewWidth and viewHeight
        // start at 0 and change once a real size is measured.
        renderer = new ImagePreviewRenderer((Activity) getContext(), bookEditor, imgTag, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (renderer != null) {
            renderer.runDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Refits only when the size actually changes, so repeated measure passes at the same size
        // do nothing.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;

            renderer.fitRenderer(width, height);
        }
    }

    public void reloadbitmap() {
        if (renderer != null) {
            renderer.init();
        }
    }

    public void removeBitmap() {
        renderer.removeBitmap();
    }

    public void removeIcons() {
        if (renderer != null) {
            renderer.removeIcon();
        }
    }

    public void setDrawAutoRetouchIcon(boolean drawAutoRetouch) {
        if (renderer != null) {
            renderer.setDrawAutoRetouchIcon(drawAutoRetouch);
        }
    }

    public void setDrawFilterIcon(boolean drawFilter) {
        if (renderer != null) {
            renderer.setDrawFilterIcon(drawFilter);
        }
    }

    public void showUi(boolean isShow) {
        if (renderer != null) {
            renderer.setShowUi(isShow);
        }
    }
}
