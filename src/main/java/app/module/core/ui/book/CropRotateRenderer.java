/*
 * Keeps two coordinate spaces: frameRect and imageRect hold page units read from the tags, and
 * scale with translateX and translateY maps them to view pixels so the frame is centred. The photo
 * passes through three bitmaps: original is decoded once, turned applies rotate and flip, and
 * effected applies the filter values. Setters change working fields only, and filter changes show
 * only after reloadBitmap. runDraw paints the current state, and save alone writes back to the
 * tags.
 */
package app.module.core.ui.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;

import album.config.DrawTag;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;

import app.calendar.BookEditor;
import app.editor.page.model.PageModel;
import app.image.util.ImageUtils;
import app.image.util.NumberUtils;
import app.image.util.RotateUtils;
import app.photobook.core.effect.EffectFilter;
import app.storage.AppStorage;

import java.util.ArrayList;

/**
 * Crops, turns and retouches the photo of one picture frame. The frame is shown centred in the
 * view with the whole photo around it (the part outside the frame dimmed); one finger moves the
 * photo, two fingers zoom it. The photo can be turned by quarter turns and mirrored, given an
 * auto retouch filter, brightness, contrast, saturation, a colour effect and an opacity. Nothing
 * reaches the page until save(), which writes the photo's place and size (page units), its
 * rotate-flip, its filter values and opacity into the image tag; with group edit on, the frames
 * of the same group on the page get the same.
 */
public class CropRotateRenderer {

    /**
     * CHANGE_LEFT_RIGHT mirrors the photo, CHANGE_TOP_BOOTOM is stored as a mirror plus a half
     * turn, and the other two are quarter turns.
     */
    public enum Rotation {LEFT90, RIGHT90, CHANGE_TOP_BOOTOM, CHANGE_LEFT_RIGHT}

    /** FILL: the photo covers the whole frame; FIT: the whole photo is seen inside the frame. */
    public enum CropOption {FILL, FIT}

    /** Slots of the image tag's presets array (EffectFilter reads it). */
    public static final int PRESET_EFFECT = 0;
    /**
     * reloadBitmap fills this slot from psFilter before filtering, and hasFilter passes over it.
     */
    public static final int PRESET_PS_FILTER = 1;
    public static final int PRESET_BRIGHTNESS = 2;
    public static final int PRESET_CONTRAST = 3;
    public static final int PRESET_SATURATION = 4;

    /** Seek bar value of brightness, contrast and saturation that leaves the photo as it is. */
    public static final int ADJUST_NEUTRAL = 100;

    /** The longest side the photo is decoded at for editing. */
    private static final int DECODE_MAX_SIDE = 2048;
    /** Share of the view the frame takes. */
    private static final float FRAME_VIEW_RATIO = 0.8f;

    private Context context;
    private BookEditor bookEditor;
    private ImageFrameTag frameTag;
    private ImageTag2 imageTag;

    protected int viewWidth;
    protected int viewHeight;
    /**
     * Drawing applies scale and then translate, so a page point p lands at (p + translate) * scale
     * pixels and translate is in page units.
     */
    protected float scale = 1f;
    protected float translateX;
    protected float translateY;

    private final RectF frameRect = new RectF();
    /**
     * Moved by touch, fit and rotate; save writes it out as it stands.
     */
    private final RectF imageRect = new RectF();
    private int rotate = 0;
    private boolean flip = false;
    /**
     * Working copies of the tag's arrays; the tag sees edits only on save.
     */
    private int[] presets;
    private int[] psFilter;
    private float opacity;
    private boolean groupEdit = false;
    private CropOption cropOption = CropOption.FILL;

    /**
     * original is decoded once and kept across init. turned is original itself when the photo is
     * unturned, and effected is turned itself when no filter applies.
     */
    private Bitmap original;
    private Bitmap turned;
    protected Bitmap effected;

