/*
 * Hosts a page renderer inside a custom Android view. init builds the renderer for a chosen work
 * mode, onMeasure stores the measured size and refits the renderer, and onDraw hands the canvas to
 * it. Touches go to the renderer only when the mode enabled them. The size fields and the renderer
 * are shared state: init builds the renderer with whatever size the last measure pass stored (0x0
 * before any pass), and the refit in onMeasure then adjusts it. unInit drops the renderer and
 * disables touch, after which the null-guarded methods skip renderer work.
 */
package com.zentalin.ilark.sbook2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.module.core.ui.book.ActivityPageRenderer;
import app.calendar.BookEditController;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.render.element.PageRenderer;
import album.config.EditStructure;

/**
 * 페이지 렌더링 View 정의
 */
public class BookEditorRenderView extends View
{
    private PageRenderer renderer;
    private boolean editing;
    public WorkMode workMode = WorkMode.IMAGE_SELECTOR;
    private PageRenderer.PageDirection pageMode = PageRenderer.PageDirection.DOUBLE;
    private boolean touchEnabled;
    private int viewWidth;
    private int viewHeight;
    /**
     * Remembered here so that a renderer created later by init still receives a flag set before it
     * existed.
     */
    private boolean showTargetFrame = false;

    public BookEditorRenderView (Context context)
    {
        super(context);
        initialize();
    }

    public BookEditorRenderView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize ()
    {

    }

    public void clearSelectElement ()
    {
        if (renderer != null)
            renderer.selectElement(null);
    }

    public PageRenderer getBookRenderer ()
    {
        return renderer;
    }

    /**
     * A null page returns early and leaves the previous renderer, mode and flags as they were.
     * IMAGE_SELECTOR builds the activity-bound renderer. RENDER_ONLY turns touch off both here and
     * inside the renderer and leaves frame borders hidden. Any other mode, which is EDIT, passes
     * editing=true to every draw call.
     */
    public void init (EditStructure page, BookEditController block, WorkMode mode, PageRenderer.PageDirection pageDirection, ImageBuffer buffer)
    {
        if (page == null)
            return;

        this.pageMode = pageDirection;
        this.workMode = mode;

        boolean showFrameBorder = false;
        if (mode == WorkMode.IMAGE_SELECTOR)
        {
            editing = false;
            touchEnabled = true;
            // The cast throws unless the view was created with an Activity as its context.
            renderer = new ActivityPageRenderer((Activity) getContext(), page, viewWidth, viewHeight, block, this, pageDirection, buffer);
            showFrameBorder = true;
        }
        else if (mode == WorkMode.RENDER_ONLY)
        {
            editing = false;
            touchEnabled = false;
            renderer = new PageRenderer(getContext(), page, viewWidth, viewHeight, block, this, pageDirection, buffer);
            renderer.setTouchDisable(!touchEnabled);
        }
        else 
        {
            editing = true;
            touchEnabled = true;
            renderer = new PageRenderer(getContext(), page, viewWidth, viewHeight, block, this, pageDirection, buffer);
            showFrameBorder = true;
        }

        renderer.setShowFrameBorder(showFrameBorder);
        renderer.setShowTargetImageFrame(showTargetFrame);
    }

    @Override
    public void invalidate() 
    {
        super.invalidate();

        // the parent is asked to lay out again on every redraw
        ViewParent v = this.getParent();
        if (v != null)
            v.requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);

        if (renderer != null)
            renderer.runDraw(canvas, editing);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // The renderer is refitted on every measure pass, even when the size is unchanged, and the
        // stored size is also what a later init call passes to a new renderer.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();

        viewWidth = width;
        viewHeight = height;

        if (renderer != null)
            renderer.fitRenderer(viewWidth, viewHeight, pageMode);
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        // touchEnabled becomes true only through init in IMAGE_SELECTOR or EDIT mode, and unInit
        // clears it, so renderer is set whenever this branch runs. The renderer's result decides
        // whether the gesture is consumed, and the view redraws after every event.
        if (touchEnabled == true)
        {
            boolean res = renderer.touchEventListener (event);
            invalidate ();
            return res;
        }
        else
        {
            return super.onTouchEvent (event);
        }
    }

    public void reDrawEelement ()
    {
        // Without a renderer this throws NullPointerException, which is swallowed so that the
        // invalidate below still runs.
        try
        {
            renderer.initElementRenderer();
        }
        catch (NullPointerException npe)
        {

        }
        invalidate ();
    }

    public void refreshBackgroundColor ()
    {
        if (renderer != null)
        {
            renderer.loadBackgroundColor ();
            invalidate();
        }
    }

    public void setImgBuffer (ImageBuffer buffer)
    {
        if (renderer != null)
            renderer.setImgBuffer(buffer);
    }
    
    public void setRendererSize (int width, int height)
    {
        renderer.setViewWidth (width);
        renderer.setViewHeight (height);
    }

    public void setShowTargetImageFrame (boolean showTargetImageFrame)
    {
        this.showTargetFrame = showTargetImageFrame;
        if (renderer != null)
            renderer.setShowTargetImageFrame(showTargetImageFrame);
    }

    /**
     * Afterwards onTouchEvent falls back to default View handling because touchEnabled is false,
     * and onDraw draws nothing from a renderer.
     */
    public void unInit ()
    {
        if (renderer != null)
            renderer.unInit();

        renderer = null;
        touchEnabled = false;
    }

    public enum WorkMode
    {
        IMAGE_SELECTOR,
        EDIT,
        RENDER_ONLY;
    }
}
