/*
 * Draws one photo element of a page: it fetches the element's bitmap from the page renderer's
 * image buffer, applies the tag's rotate_flip and colour presets, and places it in an AngleBounds
 * built from the tag or a CoordProvider. The constructor builds the effect filter before calling
 * init, which runs loadBitmap, applyEffect and loadCoord in that order because the effect needs
 * the loaded bitmap. runDraw refreshes opacity from the tag, rotates the canvas about the bounds
 * centre and stretches the whole bitmap into the bounds. saveCoord and saveOpacity write the
 * edited geometry and opacity back to the same ImageTag2.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import album.config.DrawTag;
import album.config.ImageTag2;

import app.calendar.BookEditor;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.image.util.ImageUtils;
import app.image.util.NumberUtils;
import app.image.util.RotateUtils;

import app.storage.AppStorage;
import app.geometry.AngleBounds;
import app.photobook.core.effect.EffectFilter;

import java.util.Arrays;

public class ImageElement extends FrameBase implements ElementRenderer, BitmapItem {

    /**
     * Built from the tag's preset values in the constructor, before init, because applyEffect
     * inside init runs it on the bitmap.
     */
    private EffectFilter effectFilter;
    private ImageTag2 imageTag;
    /**
     * Source region passed to drawBitmap; it covers the whole bitmap after loadBitmap, or stays an
     * empty rectangle when no bitmap was found.
     */
    private Rect srcRect;
    private String srcPath;//原图地址
    /**
     * Holds the buffer's bitmap, or the rotated or filtered replacement produced by loadBitmap and
     * applyEffect.
     */
    private Bitmap bitmap;//原图

    private Context context;
    private PageRenderer bufferProvider;
    private CoordProvider coordProvider;

    //透明度
    private Paint opacityPaint;
    /**
     * Last value given to setOpacity; saveOpacity writes exactly this value back to the tag.
     */
    private float opacity = 0f;
    /**
     * Stroke paints for the face-area overlay, created lazily and only when debug face drawing is
     * switched on.
     */
    private Paint debugBluePaint;
    private Paint debugRedPaint;

    public ImageElement(Context context, PageRenderer bufferProvider,
                        ImageTag2 imageTag, CoordProvider coordProvider) {
        this.context = context;
        this.imageTag = imageTag;
        this.bufferProvider = bufferProvider;
        srcRect = new Rect();
        bounds = new AngleBounds();
        this.coordProvider = coordProvider;
        loadOpacity();
        int[] psFilter = imageTag.getPsFilter();
        // The array is cloned so that writing index 1 below changes only the filter's input, not
        // the array held by the tag.
        int[] presetsVariable = imageTag.getPresetsVariable().clone();
        if (psFilter != null && psFilter.length > 1) {
            // Only index 1 is taken from psFilter, so a psFilter with fewer than two entries is
            // skipped.
            presetsVariable[1] = psFilter[1];
        }
        effectFilter = new EffectFilter(presetsVariable);
        init();
    }

    private void initRedPaint() {
        if (null == debugRedPaint) {
            debugRedPaint = new Paint();
            debugRedPaint.setStrokeWidth(4);
            debugRedPaint.setStyle(Paint.Style.STROKE);
            debugRedPaint.setColor(Color.RED);
        }
    }

    private void initBluePaint() {
        if (null == debugBluePaint) {
            debugBluePaint = new Paint();
            debugBluePaint.setStrokeWidth(4);
            debugBluePaint.setStyle(Paint.Style.STROKE);
            debugBluePaint.setColor(Color.BLUE);
        }
    }

    /**
     * 加载bitmap，并按rotate_flip进行旋转或翻转
     */
    private void loadBitmap() {
        // With no buffer nothing is loaded: bitmap keeps whatever it held before and srcRect is
        // not replaced.
        ImageBuffer imgBuffer = bufferProvider.getImgBuffer();
        if (null != imageTag && null != imgBuffer) {
            String elementId = imageTag.getElementId();
            // The local path is recorded for getSrcPath even when the buffer has no bitmap for
            // this element.
            srcPath = imageTag.getLocalPath(AppStorage.getInstance(context));
            if (elementId != null && imgBuffer != null) {
                bitmap = imgBuffer.getBitmap(elementId);
            }

            srcRect = new Rect();
            if (bitmap != null) {
                String rotateFlip = imageTag.getRotate_flip();
                if (rotateFlip != null) {
                    // The rotate_flip string yields a degree and a flip flag; imgRotate's result
                    // replaces bitmap only when at least one of them is set, so an unrotated image
                    // keeps the buffer's own bitmap.
                    int degree = RotateUtils.getRotate(rotateFlip);
                    boolean isFlip = RotateUtils.isFlip(rotateFlip);
                    if (degree != 0 || isFlip) {
                        Bitmap newBitmap = ImageUtils.imgRotate(bitmap, degree, isFlip);
                        bitmap = null;
                        bitmap = newBitmap;
                    }
                }

                try {
                    // Taken after rotation so the source rectangle matches the dimensions of the
                    // bitmap actually drawn.
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载坐标信息
     */
    private void loadCoord() {
        if (imageTag == null) {
            return;
        }
        // Tag values are strings: x and y give the top-left corner, width and height give sizes
        // that are turned into right and bottom at the end.
        String count_width = imageTag.getWidth();
        String count_height = imageTag.getHeight();
        String count_x = imageTag.getX();
        String count_y = imageTag.getY();

        // The tag's angle is used unless a CoordProvider is set, in which case the provider's
        // angle replaces it.
        this.angle = NumberUtils.stringToFloat(imageTag.getAngle());

        RectF coord = null;
        if (coordProvider != null) {
            coord = coordProvider.getCoord();
            this.angle = coordProvider.getAngle();
        }

        float left = 0, top = 0, right = 0, bottom = 0;

        // Each value comes from the tag when present and from the provider's rectangle otherwise;
        // an unparsable tag string leaves that value at 0 and does not fall back to the provider.
        if (count_x != null) {
            try {
                left = Float.parseFloat(count_x);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (coord != null) {
            left = coord.left;
        }
        if (count_y != null) {
            try {
                top = Float.parseFloat(count_y);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (coord != null) {
            top = coord.top;
        }

        if (count_width != null) {
            try {
                right = Float.parseFloat(count_width);
            } catch (NumberFormatException e) {
                right = 0;
                e.printStackTrace();
            }
        } else if (coord != null) {
            right = coord.right;
        }
        if (count_height != null) {
            try {
                bottom = Float.parseFloat(count_height);
            } catch (NumberFormatException e) {
                bottom = 0;
                e.printStackTrace();
            }
        } else if (coord != null) {
            bottom = coord.bottom;
        }

        // Converts sizes to edges: x 10, y 20, width 100, height 50 gives bounds 10,20,110,70.
        right += left;
        bottom += top;
        this.bounds.set(left, top, right, bottom);
        this.bounds.setAngle(angle);
    }

    // 预设参数或滤镜不是默认值时，在复制出的bitmap上应用色彩效果
    private void applyEffect() {
        if (imageTag == null || bitmap == null) {
            return;
        }
        int[] presetsVariable = imageTag.getPresetsVariable();
        int[] psFilter = imageTag.getPsFilter();
        if (presetsVariable == null) {
            return;
        }
        // The effect runs only when presets or filter differ from the ImageTag2 defaults, so an
        // untouched image needs no extra bitmap.
        if (!Arrays.equals(ImageTag2.DEFAULT_VALUE_PRESETS_VARIABLE, presetsVariable)
                || !Arrays.equals(ImageTag2.DEFAULT_VALUE_PS_FILTER, psFilter)) {
            // A mutable copy is filtered so the colour effect is written into the copy and not
            // into the bitmap handed out by the image buffer.
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            bitmap = copy;
            effectFilter.bitmap2EffectColor(bitmap);
        }
    }

    private void rotate(Canvas canvas) {
        if (null == canvas) {
            return;
        }
        // A zero angle leaves the canvas as it is; otherwise it turns about the bounds centre,
        // e.g. bounds 10,20,110,70 rotate about 60,45.
        if (this.angle == 0) {
            return;
        }
        RectF rectF = bounds;
        if (null != rectF) {
            float centerX = rectF.left + rectF.width()/ 2;
            float centerY = rectF.top + rectF.height()/ 2;
            canvas.rotate(angle, centerX, centerY);
        }
    }

    @Override
    public void destroy() {
        this.context = null;
        this.bufferProvider = null;
        this.imageTag = null;
        srcPath = null;
        // References are dropped, not recycled; when no rotation or effect replaced it, bitmap is
        // the one the image buffer still holds.
        bitmap = null;
        srcRect = null;
        opacityPaint = null;
        coordProvider = null;
        this.effectFilter = null;
        super.destroy();
    }

    @Override
    public float getAngle() {
        return angle;
    }

    @Override
    public RectF getCoord() {
        return bounds;
    }

    @Override
    public DrawTag getDrawElement() {
        return imageTag;
    }

    public ImageTag2 getImageTagObj() {
        return imageTag;
    }

    public Bitmap getSrc() {
        return bitmap;
    }

    public String getSrcPath() {
        return srcPath;
    }

    /**
     * 初始化。加载bitmap、色彩过滤器和坐标信息
     */
    @Override
    public void init() {
        loadBitmap();
        applyEffect();
        loadCoord();
    }

    /**
     * 是否是拖拉背景图片
     */
    public boolean isBackground() {
        if (imageTag != null) {
            return imageTag.isBackground();
        }
        return false;
    }

    /**
     * 是否是拖拉icon图片
     */
    public boolean isIcon() {
        if (imageTag != null) {
            return imageTag.isIcon();
        }
        return false;
    }

    /**
     * 是否是可拖拉背景图片
     */
    public boolean isSkinTypeBackground() {
        if (imageTag != null) {
            return imageTag.isSkinTypeBackground();
        }
        return false;
    }

    @Override
    public boolean isUserCustom() {
        if (imageTag != null) {
            return imageTag.isUserCustom();
        }
        return false;
    }

    /**
     * Called from the constructor and from every runDraw, so a change to the tag's opacity shows
     * on the next draw without a setOpacity call.
     */
    public void loadOpacity() {
        if (imageTag != null) {
            setOpacity(imageTag.getOpacity());
        }
    }

    public void removeBitmap() {

    }

    @Override
    public void runDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Nothing is drawn until the buffer has supplied a bitmap, nor once that bitmap has been
        // recycled.
        if (null == bitmap) {
            return;
        }

        if (bitmap.isRecycled()) {
            return;
        }

        loadOpacity();

        // save and restore bracket the rotation and the debug overlay so the caller's canvas
        // matrix is the same afterwards.
        canvas.save();
        rotate(canvas);
        canvas.drawBitmap(bitmap, srcRect, bounds, opacityPaint);

        if(BookEditor.debugFaceArea)
        {
            initBluePaint();
            initRedPaint();

            try {
                // Face rectangles are offset by bounds.left and bounds.top and drawn inside the
                // rotated frame, so they turn with the photo; a missing face list throws
                // NullPointerException, which skips that overlay.
                for (RectF rf : imageTag.getmFaces()) {
                    float left = rf.left + bounds.left;
                    float top = rf.top + bounds.top;
                    float right = rf.right + bounds.left;
                    float bottom = rf.bottom + bounds.top;
                    RectF rectF = new RectF(left, top, right, bottom);
                    canvas.drawRect(rectF, debugBluePaint);
                }
            } catch (NullPointerException e) {

            }

            try {
                // Same offset for the overall face bounds, drawn in red; missing face bounds skip
                // this overlay the same way.
                RectF rectFaceBounds = imageTag.getmFaceBounds();
                float left = rectFaceBounds.left + bounds.left;
                float top = rectFaceBounds.top + bounds.top;
                float right = rectFaceBounds.right + bounds.left;
                float bottom = rectFaceBounds.bottom + bounds.top;
                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawRect(rectF, debugRedPaint);
            } catch (NullPointerException e) {

            }
        }
        canvas.restore();
    }

    @Override
    public void saveCoord() {
        // Writes width and height, not right and bottom, matching how loadCoord reads them, so a
        // load-then-save round trip keeps the same values.
        if (imageTag != null && bounds != null) {
            imageTag.setX(String.valueOf(bounds.left));
            imageTag.setY(String.valueOf(bounds.top));
            imageTag.setWidth(String.valueOf(bounds.width()));
            imageTag.setHeight(String.valueOf(bounds.height()));
            // When a CoordProvider is set the angle came from it, so the tag's own angle is left
            // unchanged.
            if (coordProvider == null) {
                imageTag.setAngle(String.valueOf(this.angle));
            }
        }
    }

    public void saveOpacity() {
        // imageTag is null after destroy, so this must be called before destroy.
        imageTag.setOpacity(opacity);
    }

    @Override
    public void setAngle(float angle) {
        this.angle = angle;
    }

    @Override
    public void setCoord(float left, float top, float right, float bottom) {
        // The last two arguments are width and height: setCoord(10, 20, 100, 50) gives bounds
        // 10,20,110,70; the angle is not touched.
        this.bounds.set(left, top, left + right, top + bottom);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        // The paint is created once with anti-aliasing and bitmap filtering for smoother scaling
        // into bounds; later calls only change its alpha, which ImageTag2.opacityToAlpha derives
        // from opacity.
        if (opacityPaint == null) {
            opacityPaint = new Paint();
            opacityPaint.setAntiAlias(true);
            opacityPaint.setFilterBitmap(true);
        }
        opacityPaint.setAlpha(ImageTag2.opacityToAlpha(opacity));
    }
}
