/*
 * Hosts an editable page in a translucent SurfaceView. An EditPageRenderer built from the
 * PageModel's edit structure draws the page on a background thread, and touches go to it. The
 * renderer is created on the first surfaceChanged, or by loadPage or refresh, using the recorded
 * view size and a page direction taken from the display orientation and the side set with
 * setPageDirection. Changes to size or content follow one order: stop the thread, change the
 * renderer, restart. When repeat is false, the loop draws one frame and ends.
 */
package com.zentalin.ilark.sbook2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.calendar.BookEditor;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.book.core.render.page.element.EditPageRenderer;
import app.render.element.PageRenderer;
import app.editor.page.model.PageModel;
import app.book.core.util.DisplayUtils;
import com.zentalin.stopbook.R;

public class PageSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable  {
    private Thread  renderThread;
    private SurfaceHolder holder;
    private Context context;
    // set to true to stop the render loop
    private volatile boolean running = false;

    protected EditPageRenderer page;
    private PageModel editStructure;
    /**
     * Passed to the renderer with every frame drawn.
     */
    protected boolean showAddUi = false;
    /**
     * When false, the render loop stops after a single frame.
     */
    public boolean repeat = true;
    /**
     * Zero until onMeasure or surfaceChanged records a size.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Kept here so that a renderer created later receives the current buffer.
     */
    private ImageBuffer imgBuffer;
    /**
     * 紀錄變更的方向
     */
    private BookEditor.Side pageDirection = BookEditor.Side.NONE;

    public PageSurfaceView(Context context, BookEditor bookEditor, PageModel page, ImageBuffer imgBuffer) {
        super(context);
        this.context = context;
        this.editStructure= page;
        this.imgBuffer = imgBuffer;
        setupHolder();
    }

