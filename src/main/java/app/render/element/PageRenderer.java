/*
 * Renders one photo-book page onto an Android Canvas and turns touches on it into selection, move,
 * rotate and zoom edits. init reads the first PageTag, derives the page, bleed, edit and text-edit
 * rectangles in pt, and builds one ElementRenderer per DrawTag. updateScale and setTransLate then
 * fit the bled book area into the view. runDraw applies that scale and offset, and toPageX and
 * toPageY invert them for touches. touchEventListener drags the selection through ObjectMover or
 * RotateZoomHandle, and on a tap calls selectElement, whose touchAction chooses the bottom edit
 * menu.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.EditorView;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.ilark.sbook2.activity.TextEditNavigator;
import com.zentalin.ilark.sbook2.activity.editor.BottomMenuControl;
import com.zentalin.stopbook.R;

import app.geometry.AngleBounds;
import app.book.core.gesture.ObjectMover;
import app.book.core.gesture.RotateZoomHandle;
import album.config.BleedSettings;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag;
import album.config.ImageTag2;
import album.config.LineElement;
import album.config.PageTag;
import album.config.PolylineShape;
import album.config.TextFrameTag;
import app.drawing.model.ElementNode;
import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.book.core.render.type.PageKind;
import app.storage.AppStorage;
import app.book.core.util.ActionTracker;
import app.book.core.util.DeviceUtil;
import app.book.core.util.DisplayUtils;
import app.book.core.util.TouchHandler;
import app.image.BitmapProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Holds the render state of one page. Most geometry is in pt page units with the page's top-left
 * at (0,0), so positive bleed reaches into negative coordinates. viewWidth, viewHeight and raw
 * touch positions are in view pixels.
 */
public class PageRenderer {

    /**
     * Font size of the empty-text-frame message in view pixels. updateScale divides it by
     * scaleFactor, so the message keeps this on-screen size at any zoom.
     */
    public static float TEXTFRAME_MSG_FONTSIZE = 30.0f;
    /**
     * 드로잉 대상들
     */
    protected HashMap<DrawTag, ElementRenderer> elementRenderers = new HashMap<>();
    /**
     * Two shadow strips, one on each side of the page's center line. init sizes them to 25 pt each
     * and gives them mirrored gradients.
     */
    private RectF foldLeftRect = new RectF(), foldRightRect = new RectF();
    private Paint foldLeftPaint, foldRightPaint;
    private Paint foldLinePaint = new Paint(Color.BLACK);
    /**
     * Only when this is true does a double tap count in touchAction, and only then does drawUI use
     * the icon-plus-message layout in empty text frames.
     */
    protected boolean textEditEnabled = false;
    /**
     * Gates both drawing the child select box in runDraw and updating its rect in selectElement.
     */
    boolean childSelectBoxShown = false;
    private RectF childSelectBoxRect;
    /**
     * Child renderer of the current selection, taken from getChildElement. Its coords are passed
     * along to the move, rotate and zoom helpers during a drag.
     */
    protected ElementRenderer selectedChildElement;
    public float drawTextFrameFontSize;
    /**
     * When true, touchEventListener returns without acting and runDraw skips the select box.
     */
    protected boolean touchDisabled = false;

    /**
     * Draw-order list taken straight from the PageTag. Index 0 is painted first, so later entries
     * paint on top of earlier ones.
     */
    private ArrayList<DrawTag> drawElements;
    Paint bluePaint, redPaint = new Paint(Color.RED);
    /**
     * width 찾기 용도로 사용
     */
    public Paint textFrameMsgPaint;
    /**
     * Read once from BookEditor. When on, hidden elements are not drawn, and hidden or no-select
     * frames get no border.
     */
    protected boolean objectControlEnabled;
    /**
     * text frame 에 보여질 text 메시지
     */
    public String textFrameMsg;
    /**
     * Current top-level selection; null means nothing is selected. Drags act only when this is set
     * and objectMoveEnabled is true.
     */
    protected ElementRenderer selectedElement;
    /**
     * 페이지 모양에 따른 병합용 마스크페인트
     */
    Paint pageMaskPaint = new Paint();
    /**
     * Holds the page rect without bleed. drawPageMask clips this shape out, so the mask shades
     * only the bleed border.
     */
    Path pageClipPath = new Path();

    /**
     * text frame 에 보여질 text 메시지 width
     */
    public float textFrameMsgWidth;

    /**
     * Debug aid: while touchPointShown is set, runDraw marks the last page-space drag position
     * with a red point.
     */
    Paint touchPointPaint = new Paint();
    boolean touchPointShown = false;

    /**
     * Collects tapped renderers, so touchAction can ask whether the latest tap completes a double
     * tap.
     */
    protected TouchHandler touchHandler;
    private Paint backgroundPaint;
    /**
     * 대상 이미지 프레임 테두리에 사용 될 페인트
     */
    private Paint selectedFramePaint;
    /**
     * 페이지 사이즈 스케일 조절
     */
    protected float scaleFactor;
    /**
     * Inset in pt from the page edge to the cutting line, fetched per page type in init. editArea
     * is derived from this value and the bleed margins.
     */
    protected float cuttingLinePt;
    /**
     * Extra inset in pt, applied on every side of editArea to get textEditArea.
     */
    protected float textClippingPt;
    /**
     * Offset in pt applied after scaling in runDraw and subtracted in toPageX and toPageY. Only
     * setTransLate assigns it.
     */
    protected float translateX, translateY;
    /**
     * DOUBLE fits the whole spread. LEFT and RIGHT fit half the book width and show one half; see
     * updateScale and setTransLate.
     */
    private PageDirection pageDirection = PageDirection.DOUBLE;
    protected boolean selectBoxEnabled = true;
    /**
     * Null means no box. drawSelectBox draws nothing while it is null, even with an element
     * selected, and setSelectBoxCoords creates it again.
     */
    protected RectF selectBoxRect;
    private Paint selectBoxPaint;
    /**
     * Decided once in the constructor from the page type and the template settings.
     */
    protected boolean foldShown = true;
    /**
     * Held weakly, so getContext returns null once the context has been collected.
     */
    protected WeakReference<Context> mContextReference;
    private PageTag pageTag;
    /**
     * Bleed margins in left, top, right, bottom order, as parsed from the PageTag. bleedMargins
     * starts as a copy, so changing it leaves rawBleedMargins as parsed.
     */
    private float[] rawBleedMargins = new float[4];
    private float[] bleedMargins = new float[4];
    /**
     * pt 단위에서의 page 사이즈
     */
    private RectF rawPageRect;
    /**
     * The page rect grown by the bleed margins on each side, so its left and top are negative when
     * bleed is positive. This is the area that gets fitted, clipped, filled with background and
     * masked.
     */
    protected RectF bookRect;
    /**
     * 인쇄된 리얼 페이지영역
     */
    protected RectF pageRect;
    /**
     * 내부 편집에 사용하는 영역
     * 컷팅라인에 따라 계산된 영역
     */
    protected RectF editArea;
    /**
     * 텍스트프레임에 사용하는 영역
     * text clipping path 기준으로 계산된 영역
     */
    protected RectF textEditArea;

    /**
     * 포토책 page 가 그려질 사이즈
     */
    private float viewWidth;
    /**
     * Size in view pixels that the book is fitted into. A zero width or height makes updateScale
     * and setTransLate return without changing anything.
     */
    private float viewHeight;
    private Paint iconPaint;
    /**
     * Icon bitmaps are taken from BookEditor in the constructor and shared with it. unInit drops
     * the two add icons.
     */
    private Bitmap resizeIcon;
    private Bitmap rotateIcon;
    private Bitmap addImageIcon;
    private Bitmap addTextIcon;
    /**
     * Source rectangle inside the add icons, passed to drawBitmap for both the image and the text
     * variant.
     */
    private Rect addIconRect;
    protected Paint childSelectBoxPaint;
    /**
     * Optional buffer handed in by the caller. unInit calls removeResource on it before dropping
     * it.
     */
    private ImageBuffer imgBuffer;

    private Paint strokePaint;
    private Paint auxPaint;
    private Rect rotateIconSize;
    private Rect resizeIconSize;

    /**
     * Handle rects in page pt, taken from the selected FrameBase. Both must be non-null for
     * drawSelectBox to draw the handle icons; clearControlUi nulls them.
     */
    protected RectF rotateHandleArea;
    protected RectF zoomHandleArea;

    /**
     * Weak link to the page's EditStructure. init and loadBackgroundColor read the book's first
     * PageTag through it.
     */
    private WeakReference<EditStructure> pageEditorRef;
    private PageKind pageType = PageKind.PAGE;

    /**
     * When set, drawFrameBorder outlines the frame that BookEditor reports as the target with the
     * selection paint.
     */
    private boolean targetImageFrameShown = false;

    /**
     * 역순으로 정렬된 draw element 목록 (터치 선택에 사용)
     */
    private ArrayList<DrawTag> reversedDrawElements;
    /**
     * Weak link to the app-wide BookEditor, taken from the application's GlobalConfig.
     */
    protected WeakReference<BookEditor> bookControlRef;
    /**
     * Scratch rect reused for every handle icon, so drawing allocates only on the first handle.
     */
    private RectF tmpHandleRect;
    /**
     * RGB triple read from the first PageTag; drawBackgroundColor uses indexes 0 to 2 as red,
     * green and blue.
     */
    private int[] backgroundColors;

