/*
 * Shows one book image in a translucent SurfaceView for crop, rotate and colour editing, drawn on
 * a background thread that keeps locking the surface canvas and handing it to a
 * CropRotateRenderer. The first surfaceChanged creates the renderer at the surface size. Until
 * then every public editing call does nothing. Threads share the volatile running flag:
 * runCanvanThread stops any earlier thread before starting a new one, and stopCanvasThread sets
 * the flag, interrupts and joins. Size changes and bitmap reloads stop the thread, change the
 * renderer, then restart drawing.
 */
package com.zentalin.ilark.sbook2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import album.config.ImageFrameTag;
import app.calendar.BookEditor;
import app.module.core.ui.book.CropRotateRenderer;
import app.storage.AppStorage;

public class EditSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable  {

    private Thread				renderThread;
    private SurfaceHolder		holder;
    private Context context;
    private ImageFrameTag imgHolder = null;
    // set to true to stop the render loop
    private volatile boolean running = false;
    private CropRotateRenderer renderer;
    private BookEditor bookEditor;

    private int viewWidth ;
    private int viewHeight;
    /**
     * Kept here so that a value set before the renderer exists is still applied when
     * surfaceChanged creates it.
     */
    private boolean groupEdit = false;

    public EditSurfaceView(Context context, BookEditor editStructure, ImageFrameTag imageHolder) {
        super(context);
        this.context = context;
        this.bookEditor = editStructure;
        this.imgHolder = imageHolder;
        imgHolder.getImage().getLocalPath(AppStorage.getInstance(context));
        setupHolder();
    }

    private void setupHolder()
    {
        // add ourself as a SurfaceHolder.Callback
        holder = getHolder();
        holder.addCallback(this);
        // Placing the surface above the window and using a translucent format lets transparent
        // pixels show the views underneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public int getAutoRetouch() {
        // Returns 0 until the renderer has been created.
        int psStyle = 0;
        if (renderer != null) {
            psStyle = renderer.getPsFilter();
        }

        return psStyle;
    }

    /**
     * Returns null until the renderer has been created.
     */
    public Bitmap getImgSrc(){
        Bitmap img = null;

        if (renderer != null) {
            img = renderer.getOriginalImgSrc();
        }

        return img;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The size is tracked here only once a renderer exists, because surfaceChanged records it
        // when it creates one. The thread is stopped first so fitRenderer never runs while a frame
        // is being drawn.
        if (renderer != null && (viewWidth != width || viewHeight!=height) ) {
            stopCanvasThread();
            viewWidth = width;
            viewHeight = height;

            renderer.fitRenderer(width, height);
            runCanvanThread();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (renderer != null) {
            return renderer.onTouchEvent(e);
        }
        return true;
    }

    /**
     * The thread is stopped for the reload and restarted afterwards, even when there is no
     * renderer.
     */
    public void reloadbitmap() {
        stopCanvasThread();

        if (renderer != null) {
            renderer.reloadBitmap();
        }

        runCanvanThread();
    }

    public void removeBitmap(){
    }

    public void reset(){
        if(renderer != null){
            renderer.init();
        }
    }

    public void rotate(CropRotateRenderer.Rotation rotate) {
        if(renderer != null){
            renderer.rotate(rotate);
            // Restarting also resumes drawing if an earlier loop had already ended.
            runCanvanThread();
        }
    }

    @Override
    public void run() {
        // Keeps drawing, about every 10 ms, until running becomes true.
        while (!running) {
            if (holder != null) {
                Canvas c = null;
                c = holder.lockCanvas();
                // lockCanvas yields null when the surface is not available, so the loop marks
                // itself stopped and ends instead of drawing.
                if (c == null) {
                    running = true;
                    return;
                }

                if(c != null){
                    if(renderer != null) {
                        synchronized (c) {
                            renderer.runDraw(c);
                            holder.unlockCanvasAndPost(c);
                            try {
                                // An interrupt from stopCanvasThread cuts this pause short. The
                                // loop condition then sees running already set and exits.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                running = true;
                break;
            }
        }
    }

    public void runCanvanThread() {
        stopCanvasThread();
        Log.d("dev", " runThread  ");
        // Must follow stopCanvasThread, which left the flag true; otherwise the new thread's loop
        // would exit at once.
        running = false;
        renderThread = new Thread(this);
        renderThread.start();
    }

    public void save() {
        if (renderer != null) {
            renderer.save();
        }
    }

    public void selectCropOption(CropRotateRenderer.CropOption mCropMode) {
        if (renderer != null) {
            renderer.selectCropOption(mCropMode);
            // Restarting the thread also resumes drawing if an earlier loop had already ended.
            runCanvanThread();
        }
    }

    public void setAutoRetouch(int filter) {
        if (renderer != null) {
            renderer.setPsFilter(filter);
        }
    }

    /**
     * Like the other colour setters, this does not restart the thread. The running loop picks up
     * the change on its next frame.
     */
    public void setBrightness(int brightPos) {
        if (renderer != null) {
            renderer.setBrightness(brightPos);
        }
    }

    public void setContrast(int contrastPos) {
        if (renderer != null) {
            renderer.setContrast(contrastPos);
        }
    }

    public void setEffectFilter(int effect) {
        if (renderer != null) {
            renderer.setEffect(effect);
        }
    }

    public void setGroupEdit(boolean groupEdit) {
        this.groupEdit = groupEdit;
        if (renderer != null) {
            renderer.setGroupEdit(groupEdit);
        }
    }

    public void setOpacity(float opacity) {
        if (renderer != null) {
            renderer.setOpacity(opacity);
        }
    }

    public void setSaturation(int saturationPos) {
        if (renderer != null) {
            renderer.setSaturation(saturationPos);
        }
    }

    public void stopCanvasThread() {
        Log.d("dev", " stop thread  ");

        // Set before the interrupt so the loop exits as soon as its interrupted sleep returns.
        running = true;
        if (renderThread != null)
        {
            renderThread.interrupt();
            try
            {
                // Waits for any frame in progress, so callers can change the renderer afterwards
                // without a concurrent draw.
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
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(renderer == null){
            stopCanvasThread();
            // Created only once, at the first surface size. Later surface changes reload the
            // bitmap instead.
            renderer = new CropRotateRenderer(context, bookEditor,imgHolder, width, height);
            renderer.setGroupEdit(groupEdit);
            viewWidth = width;
            viewHeight = height;
            runCanvanThread();
        } else {
            // The bitmap was dropped in surfaceDestroyed; reload it and restart drawing.
            reloadbitmap();
        }

        Log.d("dev", " change  ");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread is joined before the bitmap is removed, so no frame is drawing when it goes.
        stopCanvasThread();
        renderer.removeBitmap();
    }
}
