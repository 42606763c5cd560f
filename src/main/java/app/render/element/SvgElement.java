/*
 * Draws a line element's bitmap from the page's image buffer, enlarged by a fixed margin on every
 * side and rotated about its bounds centre. The renderer, coordinate provider and LineElement are
 * held through weak references, and init builds the bounds from the provider's rectangle or the
 * element's x, y, width and height, then looks up the bitmap by element id. runDraw and drawStroke
 * both go through drawSVG, but only runDraw applies the rotation.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import album.config.DrawTag;
import album.config.LineElement;

import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.image.util.NumberUtils;

import app.geometry.AngleBounds;

import java.lang.ref.WeakReference;

public class SvgElement extends FrameBase implements ElementRenderer, MaskItem {
    private WeakReference<CoordProvider> coordRef;
    private WeakReference<PageRenderer> bufferRef;
    private Bitmap bitmap = null;
    private WeakReference<LineElement> elementRef;
    private Paint paint = new Paint();
    private Rect srcRect;
    /**
     * Extra space drawn around bounds on each side; the constructor sets it to 20.
     */
    private float margin = 0;

    public SvgElement(Context context, PageRenderer bufferProvider, LineElement lineElement, CoordProvider coordProvider){
        if(null != context) {
            WeakReference<Context> contextRef = new WeakReference<Context>(context);
        }

        if(null != bufferProvider) {
            bufferRef = new WeakReference<PageRenderer>(bufferProvider);
        }

        if(null != coordProvider) {
            coordRef = new WeakReference<CoordProvider>(coordProvider);
        }

        elementRef = new WeakReference<LineElement>(lineElement);
        margin = 20;
        init();
    }

    @Override
    public void clipFrame(Canvas canvas) {}

    @Override
    public void destroy() {
        super.destroy();
        bitmap = null;
        srcRect = null;
        paint = null;
    }

    @Override
    public void drawFill(Canvas canvas) {}

    public void drawSVG(Canvas canvas) {
        // Skips drawing until a bitmap and its source rectangle are loaded, and once the bitmap
        // has been recycled.
        if(null == bitmap){
            return;
        }

        if(null == bounds){
            return;
        }

        if(null == srcRect){
            return;
        }

        if(bitmap.isRecycled()){
            return;
        }

        // The destination grows by margin on each side: bounds 10,20,110,70 with margin 20 draws
        // into -10,0,130,90, stretching the bitmap to 140 by 90.
        RectF coordRf = new RectF(bounds.left - margin, bounds.top - margin,
                bounds.right + margin, bounds.bottom + margin);
        canvas.drawBitmap(bitmap, srcRect, coordRf, paint);
    }

    @Override
    public void drawStroke(Canvas canvas) {
        // Draws without the rotation that runDraw applies.
        drawSVG(canvas);
    }

    @Override
    public float getAngle() {
        // Callers always see 0; the stored angle is applied only inside runDraw.
        return 0f;
    }

    @Override
    public RectF getCoord() {
        return bounds;
    }

    @Override
    public DrawTag getDrawElement() {
        DrawTag drawElement = null;
        if(null != elementRef){
            drawElement = elementRef.get();
        }

        return drawElement;
    }

    @Override
    public void init() {
        if(null == elementRef){
            return;
        }

        // Once the LineElement has been collected nothing is set up, so the bitmap stays unloaded
        // and drawSVG draws nothing.
        LineElement lineTag = elementRef.get();
        if(null == lineTag){
            return;
        }

        initCoord();
        loadBitmap();
    }

    @Override
    public void runDraw(Canvas canvas) {
        // Rotation uses the centre of bounds; the margin-expanded destination shares that centre
        // because it grows equally on every side.
        if(this.angle != 0){
            canvas.save();
            rotate(canvas);
        }

        drawSVG(canvas);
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
        // The last two arguments are width and height, as in the other elements; bounds is created
        // first when missing.
        if(null == bounds){
            bounds = new AngleBounds();
        }
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + right;
        bounds.bottom = top + bottom;
    }

    private void initCoord(){
        this.bounds = new AngleBounds();
        if(null == elementRef){
            return;
        }

        LineElement tag = elementRef.get();
        if(null == tag){
            return;
        }

        // A provider rectangle is used as given, as edges, and brings its angle with it; only when
        // it is missing are the tag's strings parsed, with width and height added to x and y.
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
        right += left;
        bottom += top;
        this.bounds.set(left, top, right, bottom);
    }

    private void loadBitmap(){
        if(null == bufferRef){
            return;
        }

        PageRenderer imgBufferProvider = bufferRef.get();
        // The constructor always sets elementRef, so only the LineElement it points to can be
        // missing here.
        LineElement tag = elementRef.get();

        if(null == imgBufferProvider || null == tag){
            return;
        }

        ImageBuffer imgBuffer = imgBufferProvider.getImgBuffer();
        if(null != imgBuffer){
            String elementId = tag.getElementId();
            // srcRect is set only when the buffer has a bitmap for this id; otherwise drawSVG
            // keeps returning early.
            bitmap = imgBuffer.getBitmap(elementId);
            if(null != bitmap){
                srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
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
}