    private WeakReference<EditorView> activityRef;
    private WeakReference<BookEditController> elementRef;
    /**
     * Set on ACTION_DOWN to whether the selection is a text frame. It picks textEditArea instead
     * of editArea as the drag bounds.
     */
    boolean selectedIsCustom = false;
    private Paint frameBorderPaint;
    /**
     * Stroke in view pixels for the target-frame paint; it is divided by scaleFactor when that
     * paint is built.
     */
    private float frameStrokeWidth = 6;
    /**
     * True only while the selected element reports isUserCustom through BitmapItem. It enables the
     * handles and the drag handling in touchEventListener.
     */
    protected boolean objectMoveEnabled = false;
    /**
     * The drag helpers are rebuilt by updateSelectHandles with the current scale and translate.
     * touchEventListener creates them lazily when they are missing.
     */
    ObjectMover objectMover = null;
    protected boolean frameBorderShown;
    RotateZoomHandle rotateZoomHandle = null;
    /**
     * Chosen on ACTION_DOWN and reset to NONE on ACTION_UP. It decides which helper receives the
     * events in between.
     */
    TouchMode touchMode = TouchMode.NONE;

    /**
     * Last page-space drag position, kept only for the touch-point marker.
     */
    float touchX = 0, touchY = 0;

    /**
     * Raw view coordinates of ACTION_DOWN. They are compared with ACTION_UP to tell a tap from a
     * drag.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * 자원 관리자
     */
    private AppStorage resourceManager;
    /**
     * Gradient ends for the fold shading. The start is fully transparent white; the end is a
     * semi-transparent black that the bleed mask also uses.
     */
    public static final int FOLD_START_COLOR = 0x00ffffff;
    public static final int FOLD_END_COLOR = 0x75000000;
    /**
     * Select box stroke in view pixels; updateScale divides it by scaleFactor.
     */
    public static final int SELECT_BOX_STROKE_WIDTH = 6;
    /**
     * ARGB color of the empty-text-frame message: black at about half alpha.
     */
    public static final int TEXT_FRAME_MSG_COLOR = 0x80000000;

    /**
     * Sets up weak references, paints and shared assets from BookEditor, decides whether the fold
     * is shown, then calls init to build the page geometry and renderers. context and editor are
     * dereferenced without null checks further down, so both are required. The application context
     * must be a GlobalConfig whose book control exists.
     */
    public PageRenderer(Context context, EditStructure editor, float targetWidth, float targetHeight, BookEditController bookEditCallback, View parent, PageDirection pageDirection, ImageBuffer imgBuffer) {

        this.pageDirection = pageDirection;

        if (parent != null) new WeakReference<>(parent);

        if (editor != null) {
            pageEditorRef = new WeakReference<>(editor);
        }
        if (context != null) {
            mContextReference = new WeakReference<>(context);

            if (context instanceof EditorView) {
                activityRef = new WeakReference<>((EditorView) context);
            }
        }

        context = getContext();
        viewWidth = targetWidth;
        viewHeight = targetHeight;

        if (context != null) {
            resourceManager = AppStorage.getInstance(context);

            DeviceUtil.getDeviceDPI(context);
        }

        iconPaint = new Paint();
        strokePaint = new Paint();
        iconPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        auxPaint = new Paint();
        auxPaint.setAntiAlias(true);

        // The mask paint uses the same dark color as the far end of the fold gradient.
        pageMaskPaint.setColor(FOLD_END_COLOR);

        foldLeftPaint = new Paint();
        foldLeftPaint.setAntiAlias(true);
        foldRightPaint = new Paint();
        foldRightPaint.setAntiAlias(true);

        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);

        if (parent != null && DisplayUtils.checkHardwareAccelerationOff()) {
            DisplayUtils.hardwareAccelerationOff(parent);
        }

        GlobalConfig config = (GlobalConfig) context.getApplicationContext();
        bookControlRef = new WeakReference<>(config.getBookControl());
        BookEditor bookControl = getBookControl();

        // Handle icon sizes and the object-control flag come from the shared BookEditor, so every
        // page renderer uses the same values.
        rotateIconSize = bookControl.getmRotateIconSize();
        resizeIconSize = bookControl.getmResizeIconSize();
        objectControlEnabled = bookControl.isEnableObejctControl();


        new ActionTracker();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        loadBackgroundColor();

        selectBoxPaint = new Paint();
        selectBoxPaint.setColor(context.getResources().getColor(R.color.sbook2_selectcolor));
        selectBoxPaint.setAntiAlias(true);
        selectBoxPaint.setStyle(Paint.Style.STROKE);

        selectBoxRect = new RectF();

        childSelectBoxPaint = new Paint();
        childSelectBoxPaint.setColor(Color.BLUE);
        childSelectBoxPaint.setAntiAlias(true);
        childSelectBoxPaint.setStyle(Paint.Style.STROKE);
        // Unlike the select box, this stroke is a fixed 50 canvas units and is not divided by
        // scaleFactor.
        childSelectBoxPaint.setStrokeWidth(50);


        childSelectBoxRect = new RectF();