    protected final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // touch state, in view pixels
    private float lastX, lastY;
    private float lastSpan;
    private boolean pinching = false;

    public CropRotateRenderer(Context context, BookEditor bookEditor, ImageFrameTag frameTag, int width, int height) {
        this.context = context;
        this.bookEditor = bookEditor;
        this.frameTag = frameTag;
        // A frame without an image leaves imageTag null, and init then leaves both boxes empty.
        this.imageTag = frameTag != null ? frameTag.getImage() : null;
        this.viewWidth = width;
        this.viewHeight = height;
        dimPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        // init runs last, after the paints are set, and decodes the photo on the calling thread.
        init();
    }

    /** Reads the photo and its edit values from the tag again, dropping unsaved changes. */
    public void init() {
        frameRect.setEmpty();
        imageRect.setEmpty();
        if (frameTag == null || imageTag == null)
            return;
        float fx = NumberUtils.stringToFloat(frameTag.getX());
        float fy = NumberUtils.stringToFloat(frameTag.getY());
        frameRect.set(fx, fy, fx + NumberUtils.stringToFloat(frameTag.getWidth()),
                fy + NumberUtils.stringToFloat(frameTag.getHeight()));
        String rotateFlip = imageTag.getRotate_flip();
        rotate = rotateFlip != null ? RotateUtils.getRotate(rotateFlip) : 0;
        flip = RotateUtils.isFlip(rotateFlip);
        // Cloned, so the setters may grow or change them; the tag's defaults are used where it has
        // none.
        presets = copyOf(imageTag.getPresetsVariable(), ImageTag2.DEFAULT_VALUE_PRESETS_VARIABLE);
        psFilter = copyOf(imageTag.getPsFilter(), ImageTag2.DEFAULT_VALUE_PS_FILTER);
        opacity = imageTag.getOpacity();
        imagePaint.setAlpha(ImageTag2.opacityToAlpha(opacity));
        // Only the first init decodes; reset reuses the photo and rebuilds turned and effected
        // from it.
        if (original == null)
            original = decodePhoto();
        reloadBitmap();

        String w = imageTag.getWidth();
        String h = imageTag.getHeight();
        float iw = NumberUtils.stringToFloat(w);
        float ih = NumberUtils.stringToFloat(h);
        // A saved box is used when the tag has a positive width and height, with a missing x or y
        // falling back to the frame's corner. Otherwise the photo is fitted to cover the frame.
        // cropOption itself is not reset.
        if (w != null && h != null && iw > 0 && ih > 0) {
            float ix = imageTag.getX() != null ? NumberUtils.stringToFloat(imageTag.getX()) : frameRect.left;
            float iy = imageTag.getY() != null ? NumberUtils.stringToFloat(imageTag.getY()) : frameRect.top;
            imageRect.set(ix, iy, ix + iw, iy + ih);
        } else {
            fitImage(CropOption.FILL);
        }
        updateViewTransform();
    }

    public void reset() {
        init();
    }

    private static int[] copyOf(int[] values, int[] defaults) {
        int[] src = values != null ? values : defaults;
        // With both arrays null the result is empty, and the length checks elsewhere then see no
        // slots.
        return src != null ? src.clone() : new int[0];
    }

