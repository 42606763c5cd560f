/*
 * Draws a mask element whose bitmap comes from the page's image buffer and sits in bounds taken
 * from a CoordProvider or from the FileTag's x, y, width and height. Context, renderer, coordinate
 * provider and tag are held only through weak references, so each loading step returns early once
 * the one it needs has been collected. The constructor calls init, which sets the angle, builds
 * the bounds and loads the bitmap a single time. The three-argument runDraw composites another
 * bitmap through this element's bitmap into a cached offscreen bitmap and draws that rotated about
 * the bounds centre, while drawFill draws the plain bitmap without rotation.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import album.config.DrawTag;
import album.config.FileTag;

import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.image.util.NumberUtils;

import app.graphics.BitmapPool;
import app.geometry.AngleBounds;

import java.lang.ref.WeakReference;

public class MaskElement extends FrameBase implements ElementRenderer, MaskItem {
    private ImageBuffer imgBuffer;
    private WeakReference<CoordProvider> coordRef;
    private WeakReference<PageRenderer> bufferRef;
    private WeakReference<Context> contextRef;
    private Bitmap bitmap;
    private WeakReference<FileTag> elementRef;
    /**
     * Read from the tag in the constructor, which therefore needs a non-null FileTag; loadBitmap
     * returns early when it is null.
     */
    private String fileName;
    private Rect srcRect;
    private Paint paint;

    public MaskElement(Context context, PageRenderer bufferProvider, FileTag fileTag, CoordProvider coordProvider){
        if(null != context) {
            contextRef = new WeakReference<Context>(context);
        }

        if(null != bufferProvider) {
            bufferRef = new WeakReference<PageRenderer>(bufferProvider);
        }

        if(null != coordProvider) {
            coordRef = new WeakReference<CoordProvider>(coordProvider);
        }

        elementRef = new WeakReference<FileTag>(fileTag);
        fileName = fileTag.getFileName();
        paint = new Paint();
        init();
    }

    private void loadBitmap() {
        // Loading happens once: a bitmap already present is kept, and init also skips the call in
        // that case.
        if(bitmap != null)
            return;

        if(null == bufferRef){
            return;
        }

        if(fileName == null){
            return;
        }

        if(null == contextRef){
            return;
        }

        if(null == elementRef){
            return;
        }

        PageRenderer imgBufferProvider = bufferRef.get();
        Context context = contextRef.get();
        FileTag tag = elementRef.get();

        if(null == imgBufferProvider || null == context || null == tag){
            return;
        }

        imgBuffer = imgBufferProvider.getImgBuffer();

        String elementId = tag.getElementId();
        // The bitmap is used as the buffer returns it; srcRect is then set to cover the whole of
        // it.
        bitmap = imgBuffer.getBitmap(elementId);

        if(bitmap == null){
            return;
        }

        if(null == srcRect){
            srcRect = new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            srcRect.set(0,0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private void initCoord(){
        this.bounds = new AngleBounds();
        if(null == elementRef){
            return;
        }

        FileTag tag = elementRef.get();
        if(null == tag){
            return;
        }

        // A reachable provider with a rectangle wins over the tag, and its rectangle is used
        // directly as left, top, right, bottom; only the tag path treats the last two values as
        // sizes.
        if(null != coordRef){
            CoordProvider coordProvider = coordRef.get();
            if(null != coordProvider){
                RectF coord = coordProvider.getCoord();
                if(null != coord){
                    this.bounds.set(coord.left, coord.top, coord.right, coord.bottom);
                    this.angle = coordProvider.getAngle();
                    return;
                }
            }

        }

        String count_width = tag.getWidth();
        String count_height = tag.getHeight();
        String count_x = tag.getX();
        String count_y = tag.getY();

        this.angle = NumberUtils.stringToFloat(tag.getAngle());

        float left = 0, top = 0, right = 0, bottom = 0;

        left = NumberUtils.stringToFloat(count_x);
        top = NumberUtils.stringToFloat(count_y);
        right = NumberUtils.stringToFloat(count_width);
        bottom = NumberUtils.stringToFloat(count_height);
        // Tag sizes become edges: x 5, y 5, width 40, height 30 gives bounds 5,5,45,35.
        right += left;
        bottom += top;
        this.bounds.set(left, top, right, bottom);
    }

    private void rotate(Canvas canvas)
    {
        if(null == canvas)
        {
            return;
        }
        if(this.angle == 0)
        {
            return;
        }
        RectF rectF = bounds;
        if(null != rectF)
        {
            float centerX = rectF.left + rectF.width()/ 2;
            float centerY = rectF.top + rectF.height()/ 2;
            canvas.rotate(angle, centerX, centerY);
        }
    }

    @Override
    public void clipFrame(Canvas canvas) {
    }

    @Override
    public void destroy() {
        super.destroy();
        imgBuffer = null;
        bitmap = null;
        srcRect = null;
        fileName = null;
        paint = null;
    }

    @Override
    public void drawFill(Canvas canvas) {
        // Draws the element's bitmap stretched into bounds, with no rotation and no masking.
        if(null == canvas || null == bitmap || null == srcRect || null == bounds){
            return;
        }
        canvas.drawBitmap(bitmap, srcRect, bounds, paint);
    }

    @Override
    public void drawStroke(Canvas canvas) {

    }

    @Override
    public float getAngle() {
        // Callers always see 0 here; the stored angle is applied only inside runDraw.
        return 0f;
    }

    @Override
    public RectF getCoord() {
        return bounds;
    }

    @Override
    public DrawTag getDrawElement() {
        DrawTag tag = null;
        if(null != elementRef){
            tag = elementRef.get();
        }
        return tag;
    }

    @Override
    public void init() {
        if(null == elementRef){
            return;
        }

        FileTag tag = elementRef.get();
        if(null == tag){
            return;
        }

        // The angle is taken from the provider when it is still reachable, else from the tag;
        // initCoord then recomputes it together with the bounds before the bitmap is loaded.
        boolean hasCoord = false;
        if(null != coordRef){
            CoordProvider coordProvider = coordRef.get();
            if(null != coordProvider){
                this.angle = coordProvider.getAngle();
                hasCoord = true;
            }
        }

        if(!hasCoord){
            this.angle = NumberUtils.stringToFloat(tag.getAngle());
        }

        initCoord();

        if(null == bitmap){
            loadBitmap();
        }
    }


    // 遮罩合成结果的缓存，以遮罩bitmap的toString作为key
    String cacheKey;
    /**
     * Offscreen result of the last composite, reused as long as maskBitmap.toString() still equals
     * cacheKey.
     */
    Bitmap cachedBitmap = null;
    @Override
    public void runDraw(Canvas canvas) {
    }

    /**
     * maskBitmapRectF is given in page coordinates, the same space as bounds.
     */
    public void runDraw(Canvas canvas,Bitmap maskBitmap,RectF maskBitmapRectF) {
        if(null == canvas){
            return;
        }

        if(null == bitmap){
            return;
        }

        if(null == srcRect){
            return;
        }

        if(null == bounds){
            return;
        }

        // save and restore are guarded by the same nonzero-angle test, so they always come in
        // pairs.
        if(this.angle != 0){
            canvas.save();
            rotate(canvas);
        }

        boolean needClear = true;
        if(cachedBitmap != null && cacheKey != null)
        {
            needClear = !cacheKey.equals(maskBitmap.toString());
        }

        if(needClear)
        {
            cacheKey = maskBitmap.toString();
            // The cache is sized to the bounds rounded to whole pixels, e.g. 100.4 by 59.6 becomes
            // 100 by 60, and is taken from BitmapPool.
            int coord_width = Math.round(bounds.width());
            int coord_height = Math.round(bounds.height());

            cachedBitmap = BitmapPool.getBitmap(coord_width,coord_height, Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(cachedBitmap);
            cacheCanvas.save();
            // Translating by the negative bounds origin lets bounds and maskBitmapRectF be drawn
            // in page coordinates while landing inside the cache bitmap.
            cacheCanvas.translate(-bounds.left,-bounds.top);
            Paint cachePaint = new Paint();
            cacheCanvas.drawBitmap(bitmap, srcRect, this.bounds, cachePaint);
            // With SRC_IN the mask bitmap drawn next keeps its pixels only where this element's
            // bitmap has coverage, scaled by that alpha, so the element's bitmap acts as the
            // shape; without maskBitmapRectF the cache holds only the element's bitmap.
            cachePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if(maskBitmap != null && maskBitmapRectF != null)
            {
                Rect srcRect = new Rect();
                srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                cacheCanvas.drawBitmap(maskBitmap,srcRect,maskBitmapRectF,cachePaint);
            }
            cacheCanvas.restore();
        }

        // The cache is stretched back into the unrounded bounds, so its whole-pixel size does not
        // shift the result.
        canvas.drawBitmap(cachedBitmap,new Rect(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight()),bounds,paint);
        if(this.angle != 0){
            canvas.restore();
        }
    }

    @Override
    public void saveCoord() {

    }

    @Override
    public void setAngle(float angle) {

    }

    @Override
    public void setCoord(float left, float top, float right, float bottom) {
        // The last two arguments are width and height; bounds is created first when missing.
        if(null == bounds){
            bounds = new AngleBounds();
        }
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + right;
        bounds.bottom = top + bottom;
    }
}
