/*
 * A page surface view that stays non-interactive. It consumes every touch without acting on it,
 * leaves coordinate saving empty, and keeps flags for drawing crop points and disabling touch. The
 * flags are passed to the page as soon as they are set, if a page exists, and again after each
 * surface change. A value set while page is null therefore reaches the page on the next
 * surfaceChanged.
 */
package com.zentalin.ilark.sbook2.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import album.config.DrawTag;
import app.calendar.BookEditor;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.editor.page.model.PageModel;

public class RestrictedRenderView extends PageSurfaceView
{
    /**
     * Defaults are crop points shown and touch allowed until the setters change them.
     */
    private boolean showCropPoint = true;
    private boolean touchDisabled = false;

    
    public RestrictedRenderView (Context context, BookEditor imageBlock, PageModel page, DrawTag drawTag, ImageBuffer imgBuff)
    {
        super(context, imageBlock, page,imgBuff);
    }

    public RestrictedRenderView (Context context, BookEditor imageBlock, PageModel page, ImageBuffer imgBuff)
    {
        super(context, imageBlock, page, imgBuff);
    }


    // all touches are consumed without further handling
    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        return true;
    }

    /**
     * Left empty, so calling saveCoord does nothing for this view.
     */
    @Override
    public void saveCoord ()
    {

    }
    
    public void setShowCropPointArea (boolean showCropPoint)
    {
        this.showCropPoint = showCropPoint;
        if (page != null)
            page.setDrawCropPoint (showCropPoint);
    }

    public void setTouchDisable (boolean touchDisabled)
    {
        this.touchDisabled = touchDisabled;
        if (page != null)
            page.setTouchDisable(touchDisabled);
    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
    {
        super.surfaceChanged (holder, format, width, height);

        if (page != null)
        {
            page.setDrawCropPoint (showCropPoint);
            page.setTouchDisable(touchDisabled);
        }
    }
}