    private Bitmap decodePhoto() {
        String path = null;
        if (context != null)
            path = imageTag.getLocalPath(AppStorage.getInstance(context));
        if (path == null)
            path = imageTag.getLocalFilePath();
        if (path == null)
            return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the sample while halving again would still leave a side of 2048 or more. A 6000
        // x 4000 photo gets 2 and decodes at 3000 x 2000, while a 3000 x 2000 photo keeps 1.
        while (bounds.outWidth / (sample * 2) >= DECODE_MAX_SIDE || bounds.outHeight / (sample * 2) >= DECODE_MAX_SIDE)
            sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Turns the photo as rotate and flip say, then applies the filter values to a copy. */
    public void reloadBitmap() {
        turned = null;
        effected = null;
        if ((original == null || original.isRecycled()) && imageTag != null)
            original = decodePhoto();
        if (original == null || original.isRecycled())
            return;
        // No copy is made when there is neither a turn nor a mirror.
        turned = (rotate != 0 || flip) ? ImageUtils.imgRotate(original, rotate, flip) : original;
        if (turned == null)
            return;
        // presets with the auto retouch slot taken from psFilter, so EffectFilter gets both values
        // in one array; a shorter array leaves that slot as presets had it.
        int[] working = presets.clone();
        if (psFilter.length > PRESET_PS_FILTER && working.length > PRESET_PS_FILTER)
            working[PRESET_PS_FILTER] = psFilter[PRESET_PS_FILTER];
        // All zeros means no filter. Otherwise filtering runs on a mutable ARGB_8888 copy, so
        // turned and original keep their pixels.
        if (isDefault(working)) {
            effected = turned;
        } else {
            effected = turned.copy(Bitmap.Config.ARGB_8888, true);
            new EffectFilter(working).bitmap2EffectColor(effected);
        }
    }

    private static boolean isDefault(int[] values) {
        for (int v : values)
            if (v != 0)
                return false;
        return true;
    }

    public void removeBitmap() {
        // References are dropped, not recycled; the next reloadBitmap or init decodes the photo
        // again.
        original = null;
        turned = null;
        effected = null;
    }

    /** The photo as turned, without the filter values. */
    public Bitmap getOriginalImgSrc() {
        return turned;
    }

    public void fitRenderer(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateViewTransform();
    }

    private void updateViewTransform() {
        if (viewWidth <= 0 || viewHeight <= 0 || frameRect.width() <= 0 || frameRect.height() <= 0) {
            scale = 1f;
            translateX = translateY = 0;
            return;
        }
        // The frame's limiting side fills 80 percent of the view, and its centre goes to the view
        // centre. A 1000 x 800 view and a 200 x 100 frame at (50, 50) give scale min(4, 6.4) = 4,
        // translateX 125 - 150 = -25 and translateY 100 - 100 = 0. The frame centre (150, 100)
        // then lands on (500, 400).
        scale = Math.min(viewWidth * FRAME_VIEW_RATIO / frameRect.width(), viewHeight * FRAME_VIEW_RATIO / frameRect.height());
        translateX = viewWidth / 2f / scale - frameRect.centerX();
        translateY = viewHeight / 2f / scale - frameRect.centerY();
    }

    /** The photo's width over height as it is shown (turned). */
    private float photoAspect() {
        if (turned != null && turned.getHeight() > 0)
            return (float) turned.getWidth() / turned.getHeight();
        float w = imageTag != null ? NumberUtils.stringToFloat(imageTag.getSrc_width()) : 0;
        float h = imageTag != null ? NumberUtils.stringToFloat(imageTag.getSrc_height()) : 0;
        if (w <= 0 || h <= 0)
            return imageRect.height() > 0 ? imageRect.width() / imageRect.height() : 1f;
        // Source sizes are of the unturned photo, so a quarter turn swaps them.
        return RotateUtils.isRotate(RotateUtils.getRotateFlip(flip, rotate)) ? h / w : w / h;
    }

    /** Places the photo centred on the frame, covering it (FILL) or inside it (FIT). */
    private void fitImage(CropOption option) {
        if (frameRect.width() <= 0 || frameRect.height() <= 0)
            return;
        float aspect = photoAspect();
        float frameAspect = frameRect.width() / frameRect.height();
        // FILL limits by width when the photo is narrower than the frame, FIT when it is wider. A
        // 200 x 100 frame and a photo of aspect 1.5 give 200 x 133.3 under FILL, spilling 16.7
        // above and below. Under FIT they give 150 x 100, leaving 25 at each side.
        boolean widthLimited = option == CropOption.FILL ? aspect < frameAspect : aspect > frameAspect;
        float w, h;
        if (widthLimited) {
            w = frameRect.width();
            h = w / aspect;
        } else {
            h = frameRect.height();
            w = h * aspect;
        }
        imageRect.set(frameRect.centerX() - w / 2, frameRect.centerY() - h / 2,
                frameRect.centerX() + w / 2, frameRect.centerY() + h / 2);
    }

    /** Keeps the frame covered (FILL) or the photo's centre inside the frame (FIT). */
    private void clampImage() {
        if (imageRect.width() <= 0 || frameRect.width() <= 0)
            return;
        if (cropOption == CropOption.FILL) {
            // The smallest enlargement that covers the frame both ways, applied about the box's
            // centre: a 150 x 100 box on a 200 x 100 frame grows by 200 / 150 = 1.33.
            float need = Math.max(frameRect.width() / imageRect.width(), frameRect.height() / imageRect.height());
            if (need > 1f) {
                float cx = imageRect.centerX(), cy = imageRect.centerY();
                float w = imageRect.width() * need, h = imageRect.height() * need;
                imageRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            }
            float dx = 0, dy = 0;
            // The box is now at least as large as the frame, so at most one edge per axis lies
            // inside it, and the shift moves that edge back out to the frame's edge.
            if (imageRect.left > frameRect.left) dx = frameRect.left - imageRect.left;
            else if (imageRect.right < frameRect.right) dx = frameRect.right - imageRect.right;
            if (imageRect.top > frameRect.top) dy = frameRect.top - imageRect.top;
            else if (imageRect.bottom < frameRect.bottom) dy = frameRect.bottom - imageRect.bottom;
            imageRect.offset(dx, dy);
        } else {
            float dx = 0, dy = 0;
            // FIT never resizes; a centre that has left the frame is moved to the nearest frame
            // edge.
            if (imageRect.centerX() < frameRect.left) dx = frameRect.left - imageRect.centerX();
            else if (imageRect.centerX() > frameRect.right) dx = frameRect.right - imageRect.centerX();
            if (imageRect.centerY() < frameRect.top) dy = frameRect.top - imageRect.centerY();
            else if (imageRect.centerY() > frameRect.bottom) dy = frameRect.bottom - imageRect.centerY();
            imageRect.offset(dx, dy);
        }
    }

    public void selectCropOption(CropOption option) {
        if (option == null)
            return;
        cropOption = option;
        // The refit replaces the user's pan and zoom with the new option's centred fit.
        fitImage(option);
    }

    public void rotate(Rotation rotation) {
        if (rotation == null)
            return;
        boolean quarter = false;
        switch (rotation) {
            case RIGHT90:
                // The added angle is reversed while flip is on; either way it is a quarter turn.
                rotate += flip ? 270 : 90;
                quarter = true;
                break;
            case LEFT90:
                rotate += flip ? 90 : 270;
                quarter = true;
                break;
            case CHANGE_LEFT_RIGHT:
                flip = !flip;
                break;
            case CHANGE_TOP_BOOTOM:
                // A top-bottom mirror equals a left-right mirror plus a half turn, which keeps the
                // box shape, so no swap follows.
                flip = !flip;
                rotate += 180;
                break;
        }
        // Only additions happen, so the modulo keeps the angle small: 270 + 270 = 540 becomes 180.
        rotate %= 360;
        reloadBitmap();
        if (quarter) {
            // the photo's box turns about its centre
            float cx = imageRect.centerX(), cy = imageRect.centerY();
            // A 300 x 200 box centred on (100, 100) becomes 200 x 300 on the same centre and is
            // then clamped.
            float w = imageRect.height(), h = imageRect.width();
            imageRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        }
        clampImage();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event == null)
            return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    // The pinch follows pointers 0 and 1 only; further fingers are ignored.
                    lastSpan = span(event);
                    lastX = midX(event);
                    lastY = midY(event);
                    pinching = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float spanNow = span(event);
                    float mx = midX(event), my = midY(event);
                    if (lastSpan > 0 && spanNow > 0) {
                        // Zooms about the fingers' midpoint in page units. Spreading the fingers
                        // from 100 to 150 pixels apart gives factor 1.5, so every edge moves 1.5
                        // times as far from that point, which stays fixed under the fingers.
                        float factor = spanNow / lastSpan;
                        float px = toPageX(mx), py = toPageY(my);
                        imageRect.set(px + (imageRect.left - px) * factor, py + (imageRect.top - py) * factor,
                                px + (imageRect.right - px) * factor, py + (imageRect.bottom - py) * factor);
                    }
                    // The midpoint's movement pans as well. Pixels are divided by scale, so 40
                    // pixels at scale 4 move the box 10 page units.
                    imageRect.offset((mx - lastX) / scale, (my - lastY) / scale);
                    lastSpan = spanNow;
                    lastX = mx;
                    lastY = my;
                } else if (!pinching) {
                    imageRect.offset((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                clampImage();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // the remaining finger goes on dragging from where it is
                int up = event.getActionIndex();
                // Without this the next move would measure from the lifted finger, and the photo
                // would jump.
                int keep = up == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                pinching = false;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                clampImage();
                break;
        }
        return true;
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float midX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float midY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }

    private float toPageX(float x) {
        return x / scale - translateX;
    }

    private float toPageY(float y) {
        return y / scale - translateY;
    }

    public void runDraw(Canvas canvas) {
        if (canvas == null)
            return;
        // Cleared each time, so any part of the frame the photo leaves open shows as transparent.
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(translateX, translateY);
        // The whole filtered bitmap is stretched into the photo box, and the paint's alpha carries
        // the opacity.
        Bitmap shown = effected;
        if (shown != null && !shown.isRecycled())
            canvas.drawBitmap(shown, new Rect(0, 0, shown.getWidth(), shown.getHeight()), imageRect, imagePaint);
        // dim what lies outside the frame
        canvas.save();
        Path frame = new Path();
        frame.addRect(frameRect, Path.Direction.CW);
        // clipOutPath exists from API 26; older versions get the same cut-out through clipPath
        // with DIFFERENCE.
        if (Build.VERSION.SDK_INT >= 26)
            canvas.clipOutPath(frame);
        else
            canvas.clipPath(frame, Region.Op.DIFFERENCE);
        // The view's corners converted to page units, so the dim layer covers the whole view
        // except the frame.
        canvas.drawRect(toPageX(0), toPageY(0), toPageX(viewWidth), toPageY(viewHeight), dimPaint);
        canvas.restore();
        // Divided by scale so the border stays 3 view pixels wide.
        framePaint.setStrokeWidth(3 / scale);
        canvas.drawRect(frameRect, framePaint);
        canvas.restore();
    }

    /** Writes the photo's place, size, turn, filter values and opacity into the image tag. */
    public void save() {
        if (imageTag == null)
            return;
        imageTag.setX(String.valueOf(imageRect.left));
        imageTag.setY(String.valueOf(imageRect.top));
        imageTag.setWidth(String.valueOf(imageRect.width()));
        imageTag.setHeight(String.valueOf(imageRect.height()));
        imageTag.setRotate_flip(RotateUtils.getRotateFlip(flip, rotate));
        imageTag.setPsFilter(psFilter.clone());
        // Passed through trim, so trailing zero slots past the default length are dropped before
        // the tag gets the array.
        imageTag.setPresetsVariable(trim(presets, ImageTag2.DEFAULT_VALUE_PRESETS_VARIABLE.length));
        imageTag.setOpacity(opacity);
        // With group edit on, the page holding this frame gets matchGroupCoordAndRotate and
        // copyEffectValue with it. If no page holds it, only this tag changes.
        if (groupEdit) {
            PageTag page = findPageTag();
            if (page != null) {
                page.matchGroupCoordAndRotate(frameTag);
                page.copyEffectValue(frameTag);
            }
        }
    }

    /** The page (of the editor's current page) that holds this frame. */
    private PageTag findPageTag() {
        if (bookEditor == null)
            return null;
        PageModel page = bookEditor.getCurrentPage();
        if (page == null || page.getEditStructure() == null || page.getEditStructure().getBook() == null)
            return null;
        // Looks through every page tag of the current page's book and returns the first whose draw
        // tags contain this frame.
        ArrayList<PageTag> pageTags = page.getEditStructure().getBook().getPageTags();
        if (pageTags == null)
            return null;
        for (PageTag pageTag : pageTags) {
            ArrayList<DrawTag> tags = pageTag.getDrawTags();
            if (tags != null && tags.contains(frameTag))
                return pageTag;
        }
        return null;
    }

    /** Whether the photo has a colour effect or adjustments (not counting auto retouch). */
    protected boolean hasFilter() {
        for (int i = 0; i < presets.length; i++)
            if (i != PRESET_PS_FILTER && presets[i] != 0)
                return true;
        return false;
    }

    public int getPsFilter() {
        return psFilter.length > PRESET_PS_FILTER ? psFilter[PRESET_PS_FILTER] : 0;
    }

    public void setPsFilter(int filter) {
        // Grown to at least two slots first; the new value shows only after reloadBitmap.
        psFilter = grow(psFilter, PRESET_PS_FILTER);
        psFilter[PRESET_PS_FILTER] = filter;
    }

    public void setEffect(int effect) {
        // Like the other filter setters, this changes only the working array until reloadBitmap
        // runs.
        setPreset(PRESET_EFFECT, effect);
    }

    /** Seek bar progress, ADJUST_NEUTRAL leaving the photo as it is (stored from -100 to 100). */
    public void setBrightness(int progress) {
        // Progress 130 stores 30, and progress 100 stores 0.
        setPreset(PRESET_BRIGHTNESS, progress - ADJUST_NEUTRAL);
    }

    public void setContrast(int progress) {
        setPreset(PRESET_CONTRAST, progress - ADJUST_NEUTRAL);
    }

    public void setSaturation(int progress) {
        setPreset(PRESET_SATURATION, progress - ADJUST_NEUTRAL);
    }

    private void setPreset(int index, int value) {
        presets = grow(presets, index);
        presets[index] = value;
    }

    /** Drops trailing zeros past minLength, so unchanged presets equal the tag's defaults. */
    private static int[] trim(int[] values, int minLength) {
        // Keeps at least minLength slots: with minLength 5, [0, 0, 5, 0, 0, 0, 0] becomes [0, 0,
        // 5, 0, 0], and [3] becomes [3, 0, 0, 0, 0].
        int length = values.length;
        while (length > minLength && values[length - 1] == 0)
            length--;
        int[] trimmed = new int[Math.max(length, minLength)];
        System.arraycopy(values, 0, trimmed, 0, Math.min(values.length, trimmed.length));
        return trimmed;
    }

    private static int[] grow(int[] values, int index) {
        // Returns the same array when it already reaches index, else a longer copy padded with
        // zeros: length 2 and index 4 give length 5.
        if (values.length > index)
            return values;
        int[] grown = new int[index + 1];
        System.arraycopy(values, 0, grown, 0, values.length);
        return grown;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        // Opacity shows on the next draw through the paint alone; no bitmap is rebuilt.
        imagePaint.setAlpha(ImageTag2.opacityToAlpha(opacity));
    }

    public void setGroupEdit(boolean groupEdit) {
        this.groupEdit = groupEdit;
    }

    /** The photo's box in page units. */
    protected RectF getImageRect() {
        // The live box, not a copy: changing it moves the photo and changes what save writes.
        return imageRect;
    }

    /** The frame's box in page units. */
    protected RectF getFrameRect() {
        return frameRect;
    }
}