    private void setupHolder()
    {
        // add ourself as a SurfaceHolder.Callback
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public void centerFitFrame() {
        if (page != null) {
            page.centerFitFrame();
        }
    }

    /**
     * Example: in portrait mode with Side.RIGHT, this returns RIGHT; with Side.NONE or null, it
     * stays DOUBLE.
     */
    public PageRenderer.PageDirection getPageDirection() {
        boolean portraitMode = DisplayUtils.isDisplayPortraitMode((Activity) context);
        // outside portrait mode the direction is always DOUBLE
        PageRenderer.PageDirection direction = PageRenderer.PageDirection.DOUBLE;
        if (portraitMode) {
            if (pageDirection != null) {
                if (pageDirection == BookEditor.Side.LEFT) {
                    direction = PageRenderer.PageDirection.LEFT;
                } else if (pageDirection == BookEditor.Side.RIGHT) {
                    direction = PageRenderer.PageDirection.RIGHT;
                }
            }
        }
        return direction;
    }

    public void loadBackgroundColor() {
        if (page != null) {
            page.loadBackgroundColor();
        }
    }

    public void loadChildElement(){
        if (page != null) {
            page.loadChildRectCoord();
        }
    }

    /**
     * Requires a renderer, because page is used without a null check. The background colour and
     * draw elements are loaded before the element renderers are initialised, and the current
     * element's renderer is reloaded after that.
     */
    public void loadDrawElement() {
        page.backupSelectElementCoord(); // 缺顆粒化修改的部分，進行備份
        page.loadBackgroundColor();
        page.loadDrawElement();
        page.initElementRenderer();
        page.rerloadCurrentElementRenderer();
        page.restoreSelectElementCoord();  //將舊有的顆粒化修改部分回覆
    }

    /**
     * Uses the last recorded view size, which is 0 by 0 before any measure or surface change.
     * Unlike surfaceChanged, it does not turn on the target object UI.
     */
    public void loadPage() {
        page = new EditPageRenderer((Activity) context, editStructure.getEditStructure(), viewWidth, viewHeight, null, this, getPageDirection(), imgBuffer);
        page.init();
        page.setSelectBoxColor(context.getResources().getColor(R.color.sbook2_object_tranceform_object_select_color));
        page.enableSelectBoxDashPath();
    }

    public void loadTextAttribute() {
        if (page != null) {
            page.loadTextAttribute();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The size is recorded even without a renderer, so a later loadPage or surfaceChanged
        // starts from it.
        if(viewWidth != width || viewHeight!=height ){
            viewWidth = width;
            viewHeight = height;

            // Recomputed because the direction depends on the current display orientation.
            PageRenderer.PageDirection direction = getPageDirection();

            if(page != null){
                stopCanvasThread();
                page.fitRenderer(viewWidth, viewHeight, direction);
                runCanvanThread();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(page != null){
            return page.touchEventListener(e);
        }
        return true;
    }

    /**
     * Re-initialises an existing renderer, or creates one if none exists. The thread is stopped
     * throughout.
     */
    public void refresh() {
        stopCanvasThread();
        if(page != null){
            page.init();
        } else {
            loadPage();
        }

        runCanvanThread();
    }

    @Override
    public void run()
    {
        while (!running)
        {
            if (holder != null)
            {
                Canvas c = null;
                c = holder.lockCanvas();
                if (c == null)
                {
                    running = true;
                    return;
                }

                if (c != null)
                {
                    if (page != null)
                    {
                        synchronized (c)
                        {
                            page.runDraw(c, showAddUi);

                            holder.unlockCanvasAndPost(c);
                            try
                            {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            else
            {
                running = true;
                break;
            }

            // Example: after setRepeat(false), runCanvanThread draws one frame and then this ends
            // the loop.
            if (!repeat){
                running = true;
            }
        }
    }

    public void runCanvanThread()
    {
        stopCanvasThread();
        Log.d("dev", " runThread  ");
        running = false;
        renderThread = new Thread(this);
        renderThread.start();
    }

    /**
     * Requires a renderer, because page is used without a null check.
     */
    public void saveCoord() {
        page.saveCoord();
    }

    public void saveCoordinateChild(){
        if(page != null){
            page.saveCoordinateChild();
        }
    }

    public void setImgBuffer(ImageBuffer imgBuffer) {
        this.imgBuffer = imgBuffer;
        if (page != null) {
            page.setImgBuffer(imgBuffer);
        }
    }

    /**
     * Only stored. It takes effect the next time a direction is computed: in onMeasure, in
     * surfaceChanged when the renderer is first made, or in loadPage.
     */
    public void setPageDirection(BookEditor.Side pageDirection) {
        this.pageDirection = pageDirection;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setShowAddUi(boolean showAddUi) {
        this.showAddUi = showAddUi;
    }

    public void showCropPoint(boolean isShow) {
        if (page != null) {
            page.setDrawCropPoint(isShow);
        }
    }

    public void stopCanvasThread()
    {
        Log.d("dev", " stop thread  ");

        running = true;
        if (renderThread != null)
        {
            renderThread.interrupt();
            try
            {
                renderThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        renderThread = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        viewWidth = width;
        viewHeight = height;

        boolean portraitMode = DisplayUtils.isDisplayPortraitMode((Activity) context);
        PageRenderer.PageDirection direction = getPageDirection();

        // Created only once. Later surface changes keep this renderer and leave refitting to
        // onMeasure.
        if (page == null) {
            stopCanvasThread();
            page = new EditPageRenderer((Activity) context, editStructure.getEditStructure(), width, height, null, this, direction, imgBuffer);
            page.init();
            page.setSelectBoxColor(context.getResources().getColor(R.color.sbook2_object_tranceform_object_select_color));
            page.enableSelectBoxDashPath();
            page.setShowTargetObjectDrawUI(true);
        }
        // Runs on every surface change, so drawing resumes after a surfaceDestroyed stop.
        runCanvanThread();
        Log.d("dev", " change  ");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping here keeps the loop from locking a canvas on a surface that is going away.
        stopCanvasThread();
    }
}
