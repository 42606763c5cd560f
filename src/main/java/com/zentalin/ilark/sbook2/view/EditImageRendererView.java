/*
 * Shows one image while it is cropped, rotated and colour-adjusted, acting as a thin view that
 * forwards drawing, measuring, touches and each edit command to a crop/rotate renderer. The
 * renderer, the editor controller and the frame tag are held only through weak references set in
 * init, so each method reads the renderer again and does nothing if init has not run or the
 * renderer has been collected. Geometry and display edits (crop option, rotation, reset, opacity)
 * only request a redraw. Colour edits (effect, retouch filter, brightness, contrast, saturation)
 * first make the renderer reload its bitmap through reloadRenderer.
 */
package com.zentalin.ilark.sbook2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.BookEditor;
import app.module.core.ui.book.CropRotateRenderer;
import app.storage.AppStorage;
import album.config.ImageFrameTag;

import java.lang.ref.WeakReference;

/**
 * 편집 이미지의 View 뷰 정의
 */
public class EditImageRendererView extends View
{
    /**
     * Weak, so this view never keeps the renderer alive; once it is cleared, getCropRotateRenderer
     * returns null.
     */
    private WeakReference<CropRotateRenderer> cropRotateRenderer;
    private WeakReference<BookEditor> bookControl;
    private WeakReference<ImageFrameTag> imageFrameTag;
    /**
     * Last size passed to fitRenderer. Both start at 0, so the first measure pass that finds a
     * renderer always refits it.
     */
    private int measuredWidth;
    private int measuredHeight;
    private Context context;

    public EditImageRendererView (Context context)
    {
        super (context);
    }

    public EditImageRendererView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public EditImageRendererView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
    }

    /**
     * Called after colour parameters change, so reloadBitmap can rebuild the image with the new
     * settings. The redraw is requested even when the renderer is gone.
     */
    private void reloadRenderer ()
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
            res.reloadBitmap ();

        reDraw ();
    }

    private BookEditor getBookControl ()
    {
        if (bookControl != null)
            return bookControl.get();
        else
            return null;
    }
    
    
    private CropRotateRenderer getCropRotateRenderer()
    {
        if (cropRotateRenderer != null)
            return cropRotateRenderer.get();
        else
            return null;
    }

    private ImageFrameTag getImageFrameTagObj()
    {
        if (imageFrameTag != null)
            return imageFrameTag.get();
        else
            return null;
    }
    
    /**
     * Returns 0 when no renderer is reachable.
     */
    public int getAutoRetouch ()
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
            return res.getPsFilter ();
        else
            return 0;

    }

    public Bitmap getImgSrc ()
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
            return res.getOriginalImgSrc();
        else
            return null;
    }

    /**
     * imgFrameTag must be non-null because its image is read at once. renderer may be null, in
     * which case only the weak references are stored. Background colour 0 is fully transparent, so
     * only what the renderer draws is visible.
     */
    public void init (BookEditor controller, ImageFrameTag imgFrameTag, CropRotateRenderer renderer)
    {
        this.bookControl = new WeakReference<>(controller);
        this.imageFrameTag = new WeakReference<>(imgFrameTag);
        this.cropRotateRenderer = new WeakReference<>(renderer);

        imgFrameTag.getImage().getLocalPath(AppStorage.getInstance(getContext()));
        setBackgroundColor(0);

        if (renderer != null)
        {
            getCropRotateRenderer();
            invalidate();
        }
    }

    public void removeBitmap ()
    {
    }

    @Override
    protected void onDraw (Canvas canvas)
    {
        super.onDraw (canvas);
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
            res.runDraw(canvas);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        CropRotateRenderer res = getCropRotateRenderer();

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        
        // Refits only when the size actually changes. For example, a second pass that again
        // measures 1080x720 is skipped, so the renderer is not refitted on every layout.
        if (res != null && (measuredWidth != width || measuredHeight != height))
        {
            measuredWidth = width;
            measuredHeight = height;
            res.fitRenderer (width, height);
            reDraw ();
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            boolean ret = res.onTouchEvent(event);
            invalidate ();
            return ret;
        }
        else
        {
            // With no renderer the touch is still reported as consumed, so the rest of the gesture
            // keeps coming to this view.
            return true;
        }
    }

    public void reDraw ()
    {
        invalidate ();
    }

    public void reset ()
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.reset();
            reDraw ();
        }
    }

    public void rotate (CropRotateRenderer.Rotation rotation)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.rotate(rotation);
            reDraw ();
        }
    }

    public void save ()
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
            res.save();
    }

    public void selectCropOption (CropRotateRenderer.CropOption option)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.selectCropOption(option);
            reDraw ();
        }
    }

    public void setAutoRetouch (int effect)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.setPsFilter(effect);
            reloadRenderer ();
        }

    }

    public void setBrightness (int value)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.setBrightness(value);
            reloadRenderer ();
        }
    }

    public void setContrast (int value)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.setContrast(value);
            reloadRenderer ();
        }
    }

    public void setEffectFilter (int effect)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.setEffect(effect);
            reloadRenderer ();
        }
    }

    public void setGroupEdit (boolean groupEdit)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
            res.setGroupEdit(groupEdit);
    }

    /**
     * Unlike the colour setters, this requests only a redraw and no bitmap reload.
     */
    public void setOpacity (float alpha)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.setOpacity(alpha);
            reDraw ();
        }
    }

    public void setSaturation (int value)
    {
        CropRotateRenderer res = getCropRotateRenderer();
        if (res != null)
        {
            res.setSaturation(value);
            reloadRenderer ();
        }
    }
}