        frameBorderPaint = new Paint();
        frameBorderPaint.setColor(context.getResources().getColor(R.color.sbook2_frameborder_color));
        frameBorderPaint.setAntiAlias(true);
        frameBorderPaint.setStyle(Paint.Style.STROKE);
        // The frame border width comes from a dimension resource and is also not divided by
        // scaleFactor.
        frameBorderPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.sbook2_frameborder_size));

        if (bookEditCallback != null) {
            elementRef = new WeakReference<>(bookEditCallback);
        }

        addIconRect = bookControl.getAddIconRect();
        resizeIcon = bookControl.getmResizeIcon();
        rotateIcon = bookControl.getmRotateIcon();
        addImageIcon = bookControl.getAddImageIcon();
        addTextIcon = bookControl.getAddTextIcon();

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);

        if (imgBuffer != null) this.imgBuffer = imgBuffer;
        touchHandler = new TouchHandler();

        // The message is measured later in updateScale, after its paint has been given the scaled
        // text size.
        this.textFrameMsg = bookControl.getTextFrameMsg();
        textFrameMsgPaint = new Paint();
        textFrameMsgPaint.setColor(TEXT_FRAME_MSG_COLOR);


        // Only the type of page index 0 decides the fold. Any type not listed hides it.
        this.pageType = BookEditor.toPageType(editor.getPageType(0));
        switch (this.pageType) {
            case COVER:
                this.foldShown = bookControl.isShowCoverFold();
                break;
            case PROLOG:
                this.foldShown = bookControl.isShowPrologFold();
                break;
            case EPLIOG:
                this.foldShown = bookControl.isShowEpliogFold();
                break;
            case PAGE:
                this.foldShown = bookControl.isShowPageFold();
                break;
            default:
                this.foldShown = false;
                break;
        }


        // A single-page template never shows the fold, whatever the per-type setting says.
        if (!foldShown || bookControl.isSinglePageTemplete()) foldShown = false;
        else foldShown = true;

        // init relies on the weak references, paints and textFrameMsg set above, because it calls
        // updateScale and initElementRenderer.
        init();

    }

    /**
     * Draws one tag through its renderer. When object control is on, hidden elements are skipped.
     * If isHidden throws, the element is drawn anyway. A tag without a renderer draws nothing.
     */
    private void drawElement(Canvas canvas, DrawTag element) {
        if (canvas == null || element == null) return;
        try {
            if (element.isHidden() && objectControlEnabled) return;
        } catch (Exception e) {
        }

        ElementRenderer obj = elementRenderers.get(element);
        if (obj != null) {
            obj.runDraw(canvas);
        }
    }

    /**
     * Only renderers that implement CoordProvider can have a child. Any other type, or a null
     * element, yields null.
     */
    public static ElementRenderer getChildElement(ElementRenderer element){
        if (element == null) return null;
        if (element == null || !(element instanceof CoordProvider)) return null;

        ElementRenderer childElement = ((CoordProvider) element).getChildRenderer();


        if ( (childElement != null)) return childElement;

        return null;
    }

    /**
     * 스케일링 된 터치 좌표와 책자 이동좌표를 계산해서 실제 content 좌표를 반환
     * @param targetLocation		터치 좌표
     * @param scaleFactor			스케일값
     * @param translateLocaction	이동좌표
     * @return
     */
    public static float getScaleCoord(float targetLocation, float scaleFactor, float translateLocaction ){
        // This is the inverse of runDraw's scale-then-translate: divide by the scale, then
        // subtract the offset. Example: touch 300 px at scale 0.5 with translate 40 gives 300 /
        // 0.5 - 40 = 560 pt.
        return targetLocation / scaleFactor - translateLocaction;
    }

    /**
     * Edges count as inside, and the box is grown by margin on all four sides. Example: with box
     * left 100 and margin 10, x = 90 still hits. box is dereferenced, so it must not be null.
     */
    public static boolean hitTest(float x, float y, RectF box, float margin){
        return box.left - margin <= x && box.right + margin >= x && box.top - margin <= y && box.bottom + margin >= y;
    }


    /**
     * Draws the add-text icon followed by the message, rotated by the frame angle about the frame
     * center. The pair is centered horizontally: width 300, message 160 and icon 40 give
     * left_space 150 - 100 = 50, so the icon spans 50 to 90 and the text starts at 90. The text
     * baseline sits half a font size below the vertical center.
     */
    private void drawAddTextIcon(Canvas canvas, RectF coord, float angle) {

        Context context = getContext();

        if (coord == null || canvas == null || context == null) return;

        // The icon size is a dimension resource in view pixels, converted to pt by dividing by
        // scaleFactor.
        float iconsize = context.getResources().getDimension(R.dimen.sbook2_add_icon_size) / scaleFactor;

        float textRectWidth = textFrameMsgWidth;
        float textRectSize = drawTextFrameFontSize;

        // 아이콘과 메시지를 합친 폭이 프레임 중앙에 오도록 배치
        float left_space = (int) coord.width() / 2 - (textRectWidth + iconsize)/2;
        float right_space = (int) coord.height() / 2 - iconsize/2;

        RectF iconRect = new RectF (coord.left + left_space, coord.top + right_space, coord.left + left_space + iconsize, coord.top + right_space + iconsize);
        float left_text_boundary = iconRect.right;
        float right_text_boundary = coord.height() /2 - textRectSize / 2 + coord.top;
        float right_text_boundary2 = right_text_boundary + textRectSize;


        canvas.save();
        canvas.rotate(angle, coord.width()/2f + coord.left , coord.height()/2f + coord.top);
        canvas.drawBitmap(addTextIcon, addIconRect, iconRect, iconPaint);
        canvas.drawText(textFrameMsg, left_text_boundary, right_text_boundary2, textFrameMsgPaint);


        canvas.restore();
    }

    /**
     * Returns four margins parsed as floats from the PageTag's real-bleed strings. A missing bleed
     * setting, a null entry or an unparseable string leaves that slot at 0. computeBookRect and
     * setTransLate read the slots as left, top, right, bottom.
     */
    private float[] parseBleedMargins(PageTag pageTag2) {
        float[] bleedMargin = new float[4];

        BleedSettings margins = pageTag2.getMagin();
        if (margins != null) {
            String[] bleed = margins.getRealBleed();
            if (bleed != null) {
                int length = bleed.length;
                for (int index = 0; index < length; index++) {
                    if (bleed[index] != null) {
                        try {
                            bleedMargin[index] = Float.parseFloat(bleed[index]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bleedMargin;
    }

    /**
     * Builds a rect at origin (0,0), sized by the real width and height strings. A null or
     * unparseable value becomes 0, and a null tag gives an empty rect.
     */
    private RectF parsePageSize(PageTag pageTag2) {
        // 페이지 너비는 RealWidth 와 RealHeight 값을 조합한다.
        RectF pageRect = new RectF();
        if (pageTag2 != null) {
            String pageWidth = pageTag2.getRealWidth();
            String pageHeight = pageTag2.getRealHeight();

            float rawPageWidth = 0f;
            if (pageWidth != null) {
                try {
                    rawPageWidth = Float.parseFloat(pageWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            float rawPageHeight = 0f;
            if (pageHeight != null) {
                try {
                    rawPageHeight = Float.parseFloat(pageHeight);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            pageRect.set(0f, 0f, rawPageWidth, rawPageHeight);
        }
        return pageRect;
    }

    /**
     * Returns a path only when the frame's child renderer is an ImageElement. Frames with other
     * children, or with no child, give null.
     */
    public static String getSrc(FrameNode frame) {
        ElementRenderer child = frame.getChildRenderer();
        if (child instanceof ImageElement) {
            return ((ImageElement) child).getSrcPath();
        }
        return null;
    }

    /**
     * Tests against the angle-aware extents that AngleBounds reports, inclusive on every edge and
     * with no margin.
     */
    public static boolean hitTest(float x, float y, AngleBounds bounds){
        return bounds.getleftForAngle() <= x && bounds.getRightForAngle() >= x && bounds.getTopForAngle() <= y && bounds.getBottomForAngle() >= y;
    }

    /**
     * Picks the largest scale at which book plus bleed fits both view dimensions, then rescales
     * the pt-based stroke and text sizes so they keep a fixed on-screen size. Example: a 620 x 420
     * bookRect with bleed 10 on each side measures 640 x 440, and a 1280 x 880 view gives ratios 2
     * and 2, so the scale is 2. With LEFT or RIGHT only half the width counts: 1280 / 320 = 4
     * against 2, still 2.
     */
    private void updateScale() {
        if (viewWidth == 0 || viewHeight == 0) return;

        // bleedMargin 은 절대값으로 계산한다
        float[] index6 = new float[4];
        // Absolute values are used, so a negative bleed still widens the fitted area.
        for (int i = 0; i < bleedMargins.length; i++) {
            index6[i] = Math.abs(bleedMargins[i]);
        }


        float newTargetWidth = bookRect.width() + index6[0] + index6[2];
        float newTargetHeight = bookRect.height() + index6[1] + index6[3];
        float ratioScaleWidth = viewWidth / newTargetWidth;
        if (pageDirection == PageDirection.LEFT || pageDirection == PageDirection.RIGHT)
            ratioScaleWidth = viewWidth / (newTargetWidth / 2);
        float ratioScaleHeight = viewHeight / newTargetHeight;

        scaleFactor = ratioScaleWidth;
        // The smaller ratio wins, so neither dimension overflows the view.
        if (ratioScaleWidth > ratioScaleHeight) {
            scaleFactor = ratioScaleHeight;
        }

        selectBoxPaint.setStrokeWidth(SELECT_BOX_STROKE_WIDTH /scaleFactor);

        drawTextFrameFontSize = TEXTFRAME_MSG_FONTSIZE / scaleFactor;
        textFrameMsgPaint.setTextSize(drawTextFrameFontSize);
        // Measured after setTextSize, so textFrameMsgWidth is in pt like frame coords and drawUI
        // can compare the two directly.
        this.textFrameMsgWidth = (float) Math.ceil(textFrameMsgPaint.measureText(String.valueOf(textFrameMsg)));
    }

    private EditorView getActivity() {
        if (activityRef != null) return activityRef.get();
        return null;
    }

    private ImageBuffer currentImgBuffer() {
        return imgBuffer;
    }

    /**
     * Renders the page without the add icons into a new ARGB_8888 bitmap the size of the view,
     * rounded to whole pixels.
     */
    public Bitmap buildPreview() {
        Bitmap previewImage = BitmapProvider.getBitmap(Math.round(viewWidth), Math.round(viewHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(previewImage);
        runDraw(canvas, false);
        return previewImage;
    }

    /**
     * Drops the handles and drag helpers. drawSelectBox then skips the handle icons, because the
     * handle areas are null.
     */
    public void clearControlUi() {
        rotateZoomHandle = null;
        objectMover = null;
        zoomHandleArea = null;
        rotateHandleArea = null;
    }

    /**
     * With the rect null, drawSelectBox draws nothing until setSelectBoxCoords creates a new one.
     */
    public void clearSelectBox() {
        selectBoxRect = null;
    }

    /**
     * 캔버스를 책 영역으로 클리핑한다
     *
     * @param canvas
     */
    protected void clipToBook(Canvas canvas) {
        // Clips everything drawn afterwards at this save level to bookRect, so elements reaching
        // past the bleed are cut off.
        if (canvas == null || bookRect == null) return;
        Path rectPath = new Path();
        rectPath.addRect(bookRect, Path.Direction.CCW);
        canvas.clipPath(rectPath, Region.Op.INTERSECT);
    }

    /**
     * backgroundColors 로 설정된 책 배경색상을 책 영역을 캔버스에 칠한다
     *
     * @param canvas
     */
    public void drawBackgroundColor(Canvas canvas) {
        // backgroundColors is an RGB triple. Without one, the book area keeps whatever was drawn
        // before.
        if (backgroundColors != null) {
            int r = backgroundColors[0];
            int g = backgroundColors[1];
            int b = backgroundColors[2];
            backgroundPaint.setColor(Color.rgb(r, g, b));
            canvas.drawRect(bookRect, backgroundPaint);
        }
    }

    public void drawChildSelectBox(Canvas canvas) {
        if (childSelectBoxRect != null) canvas.drawRect(childSelectBoxRect, childSelectBoxPaint);
    }

    /**
     * Draws the two gradient strips and a center line down the page; init sets up the strip rects
     * and shaders.
     */
    public void drawFold(Canvas canvas) {
        if (canvas == null) return;

        canvas.drawRect(foldLeftRect, foldLeftPaint);
        canvas.drawRect(foldRightRect, foldRightPaint);
        if (pageRect != null)
            canvas.drawLine(pageRect.centerX(), pageRect.top, pageRect.centerX(), pageRect.bottom, foldLinePaint);
    }


    /**
     * Outlines each frame renderer whose tag is an ElementNode, rotating the canvas about the
     * frame center for each one. Frames are skipped when object control is on and the frame is
     * hidden or no-select. With targetImageFrameShown set, the frame that BookEditor names as
     * target gets the selection paint, which is built on first need. drawElements must be loaded.
     */
    public void drawFrameBorder(Canvas canvas) {

        ListIterator<DrawTag> drawTags = drawElements.listIterator();
        while (drawTags.hasNext()) {
            DrawTag tag = drawTags.next();
            if (tag == null) continue;

            ElementRenderer obj = elementRenderers.get(tag);
            if (obj == null) continue;

            if (!(obj instanceof FrameNode)) continue;

            if (!(objectControlEnabled && noSelect(obj))) {
                FrameNode frameNode = ((FrameNode) obj);
                RectF bound = frameNode.getCoord();
                if (bound == null) continue;

                if (tag instanceof ElementNode) {
                    float angle = frameNode.getAngle();
                    float centerX = bound.left + bound.width()/2;
                    float centerY = bound.top + bound.height()/2;
                    Paint p2 = frameBorderPaint;
                    if (targetImageFrameShown) {
                        BookEditor control = getBookControl();
                        if (control != null) {
                            boolean isTarget = control.equalsTargetImageFrameId(tag.getElementId());
                            if (isTarget) {
                                if (selectedFramePaint == null) initSelectedFramePaint();
                                if (selectedFramePaint != null) p2 = selectedFramePaint;
                            }
                        }
                    }

                    canvas.save();
                    canvas.rotate(angle, centerX, centerY);
                    canvas.drawRect(bound, p2);
                    canvas.restore();
                }
            }
        }
    }

    public void drawSelectBox(Canvas canvas) {
        drawSelectBox(canvas, selectedElement);
    }


    /**
     * Draws the rotated selection rectangle around the element. While object move is on and both
     * handle areas exist, it also draws the rotate and zoom icons. The box is refreshed from the
     * element's coords on every call, so it follows moves and zooms. Nothing is drawn if
     * selectBoxRect was cleared or the select box is disabled.
     */
    public void drawSelectBox(Canvas canvas, ElementRenderer element){


        if (selectBoxRect == null  || element == null) return;
        if (selectBoxEnabled == false || element == null) return;

        if (element == null) return;

        float angle = element.getAngle();
        RectF bound = element.getCoord();
        if (bound != null) {
            setSelectBoxCoords(bound.left, bound.top, bound.width(), bound.height());
        }

        RectF box = selectBoxRect;
        if (canvas == null || box == null) return;

        float centerX = box.left + box.width() / 2;
        float centerY = box.top + box.height() / 2;

        canvas.save();
        // Rotation is about the box center and is undone before the handles, so the handle icons
        // below are drawn unrotated at the centers of their areas.
        canvas.rotate(angle, centerX, centerY);
        canvas.drawRect(selectBoxRect, selectBoxPaint);

        canvas.restore();
        Context context = getContext();



        if(objectMoveEnabled && zoomHandleArea != null && rotateHandleArea != null) {


            // Half the handle icon size in pt: a dimension resource in pixels, halved and divided
            // by scaleFactor, so each icon shows as a square of that dimension on screen.
            float size = context.getResources().getDimension(R.dimen.sbook2_object_control_size) / 2 / scaleFactor;

            // Index 0 is the rotate handle and index 1 the zoom handle. The parallel arrays pair
            // each handle with its icon, source size and paint.
            RectF[] handleTargetList = {rotateHandleArea, zoomHandleArea};

            Bitmap[] handleIconList = {rotateIcon, resizeIcon};
            Rect[] handleIconSizeList = {rotateIconSize, resizeIconSize};
            Paint[] paintList = {redPaint, bluePaint};

            // draw_index always equals i where it is used, since it starts at 0 and is reassigned
            // to i after each increment.
            for (int i = 0, draw_index=0; i < handleTargetList.length; i++,  draw_index=i) {
                RectF targetForCenter = handleTargetList[i];
                if (targetForCenter != null) {

                    float centerX1 = targetForCenter.centerX();
                    float centerY1 = targetForCenter.centerY();


                    float left = centerX1 - size;
                    float top = centerY1 - size;
                    float right = centerX1 + size;
                    float bottom = centerY1 + size;
                    RectF fill_area = null ;

                    if(tmpHandleRect == null) {
                        tmpHandleRect = fill_area = new RectF(left, top, right, bottom);
                    }
                    else {
                        tmpHandleRect.set(left, top, right, bottom);
                        fill_area = tmpHandleRect;
                    }

                    canvas.drawBitmap(handleIconList[draw_index], handleIconSizeList[draw_index], fill_area, paintList[draw_index]);
                }
            }

        }
    }

    /**
     * 비어있는 이미지/텍스트 프레임에 추가 아이콘을 그린다
     *
     * @param canvas
     * @param tag
     */
    public void drawUI(Canvas canvas, DrawTag tag) {
        // Only image and text frames are handled. For each of them the add-icon rect is stored on
        // the FrameNode, but the icon itself is drawn only when the frame is empty.
        if (canvas == null) return;
        if (drawElements == null) return;

        boolean isImageFrame = tag instanceof ImageFrameTag;
        if (!isImageFrame && !(tag instanceof TextFrameTag)) return;

        Bitmap icon = isImageFrame ? addImageIcon : addTextIcon;
        boolean isTextFrame = !isImageFrame;

        ElementRenderer obj = elementRenderers.get(tag);
        if (obj == null) return;

        FrameNode frameNode = (FrameNode) obj;
        RectF coord = frameNode.getCoord();
        if (coord == null) return;

        float iconSize = getContext().getResources().getDimension(R.dimen.sbook2_add_icon_size) / scaleFactor;
        // The width is truncated to an int before halving. Example: a 201.6 pt frame gives 100, so
        // with a 40 pt icon the icon starts 80 pt in from the frame's left edge.
        float halfWidth = (int) coord.width() / 2;
        float halfIcon = iconSize / 2;
        float topSpace = (int) coord.height() / 2 - halfIcon;
        float left = coord.left + (halfWidth - halfIcon);
        float top = coord.top + topSpace;
        RectF iconRect = new RectF();
        iconRect.set(left, top, left + iconSize, top + iconSize);
        // The rect is stored before the existChild check, so it stays current for filled frames as
        // well.
        frameNode.setAddIconRect(iconRect);

        if (frameNode.existChild()) return;

        // 텍스트 메시지까지 들어갈 공간이 있으면 아이콘과 메시지를 함께 그린다
        if (isTextFrame && BookEditor.Settings.combineEditMode
                && iconSize + textFrameMsgWidth <= coord.width() && textEditEnabled) {
            // The combined icon-and-message layout needs combine-edit mode, text editing enabled
            // and enough width for icon plus message. Otherwise only the centered icon is drawn.
            drawAddTextIcon(canvas, coord, obj.getAngle());
        } else {
            canvas.drawBitmap(icon, addIconRect, iconRect, iconPaint);
        }
    }

    /**
     * 페이지 모든 엘리멘트 그려주기
     *
     * @param canvas
     */
    protected void drawElements(Canvas canvas) {
        // Iterates over an array snapshot of the list, so changes to drawElements during drawing
        // do not disturb the loop. List order is paint order.
        if (canvas == null || drawElements == null) return;
        for (Object obj : drawElements.toArray()) {
            DrawTag drawTag = (DrawTag) obj;
            drawElement(canvas, drawTag);
        }
    }

    /**
     * Only BitmapItem renderers can be moved. Any other type fails the cast, and null fails on the
     * call; both return false.
     */
    public boolean enableObjectMove(ElementRenderer element){
        try {

            return ((BitmapItem) element).isUserCustom();
        } catch(Exception e){
            return  false;
        }
    }


    /**
     * Dashes are 5 on and 5 off with phase 2 / scaleFactor. The interval lengths themselves are
     * not divided by the scale.
     */
    public void enableSelectBoxDashPath(){
        if (selectBoxPaint != null) {
            PathEffect effect = new DashPathEffect(new float[]{5, 5}, 2 / scaleFactor);
            selectBoxPaint.setPathEffect(effect);
        }
    }

    /**
     * Returns the page's matching ImageTag2 tag, not a renderer. It searches top-most first, looks
     * inside image frames at their image, and stops at the first tag that equls the given one; it
     * returns null if none matches.
     */
    public ImageTag2 findImageRenderer(ImageTag2 drawElement) {
        if (drawElement == null) return null;
        ImageTag2 target = null;

        Iterator<DrawTag> iter = reversedDrawElements.iterator();
        while (iter.hasNext()) {
            DrawTag tag = iter.next();
            if (tag == null) continue;

            ImageTag2 searching = null;

            if (tag instanceof ImageTag2) {
                searching = (ImageTag2) tag;
            }
            else if (tag instanceof ImageFrameTag) {
                searching = ((ImageFrameTag) tag).getImage();
            }

            if (searching == null) continue;
            boolean equlsObjectTagTarget = false;
            equlsObjectTagTarget = drawElement.equls(searching);
            if (equlsObjectTagTarget) {
                target = searching;
                break;
            }
        }
        return target;
    }

    /**
     * Recomputes scale and offset only when the size or direction has actually changed. It then
     * rebuilds the selection handles, because they capture scaleFactor and translate.
     */
    public void fitRenderer(int newWidth, int newHeight, PageDirection pageDirection) {
        if (newWidth != viewWidth || viewHeight != newHeight || pageDirection != this.pageDirection) {
            this.pageDirection = pageDirection;
            viewWidth = newWidth;
            viewHeight = newHeight;
            updateScale();
            setTransLate();

            if (objectMoveEnabled) updateSelectHandles();
        }

    }

    /**
     * Recomputes scale and offset unconditionally. Unlike fitRenderer, it leaves the selection
     * handles as they are.
     */
    public void fitView() {
        updateScale();
        setTransLate();
    }

    /**
     * Shades the bleed border by clipping out pageClipPath and filling bookRect with the
     * semi-transparent mask paint. API 26 and later use clipOutPath; older versions use an XOR
     * clip, which gives the same area while the page lies inside bookRect.
     */
    protected void drawPageMask(Canvas canvas) {
        if (canvas == null || bookRect == null || pageMaskPaint == null) return;

        canvas.save();
        if (Build.VERSION.SDK_INT >= 26) {
            canvas.clipOutPath(pageClipPath);
        } else {
            canvas.clipPath(pageClipPath, Region.Op.XOR);
        }
        canvas.drawRect(bookRect, pageMaskPaint);
        canvas.restore();
    }

    public RectF getBookSize() {
        return bookRect;
    }

    /**
     * Hit-tests from the top-most element down and returns the first whose coords or icon area
     * contain the point, with edges excluded as in isSelect. Skin-type background images are never
     * hit-tested. One is returned only when nothing else matches, and with several, the one drawn
     * first wins because later visits overwrite result.
     */
    public ElementRenderer getElement(float x, float y) {

        ElementRenderer result = null;
        Iterator<DrawTag> iter=reversedDrawElements.iterator();
        while(iter.hasNext()){
            DrawTag tag = iter.next();
            if (tag == null) continue;

            ElementRenderer obj = elementRenderers.get(tag);
            if (obj == null) continue;

            if (tag instanceof ImageTag2 && ((ImageTag2)tag).isSkinTypeBackground()) {

                result = obj;
                continue;
            }

            // 터치 좌표에 위치하는 엘리먼트를 찾아냄
            RectF element = obj.getCoord();
            ArrayList<RectF> coordCandidates = new ArrayList<>();
            coordCandidates.add(element);
            RectF iconArea = null;
            if (obj instanceof CoordProvider) {
                iconArea = ((CoordProvider) obj).getIconArea();
                coordCandidates.add(iconArea);
            }
            coordCandidates.add(iconArea);

            for( RectF entity : coordCandidates){
                if (isSelect(x, y, entity)) return obj;
            }

        }
        return result;
    }

    /**
     * Null-safe map lookup; it returns null for tags that have no renderer.
     */
    public ElementRenderer getElement(DrawTag tag){

        if (tag != null) {
            return elementRenderers.get(tag);
        }

        return null;
    }

    /**
     * Passes the storage manager to the tag; unInit sets that manager to null.
     */
    public String getImageSrcPath(ImageTag2 imageTag) {
        return imageTag.getLocalPath(resourceManager);
    }

    public ImageBuffer getImgBuffer() {
        return currentImgBuffer();
    }

    public RectF getPageSize(){
        return pageRect;
    }

    public float getmScaleFactor() {
        return scaleFactor;
    }

    /**
     * Each navigation helper acts only when the context is the matching activity type; otherwise
     * it does nothing.
     */
    public void goImageRotateActivity() {
        Context context = getContext();
        if (context == null) return;
        if (context instanceof Sbook2EditActivity){
            Sbook2EditActivity act = (Sbook2EditActivity)context;
            act.goRotateCropActivity();
        }
    }

    public void goInputTextActivity() {
        Context context = getContext();
        if (context == null) return;
        if (context instanceof TextEditNavigator){
            TextEditNavigator editor = (TextEditNavigator)context;
            editor.goTextEditInputActivity();
        }
    }

    public void goObjectTransformActivity() {
        Context context = getContext();
        if (context == null) return;
        if (context instanceof Sbook2EditActivity){
            Sbook2EditActivity activity = (Sbook2EditActivity)context;
            activity.goObjectTranceformActivity(0);
        }
    }

    /**
     * 이미지/텍스트 프레임의 UI 표시
     * @param canvas
     */
    protected void drawUIElements(Canvas canvas) {

        // Reads the field once into a local, then hands each image or text frame tag to drawUI,
        // which repeats the type check.
        if (canvas == null) return;

        ArrayList<DrawTag> drawElements = this.drawElements;
        if (drawElements == null) return;

        for (DrawTag tag : drawElements) {

            if (tag instanceof ImageFrameTag || tag instanceof TextFrameTag) drawUI(canvas, tag);
        }
    }

    /**
     * element 또는 textframe objects 들을 미리 renderer 로 초기화 시켜둔다.
     *
     */
    public void init() {

        // Only page 0 is read. A missing book, page list or page makes init return before any
        // geometry is set. Renderers are created last, after the scale and translate have been
        // set.
        EditStructure editStructure = getPageEditor();
        if (editStructure == null) return;
        pageTag = null;
        try {
            pageTag = editStructure.getBook().getPageTags().get(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (pageTag == null) return;


        rawBleedMargins = parseBleedMargins(pageTag);
        // Layout uses this copy from here on, while rawBleedMargins keeps the parsed values.
        bleedMargins = Arrays.copyOf(rawBleedMargins, rawBleedMargins.length);
        rawPageRect = parsePageSize(pageTag);
        pageRect = new RectF(rawPageRect.left, rawPageRect.top, rawPageRect.right, rawPageRect.bottom);
        computeRawBookRect();
        bookRect = computeBookRect();

        if (editArea == null) editArea = new RectF();
        if (textEditArea == null) textEditArea = new RectF();

        Context context = getContext();
        BookEditor control = getBookControl();
        if (context != null && control != null) {
            // The cutting-line and text-clipping insets depend on the page tag's own type, not on
            // the constructor's pageType field.
            cuttingLinePt = control.getCuttingLinePT(BookEditor.toPageType(pageTag.getType()), context);
            textClippingPt = control.getTextClippingPT(BookEditor.toPageType(pageTag.getType()), context);
        }

        float[] cuttingLine = new float[4];
        float[] textClippingPath = new float[4];
        int index = 0;
        // On each side, the edit area is inset by how far the cutting line lies beyond the bleed.
        // With cuttingLinePt 15 and bleed 10 the inset is 5 pt; with bleed 20 it is 0.
        for (float margin : bleedMargins) {
            if (cuttingLinePt > margin) {
                cuttingLine[index] = cuttingLinePt - bleedMargins[index];
            } else {
                cuttingLine[index] = 0;
            }
            index++;
        }


        // The text clipping inset is the same on all four sides.
        for (int i = 0; i < 4; i ++){
            textClippingPath[i] = textClippingPt;
        }

        // 내부 편집에 사용하는 영역
        editArea.set(pageRect.left + cuttingLine[0], pageRect.top + cuttingLine[1],
                pageRect.right - cuttingLine[2], pageRect.bottom - cuttingLine[3]);

        // 텍스트 프레임에 사용하는 영역
        textEditArea.set(this.editArea.left + textClippingPath[0], this.editArea.top + textClippingPath[1],
                this.editArea.right - textClippingPath[2], this.editArea.bottom - textClippingPath[3]);

        // Both areas are written back into the EditStructure in pt.
        editStructure.setmEditAreaPt(editArea.left, editArea.top, editArea.right, editArea.bottom);
        editStructure.setmTextEditAreaPt(this.textEditArea.left, textEditArea.top, textEditArea.right, textEditArea.bottom);

        // The path is reset before reuse, so repeated init calls do not pile rectangles up in the
        // mask path.
        if (pageClipPath == null) pageClipPath = new Path();
        else pageClipPath.reset();
        pageClipPath.addRect(pageRect, Path.Direction.CCW);

        loadDrawElement();

        updateScale();
        setTransLate();

        // Fold strips are 25 pt wide on each side of the page center. The left gradient darkens
        // toward the center and the right one fades out away from it.
        foldLeftRect.set(pageRect.centerX() - 25, pageRect.top, pageRect.centerX(),
                pageRect.bottom);
        foldRightRect.set(pageRect.centerX(), pageRect.top, pageRect.centerX() + 25,
                pageRect.bottom);

        Shader foldeLeftGradiation = new LinearGradient(foldLeftRect.left, 0, foldLeftRect.right,
                0, FOLD_START_COLOR, FOLD_END_COLOR, Shader.TileMode.CLAMP);
        Shader foldRightGradiation = new LinearGradient(foldRightRect.left, 0, foldRightRect.right,
                0, FOLD_END_COLOR, FOLD_START_COLOR, Shader.TileMode.CLAMP);
        foldLeftPaint.setShader(foldeLeftGradiation);
        foldRightPaint.setShader(foldRightGradiation);

        initElementRenderer();
    }

    /**
     * Rebuilds the tag-to-renderer map from drawElements. The first matching instanceof branch
     * wins, and a tag of none of these types is stored with a null renderer, which drawElement,
     * drawFrameBorder and getElement skip. Afterwards the static BookEditor selection is mapped to
     * its new renderer. The method returns early once unInit has nulled the map.
     */
    public void initElementRenderer(){
        if(elementRenderers == null) return;
        elementRenderers.clear();
        Context context = getContext();
        ElementRenderer obj = null;
        if (drawElements != null) {
            for (Object obj2 : drawElements) {
                DrawTag tag = (DrawTag) obj2;
                obj = null;
                if (tag instanceof ImageTag2) {
                    obj = new ImageElement(context, this, (ImageTag2) tag, null);
                } else if (tag instanceof ElementNode) {
                    obj = new FrameNode(context, this, (ElementNode) tag);
                } else if (tag instanceof LineElement) {
                    obj = new SvgElement(context, this, (LineElement) tag, null);
                } else if (tag instanceof PolylineShape) {
                    obj = new LineRenderer(context, this, (PolylineShape) tag, null);
                } else if (tag instanceof ImageTag) {
                    obj = new ShapeGroupRenderer(context, this, (ImageTag) tag, null);
                }

                elementRenderers.put(tag, obj);
            }


            // The previous selection's DrawTag is used as the map key, so the lookup succeeds only
            // if an equal tag key is still present.
            if ( (BookEditor.currentSelectElement != null)) {
                DrawTag temp = BookEditor.currentSelectElement.getDrawElement();
                if (temp != null) {
                    selectedElement = getElement(temp);
                    ElementRenderer child = getChildElement(selectedElement);
                    selectedChildElement = child;
                }
            }
        }


    }

    public boolean isDetailEditMode(){
        Context context = getContext();
        if (context instanceof EditorView == false) return false;

        return ((EditorView)context).isDetailEditMode();
    }

    public boolean isMPOD20Mode() {
        Context context = getContext();
        if (context instanceof EditorView) {
            EditorView editor = (EditorView)context;
            return editor.isMPOD20Mode();
        }
        return false;
    }

    /**
     * Strict containment: a point exactly on an edge is outside, unlike hitTest. A null rect never
     * matches.
     */
    public boolean isSelect(float x, float y, RectF coordinate){

        if (coordinate == null )
            return false;

        if(  x > coordinate.left && x < coordinate.right &&
                y > coordinate.top && y < coordinate.bottom) return true;

        return false ;
    }



    public boolean isShowFrameBorder() {
        return frameBorderShown;
    }

    public boolean isShowTargetImageFrame(){
        return targetImageFrameShown;
    }

    public boolean isTouchDisable(){
        return touchDisabled;
    }

    protected BookEditor getBookControl() {
        if (bookControlRef != null) {
            return bookControlRef.get();
        }
        return null;
    }

    protected Context getContext() {
        if (mContextReference != null) {
            return mContextReference.get();
        }
        return null;
    }

    /**
     * view 에 표시된 책자를 전달받은 영역 좌표에 맞춰 중앙으로 보여질 이동 좌표를 계산한다.
     */
    public void setTransLate() {

        // Centers the book in the view, in pt. Example: a 1280 px view at scale 2 is 640 pt, and a
        // 620 pt wide bookRect gives 320 - 310 = 10. LEFT puts the book's center on the view's
        // right edge, so its left half fills the view; RIGHT puts the center on the left edge.
        // Adding the left and top bleed then brings bookRect's negative origin onto the screen.
        if (viewWidth == 0 || viewHeight == 0) return;

        translateX = (viewWidth / scaleFactor) / 2 - bookRect.width() / 2;
        translateY = (viewHeight / scaleFactor) / 2 - bookRect.height() / 2;

        if (pageDirection == PageDirection.LEFT) {
            translateX = (viewWidth / scaleFactor) - bookRect.width() / 2;
        } else if (pageDirection == PageDirection.RIGHT) {
            translateX = -(bookRect.width() / 2);
        }
        translateX += bleedMargins[0];
        translateY += bleedMargins[1];

    }

    /**
     * Setting the size alone does not refit; the scale and offset change only after fitView or
     * updateScale.
     */
    public void setViewHeight(float param) {
        viewHeight = param;
    }
    public void setViewWidth(float param) {
        viewWidth = param;
    }


    /**
     * Takes the color of page index 0. When any link in the chain is missing, the previous
     * backgroundColors value stays.
     */
    public void loadBackgroundColor() {

        EditStructure editor = getPageEditor();
        if ( (editor != null) && (editor.getBook() !=null) && (editor.getBook().getPageTags() != null) && ( editor.getBook().getPageTags().size() > 0)) {
            backgroundColors = editor.getBook().getPageTags().get(0).getColor();
        }
    }

    /**
     * render 가 가지고 있는 draw element 를 reload 한다.
     *
     * 새로운 drawElement 배열 형태를 만들어 넣게 된다.
     */
    public void loadDrawElement() {

        // Takes the list straight from pageTag, so init must already have set pageTag. The
        // reversed copy is refilled in place so that hit testing can go top-most first.
        drawElements =  pageTag.getDrawTags();

        // 역순으로 뒤집어 놓을 arraylist 가 없다면 만들어서 생성한다
        if (this.reversedDrawElements == null) {
            reversedDrawElements = new ArrayList<>();
        }
        // 역순으로 뒤집어 놓을 arraylist 에 있는 값을 비워놓는다 - 초기화
        else {
            this.reversedDrawElements.clear();
        }
        // 역순으로 만들어 놓을 reversedDrawElement 를 최신 값으로 업데이트한다.
        for (int i=drawElements.size()-1;i>=0; i--) {
            this.reversedDrawElements.add(drawElements.get(i));
        }


        Log.w("dev" , "loadDrawElement");
    }

    /**
     * Asks each text-frame renderer to reload its text attributes. HashMap key order is
     * unspecified, so frames are visited in no particular order.
     */
    public void loadTextAttribute() {
        if (elementRenderers.size() <= 0) return;

        // 모든 renderer 에 대해 검사하며 frame 을 찾기
        for ( DrawTag tag : elementRenderers.keySet()) {
            // 텍스트 태그를 찾아냄
            if ( tag instanceof TextFrameTag) {
                ElementRenderer render = elementRenderers.get(tag);
                if (render instanceof FrameNode) {
                    ((FrameNode) render).loadTextAttribute();
                }
            }
        }
    }

    /**
     * Any exception, such as a missing draw element, counts as selectable.
     */
    public boolean noSelect(ElementRenderer element) {
        try {
            if(element.getDrawElement().isNoSelect() || element.getDrawElement().isHidden()) return true;
        }
        catch ( Exception e){

        }
        return false;
    }

    /**
     * True when the point lies strictly inside the page rect, excluding the bleed.
     */
    public  boolean pageTouch(float x, float y){
        return  isSelect(x, y, pageRect);
    }


    /**
     * Treats down and up as the same spot when the straight-line distance is at most 20 view
     * pixels. Example: (100,100) to (112,116) is exactly 20 and still counts as a tap.
     */
    public boolean pressRleaseTouchEquls(float downX, float downY, float upX, float upY){
        float tolerance = (float) 20.0;
        float offset = (float) Math.sqrt((downX - upX) * (downX - upX) + (downY - upY) * (downY - upY));
        if (offset > tolerance) {
            return false;
        }
        return true;
    }


    /**
     * Order matters: the list must be reloaded before the renderers are rebuilt from it.
     */
    public void reloadDrawElement() {
        loadDrawElement();
        initElementRenderer();
    }

    /**
     * 캔버스 스케일 및 이동 적용
     * 책 영역만큼 클리핑 패쓰 설정
     * 책 배경색 칠하기
     * 페이지 객체들 그려주기
     * 페이지 바깥 영역 마스크 그려주기
     * 선택 박스 그려주기
     * 폴드가 활성화 되면 폴드 그려주기
     * @param canvas
     * @param drawUi
     */
    public void runDraw(Canvas canvas, boolean drawUi) {
        // The transforms stack as scale then translate, the inverse of toPageX and toPageY.
        // Background and elements are clipped to bookRect, and the mask is painted over them
        // before the overlays. The select box, fold, borders and icons are therefore not shaded,
        // though they are still clipped to the book.
        try {
            canvas.save(); // frame

            //scalingFactor 스케일링 적용
            float scale = scaleFactor;
            canvas.scale(scale, scale);

            canvas.save(); // paper
            canvas.translate(translateX, translateY);
            canvas.save(); // paper content

            clipToBook(canvas);

            drawBackgroundColor(canvas);
            drawElements(canvas);

            drawPageMask(canvas);

            // The select box is hidden while touch is disabled.
            if (!touchDisabled) drawSelectBox(canvas);

            if (childSelectBoxShown) drawChildSelectBox(canvas);

            if (foldShown) drawFold(canvas);

            if (this.frameBorderShown) drawFrameBorder(canvas);

            if (drawUi) {
                drawUIElements(canvas);
            }
            if (touchPointShown) {
                touchPointPaint.setColor(Color.RED);
                touchPointPaint.setStrokeWidth(30);
                canvas.drawPoint(touchX, touchY, touchPointPaint);
            }

            // These three restores match the three saves at the top.
            canvas.restore(); //paper content
            canvas.restore(); //paper
            canvas.restore(); // frame

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 선택된 엘리먼트의 회전/확대 핸들 영역과 조작 객체를 갱신한다.
     */
    protected void updateSelectHandles() {
        // The selected renderer must be a FrameBase. The handle areas are computed for the current
        // scaleFactor, and the new helpers capture scaleFactor and translate, so fitRenderer calls
        // this again after a refit.
        if(selectedElement == null) return;

        rotateHandleArea = ((FrameBase) selectedElement).rotateHandleArea(scaleFactor);
        zoomHandleArea = ((FrameBase) selectedElement).zoomHandleArea(scaleFactor);

        boolean isTextFrame = selectedElement.getDrawElement() instanceof TextFrameTag;

        rotateZoomHandle = new RotateZoomHandle(rotateHandleArea, zoomHandleArea,  selectedElement.getAngle());
        rotateZoomHandle.setMatchParent(isTextFrame);
        objectMover = new ObjectMover(zoomHandleArea, rotateHandleArea, scaleFactor, translateX, translateY);
    }

    /**
     * x and y are in page pt, as converted in touchEventListener.
     */
    public  void selectElement(float x, float y) {

        ElementRenderer selected = getElement(x, y);
        // Nothing was hit. selectElement(null) clears the select box and passes null to
        // touchAction, then the background menu is requested.
        if ( selected == null ) {
            pageTouch(x, y);
            BookEditController.setCurrentSelectElement(selected);
            selectElement(selected);
            showEditMenu(BottomMenuControl.BottomMenuMode.BACKGROUND);
        } else {
            selectElement(selected);
        }


    }

    /**
     * Makes element the selection. A no-select or hidden element is turned into a clear. A
     * selectable one gets the box placed on its coords, handles built when it is movable, and a
     * child box that follows its child. In every case the shared current selection is updated, and
     * touchAction decides the menu.
     */
    public void selectElement(ElementRenderer element) {

        ElementRenderer previous = selectedElement;
        selectedElement = element;

        if (element != null) {

            if (noSelect(element)) {
                selectedElement = null;
                clearControlUi();
                element = null;
            } else {
                RectF bound = element.getCoord();

                if (bound != null) {
                    setSelectBoxCoords(bound.left, bound.top, bound.width(), bound.height());
                    objectMoveEnabled = enableObjectMove(element);

                    // For a movable element, handles are rebuilt when there was no previous
                    // selection; otherwise the equals test against the previous tag decides.
                    boolean useZoomObject = objectMoveEnabled;
                    if (useZoomObject) {
                        if (previous != null && selectedElement != null) {
                            DrawTag previousTag = previous.getDrawElement();
                            useZoomObject = (previousTag == null) || (previousTag.equals(selectedElement) == false);
                        }

                        if (useZoomObject) updateSelectHandles();
                    } else {
                        clearControlUi();
                    }


                    selectedChildElement = getChildElement(selectedElement);
                    if (childSelectBoxShown) {
                        ElementRenderer targetElement = selectedChildElement;
                        if (targetElement != null) {
                            RectF bound2 = targetElement.getCoord();
                            if (bound2 != null) {
                                setChildSelectBoxCoords(bound2.left, bound2.top, bound2.width(), bound2.height());
                            }
                        }
                    }


                }

            }
        }
        // element is null both when nothing was passed and when a no-select element was rejected
        // above.
        if ( (element == null)) clearSelectBox();

        BookEditController.setCurrentSelectElement(element);
        this.touchAction(element);
    }


    public void setChildSelectBoxCoords(float locationX, float locationY, float width, float height) {
        if (childSelectBoxRect == null) childSelectBoxRect = new RectF();
        childSelectBoxRect.set(locationX, locationY, locationX + width, locationY + height);
    }

    public void setImgBuffer(ImageBuffer buff) {
        imgBuffer = buff;
    }


    public void setSelectBox(RectF rect) {
        selectBoxRect = rect;
    }

    public void setSelectBoxColor(int color) {
        if (selectBoxPaint != null) selectBoxPaint.setColor(color);
    }

    /**
     * Turns a position plus size into left, top, right and bottom.
     */
    public void setSelectBoxCoords(float locationX, float locationY, float width, float height) {
        if (selectBoxRect == null) selectBoxRect = new RectF();
        selectBoxRect.set(locationX, locationY, locationX + width, locationY + height);
    }

    public void setShowFrameBorder(boolean param){
        frameBorderShown = param;
    }

    public void setShowPageDirection(PageDirection pageDirection) {
        this.pageDirection = pageDirection;
    }

    public void setShowTargetImageFrame(boolean param) {
        this.targetImageFrameShown = param;
    }

    public void setTouchDisable(boolean param){
        touchDisabled = param;
    }

    /**
     * 터치에 대응한다.
     * @param selected
     */
    public void touchAction(ElementRenderer selected){

        // Every call is recorded, including null ones, so double-tap detection sees the whole tap
        // sequence. A double tap counts only when text editing is enabled.
        touchHandler.addTouchObject(selected);
        boolean doubleTab = touchHandler.isDoubleTab();
        doubleTab = doubleTab && textEditEnabled;

        boolean isTail = false;
        // A null selection goes straight to hiding the menu.
        if (selected != null) {
            BottomMenuControl.BottomMenuMode editMenu = null;
            if (selected instanceof ImageElement) {
                ImageElement item = ((ImageElement)selected);
                // Image elements get a menu only in detail-edit or MPOD20 mode. Backgrounds get
                // BACKGROUND, and icons get OC_ICON when they are user-custom or object control is
                // on. Other images get no menu here, so the menu is hidden below.
                if (isDetailEditMode() || isMPOD20Mode()) {
                    if (item.isBackground() || item.isSkinTypeBackground()) {
                        editMenu = BottomMenuControl.BottomMenuMode.BACKGROUND;

                        BookEditor.currentSelectElement =selected;
                        BookEditor.currentSelectDrawTag = selected.getDrawElement();
                    } else if (item.isIcon()) {
                        if (item.isUserCustom() || objectControlEnabled) {

                            editMenu = BottomMenuControl.BottomMenuMode.OC_ICON;
                            BookEditor.currentSelectElement =selected;
                            BookEditor.currentSelectDrawTag = selected.getDrawElement();
                            isTail = true;
                        }
                    }
                }
                if (editMenu != null) showEditMenu(editMenu);

            } else if (selected instanceof FrameNode) {
                FrameNode frameBase = ((FrameNode)selected);

                // isTail comes from the frame's user-custom flag, and setObjectControl later uses
                // it to switch object control mode.
                isTail = frameBase.isUserCustom();
                FrameNode.FrameType frameType = frameBase.getFrameType();


                BookEditor.currentSelectElement =selected;
                BookEditor.currentSelectDrawTag = selected.getDrawElement();

                // Image frames: a filled frame gets a menu only when it is user-custom or in
                // MPOD20 mode, and a double tap in MPOD20 opens rotate/crop. An empty frame always
                // requests an image; user-custom frames in detail or MPOD20 mode get OC_IMAGE and
                // turn object control on.
                if (frameType == FrameNode.FrameType.IMAGE_FRAME) {
                    if (frameBase.existChild()) {

                        if ( !(isTail || isMPOD20Mode()) ) {
                        } else {
                            editMenu = isTail? BottomMenuControl.BottomMenuMode.OC_IMAGE : BottomMenuControl.BottomMenuMode.IMAGE;
                            if(doubleTab && isMPOD20Mode()){
                                goImageRotateActivity();
                            }
                        }

                    } else if (!(( isDetailEditMode() || isMPOD20Mode()) && isTail)) {
                        editMenu = BottomMenuControl.BottomMenuMode.IMAGE;
                        notifyAddImage(frameBase);
                    } else {
                        editMenu = BottomMenuControl.BottomMenuMode.OC_IMAGE;
                        setObjectControl(true);
                        notifyAddImage(frameBase);
                    }
                } else if (frameType == FrameNode.FrameType.TEXT_FRAME) {
                    // Text frames: outside detail and MPOD20 mode, a filled frame only gets the
                    // TEXT menu, while inside those modes it opens editing on a double tap. An
                    // empty frame opens editing at once, except user-custom frames in those modes,
                    // which also wait for a double tap.
                    if (frameBase.existChild()) {
                        if (!isDetailEditMode() && !isMPOD20Mode()) {
                            editMenu = BottomMenuControl.BottomMenuMode.TEXT;
                        } else if ( (isTail)){
                            editMenu = BottomMenuControl.BottomMenuMode.OC_TEXT;
                            if(doubleTab) {
                                notifyTextEdit();
                            }
                        } else {
                            editMenu = BottomMenuControl.BottomMenuMode.TEXT;
                            if(doubleTab) {
                                notifyTextEdit();
                            }
                        }
                    } else  {
                        if ( (isDetailEditMode() || isMPOD20Mode())) {

                            if (isTail) {
                                editMenu = BottomMenuControl.BottomMenuMode.OC_TEXT;
                                if(doubleTab) {
                                    notifyTextEdit();
                                }
                            } else {
                                editMenu = BottomMenuControl.BottomMenuMode.TEXT;
                                notifyTextEdit();
                            }
                        } else {
                            notifyTextEdit();
                            editMenu = BottomMenuControl.BottomMenuMode.TEXT;
                        }
                    }
                }
            }

            // Runs for every non-null selection, so selecting a non-custom element turns object
            // control mode off.
            setObjectControl(isTail);

            if (editMenu != null) {
                showEditMenu(editMenu);
                return;
            }
        }

        // Reached when nothing is selected or when no menu was chosen.
        hideEditMenu();

    }

    protected void notifyAddImage(FrameNode frameBase) {

        BookEditController cb = getEditCallback();
        if (cb == null || frameBase == null) return;

        cb.addImageEvent(frameBase);

    }



    protected void notifyTextEdit() {
        Context context = getContext();
        if (context instanceof Sbook2EditActivity){
            ((Sbook2EditActivity)context).goInputTextEdit();
        }

    }


    /**
     * DOUBLE fits the full spread; LEFT and RIGHT show one half of it.
     */
    public enum PageDirection {
        LEFT, RIGHT, DOUBLE
    }

    /**
     * Says which drag helper receives the current gesture.
     */
    enum TouchMode {
        NONE,
        OBJECT_MOVE,
        ROTATE,
        ZOOM;
    }


    /**
     * 보유한 참조들을 해제하고 이미지 버퍼 자원을 반환한다.
     */
    public void unInit() {
        // Drops the references to the selection, icons, element lists and renderer map, and
        // releases the image buffer. After this, initElementRenderer returns early because the map
        // is null.
        resourceManager = null;
        if ((selectedElement != null)) selectedElement = null;
        if ((selectedChildElement != null)) selectedChildElement = null;
        if ((addImageIcon != null)) addImageIcon = null;
        if ((addTextIcon != null)) addTextIcon = null;
        if ((addIconRect != null)) addIconRect = null;

        if ((drawElements != null)) drawElements = null;
        if (reversedDrawElements != null) reversedDrawElements = null;
        if (elementRenderers != null) elementRenderers = null;
        if (imgBuffer != null) {
            imgBuffer.removeResource();
            imgBuffer = null;
        }
    }

    /**
     * Always returns true, consuming the event. Positions are converted to page pt first. While a
     * movable element is selected, ACTION_DOWN chooses a mode, and text frames are bounded by
     * textEditArea while others use editArea. The chosen helper then gets this event and every
     * later one, and its resulting rect is written back to the element and saved.
     */
    public boolean touchEventListener(MotionEvent event) {
        if (touchDisabled) return true;

        /**
         * get touch location from MotionEvent.
         * select appropriate item from the touch location.
         */
        int action = event.getAction();

        float touchX = event.getX(), touchY = event.getY();
        touchX = toPageX(touchX);
        touchY = toPageY(touchY);
        ElementRenderer selected = selectedElement;
        if (objectMoveEnabled && selected != null){
            DrawTag tag = selected.getDrawElement();
            RectF childCoord = null;

            ElementRenderer child = selectedChildElement;
            if (child != null) childCoord = child.getCoord();

            RectF dragArea =null;
            this.touchX = touchX;
            this.touchY = touchY;
            switch (action & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:{

                    selectedIsCustom = selected.getDrawElement() instanceof TextFrameTag;
                    dragArea = selectedIsCustom? textEditArea : editArea;

                    // 30 view pixels of slop around each handle, converted to pt; at scale 2 this
                    // is 15 pt.
                    float boundarySizeInLimit = 30f / scaleFactor;
                    // Zoom is tested before rotate, so the zoom handle wins where the two handle
                    // areas overlap.
                    if (hitTest(touchX, touchY, zoomHandleArea, boundarySizeInLimit)) {
                        rotateZoomHandle = rotateZoomHandle != null? rotateZoomHandle : new RotateZoomHandle(rotateHandleArea, zoomHandleArea,  selectedElement.getAngle());
                        rotateZoomHandle.setmBtnRotate(rotateHandleArea);
                        rotateZoomHandle.setmBtnZoom(zoomHandleArea);
                        touchMode = TouchMode.ZOOM;
                        rotateZoomHandle.setMode(RotateZoomHandle.HandleMode.ZOOM);
                        rotateZoomHandle.setMatchParent(tag instanceof TextFrameTag);
                        rotateZoomHandle.setRatioZoom(tag.isIcon());

                    } else if (hitTest(touchX, touchY, rotateHandleArea, boundarySizeInLimit)){
                        touchMode = TouchMode.ROTATE;
                        rotateZoomHandle = rotateZoomHandle != null? rotateZoomHandle : new RotateZoomHandle(rotateHandleArea, zoomHandleArea,  selectedElement.getAngle());
                        rotateZoomHandle.setmBtnRotate(rotateHandleArea);
                        rotateZoomHandle.setmBtnZoom(zoomHandleArea);
                        rotateZoomHandle.setMode(RotateZoomHandle.HandleMode.ROTATE);
                        rotateZoomHandle.setMatchParent(tag instanceof TextFrameTag);
                    } else {

                        // This overload's last argument is a margin. No extra margin is added
                        // around the element's unrotated coords.
                        boolean hitTest = hitTest(touchX, touchY, selected.getCoord(), 0f);
                        if (hitTest) {
                            touchMode = TouchMode.OBJECT_MOVE;
                            if (objectMover == null) {
                                objectMover = new ObjectMover(zoomHandleArea, rotateHandleArea, scaleFactor, translateX, translateY);
                            }
                            objectMover.setEditArea(dragArea);
                        } else {
                            touchMode = TouchMode.NONE;

                        }

                    }

                    if (rotateZoomHandle != null) rotateZoomHandle.setEditArea(dragArea);

                    if (touchMode != TouchMode.NONE) {
                        EditorView activity = getActivity();
                        if (activity != null) {
                            // The opacity bar is hidden while a drag is in progress and shown
                            // again on ACTION_UP.
                            activity.setVisibilityOpacityBar(View.GONE);
                        }
                    }
                } break;
                case MotionEvent.ACTION_UP: {

                    if (touchMode != TouchMode.NONE){
                        EditorView activity = getActivity();
                        if (activity != null) {
                            activity.setVisibilityOpacityBar(View.VISIBLE);
                        }
                    }

                } break;
            }
            // This dispatch also runs for ACTION_UP, so the helper sees the release before
            // touchMode is reset below.
            if (touchMode == TouchMode.ROTATE){
                rotateZoomHandle.onTouch(event, selected.getCoord(), childCoord, scaleFactor, translateX, translateY);
                selected.setAngle(rotateZoomHandle.getAngle());
                RectF coords;
                if ((coords= rotateZoomHandle.getObject() ) != null){
                    selected.setCoord(coords.left, coords.top, coords.width(), coords.height());
                    selected.saveCoord();
                }
            } else if (touchMode == TouchMode.OBJECT_MOVE){
                RectF coord = selected.getCoord();
                if (coord != null) {

                    objectMover.onTouch(coord, childCoord, event);
                    RectF resultCoord = objectMover.getObject();
                    if (resultCoord != null) {
                        selected.setCoord(resultCoord.left, resultCoord.top, resultCoord.width(), resultCoord.height());
                        selected.saveCoord();
                    }
                }
            } else if (touchMode == TouchMode.ZOOM){
                RectF coord = selected.getCoord();


                if (coord != null) {

                    rotateZoomHandle.onTouch(event, selected.getCoord(), childCoord, scaleFactor, translateX, translateY);
                    RectF resultCoord = rotateZoomHandle.getObject();
                    if (resultCoord != null) {
                        selected.setCoord(resultCoord.left, resultCoord.top, resultCoord.width(), resultCoord.height());
                        selected.saveCoord();
                    }
                }
            }


        }


        // Tap detection uses raw view coordinates, while selection uses the converted page
        // coordinates.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:{
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:{
                touchMode = TouchMode.NONE;
                boolean isTouchUpPoisition = (pressRleaseTouchEquls(touchDownX, touchDownY, event.getX(), event.getY()));
                if (isTouchUpPoisition) {
                    // A tap that stayed within 20 pixels selects whatever lies under it. A longer
                    // move, such as a drag, leaves the selection as it is.
                    selectElement(touchX, touchY);
                }	touchDownX = touchDownY = 0;
                break;
            }
        }

        return true;
    }

    /**
     * The edit callback is held weakly; these calls do nothing once it has been collected.
     */
    protected  void setObjectControl(boolean control) {
        BookEditController cb = getEditCallback();
        if (cb != null) cb.setObjectControlMode(control);
    }

    protected void showEditMenu(BottomMenuControl.BottomMenuMode mode) {
        BookEditController cb = getEditCallback();
        if (cb != null) cb.showBottomEditMenu(mode);
    }

    protected void hideEditMenu() {
        BookEditController cb = getEditCallback();
        if (cb != null) cb.unshowBottomEditMenu();
    }

    private BookEditController getEditCallback() {
        if (elementRef != null) {
            return elementRef.get();
        }
        return null;
    }

    /**
     * Converts view pixels to page pt with the current scale and offset.
     */
    private float toPageX(float x) {
        return getScaleCoord(x, scaleFactor, translateX);
    }

    private float toPageY(float y) {
        return getScaleCoord(y, scaleFactor, translateY);
    }

    private EditStructure getPageEditor() {
        if (pageEditorRef != null) {
            return pageEditorRef.get();
        }
        return null;
    }

    /**
     * The stroke width is fixed from the scale at the moment of creation. The paint is built once
     * and then reused.
     */
    private void initSelectedFramePaint() {
        Context context = getContext();
        if (context != null ) {
            selectedFramePaint = new Paint();
            selectedFramePaint.setColor(context.getResources().getColor( R.color.sbook2_selectcolor));
            selectedFramePaint.setAntiAlias(true);
            selectedFramePaint.setStyle(Paint.Style.STROKE);
            selectedFramePaint.setStrokeWidth(frameStrokeWidth/scaleFactor);
        }
    }

    /**
     * Applies the same bleed expansion as computeBookRect, but from the raw parsed values.
     * Example: margins of 10 around a 600 x 400 page give (-10, -10, 610, 410).
     */
    private RectF computeRawBookRect() {
        // 결과를 전달할 영역 객체
        RectF bookRawRect = new RectF();


        float leftMargin = rawBleedMargins[0];
        float topMargin = rawBleedMargins[1];
        float rightMargin = rawBleedMargins[2];
        float bottomMargin = rawBleedMargins[3];

        float rawPageWidth =  rawPageRect.width();
        float rawPageHeight = rawPageRect.height();

        bookRawRect.left = leftMargin * -1;
        bookRawRect.top = topMargin * -1;
        bookRawRect.right = rawPageWidth + rightMargin;
        bookRawRect.bottom = rawPageHeight + bottomMargin;

        return bookRawRect;
    }


    /**
     * bookRect 를 구한다.
     * @return
     */
    private RectF computeBookRect() {
        // Grows the page size by the layout bleed margins around an origin at the page's top-left,
        // ignoring any offset of pageRect. Example: bleed 10 on a 600 x 400 page gives (-10, -10,
        // 610, 410), which is 620 x 420.
        RectF raw = new RectF();

        float left = bleedMargins[0];
        float top = bleedMargins[1];
        float right = bleedMargins[2];
        float bottom = bleedMargins[3];

        float pageWidth =  pageRect.width();
        float pageHeight = pageRect.height();

        raw.left = left * -1;
        raw.top = top * -1;
        raw.right = pageWidth + right;
        raw.bottom = pageHeight + bottom;

        return raw;
    }

}
