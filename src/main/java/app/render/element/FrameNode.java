/*
 * Renders one frame element of a page. It reads position, size and angle from its tag, picks a
 * shape renderer from the tag's frame or first shape, and builds an image or text child renderer
 * from the tag's child. init drives this setup. runDraw rotates the canvas about the centre of
 * bounds, draws the shape's fill, clips to the shape and draws the child with the rotation undone,
 * then draws the stroke. setCoord, setChildCoord and setAngle apply edits, and saveCoord writes
 * bounds and angle back into the tag as strings.
 */
package app.render.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.stopbook.R;

import album.config.DrawTag;
import album.config.EllipseShape;
import album.config.ImageFrameTag;
import album.config.ImageTag;
import album.config.ImageTag2;
import album.config.CurveShape;
import album.config.FileTag;
import album.config.LineElement;
import album.config.PolylineShape;
import album.config.RectShape;
import album.config.Shape;
import album.config.TextElement;
import album.config.TextFrameTag;

import app.drawing.model.ElementNode;

import app.geometry.AngleBounds;

import java.lang.ref.WeakReference;
import java.util.List;

public class FrameNode extends FrameBase implements ElementRenderer, CoordProvider, BitmapItem {
    private Context context;
    private DrawTag drawElement;
    private SelectionManager frameRenderer;
    private ElementRenderer childRenderer;
    private FrameType frameType = FrameType.NONE;
    /**
     * Copy of the rect read by loadCoords; setCoord moves only bounds, so this keeps the loaded
     * position.
     */
    private RectF frameBounds = new RectF();
    private ElementNode tagObj;
    private Paint antiAliasPaint;
    private Paint highlightPaint = new Paint();
    /**
     * Weak, so this frame does not keep the page renderer reachable; getBookRenderer returns null
     * once it has been collected.
     */
    private WeakReference<PageRenderer> bookRendererRef;
    private boolean userCustom = false;// 用户自定义
    private RectF iconArea;// image frame上的加号的区域
    /**
     * Whether runDraw clips the child to the frame shape; only a text child changes it, taking the
     * text element's clip flag.
     */
    private boolean clipChild = true;

    /**
     * frameType stays NONE unless the tag is an image or text frame tag. init runs last because it
     * needs context, the page renderer reference and tagObj already set.
     */
    public FrameNode(Context context, PageRenderer bookRenderer, ElementNode tagObj) {
        this.context = context;
        this.bookRendererRef = new WeakReference<PageRenderer>(bookRenderer);
        bookRenderer.getBookSize();
        bounds = new AngleBounds();
        this.tagObj = tagObj;
        if (tagObj instanceof ImageFrameTag)
            this.frameType = FrameType.IMAGE_FRAME;
        else if (tagObj instanceof TextFrameTag)
            this.frameType = FrameType.TEXT_FRAME;
        this.userCustom = tagObj.isUserCustom();
        GlobalConfig configCache=(GlobalConfig) context.getApplicationContext();
        antiAliasPaint = new Paint();
        antiAliasPaint.setAntiAlias(true);
        highlightPaint = new Paint();
        highlightPaint.setColor(context.getResources().getColor(R.color.target_image_frame_color));
        init();

    }

    /**
     * Each of x, y, width and height is parsed on its own, and a missing or unparsable value stays
     * 0. For x "10", y null, width "abc" and height "20", both rects become (10, 0, 10, 20). The
     * cast requires tagObj to be a DrawTag.
     */
    private void loadCoords() {
        if (tagObj == null)
            return;
        DrawTag frameTag = (DrawTag) tagObj;
        String frameW = frameTag.getWidth();
        String frameH = frameTag.getHeight();
        String frameLft = frameTag.getX();
        String frameTpt = frameTag.getY();
        float width = 0;
        float height = 0;
        float left = 0;
        float top = 0;

        if (frameLft != null) {
            try {
                left = Float.parseFloat(frameLft);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        if (frameTpt != null)
            try {
                top = Float.parseFloat(frameTpt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        if (frameW != null) {

            try {
                width = Float.parseFloat(frameW);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        if (frameH != null) {
            try {
                height = Float.parseFloat(frameH);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        this.bounds.set(left, top, left + width, top + height);
        this.frameBounds.set(left, top, left + width, top + height);
    }

    public void cripFrame(Canvas canvas) {
        if (this.frameRenderer != null)
            frameRenderer.clipFrame(canvas);
    }

    /**
     * Frees the child and shape renderers that extend FrameBase, such as OvalFrame, before
     * dropping references. The node is not meant to be drawn or edited afterwards, since the base
     * class clears bounds.
     */
    @Override
    public void destroy() {

        if (childRenderer != null && childRenderer instanceof FrameBase
                )
            ((FrameBase) childRenderer).destroy();
        if (frameRenderer != null
                && frameRenderer instanceof FrameBase)
            ((FrameBase) frameRenderer).destroy();
        context = null;
        frameBounds = null;
        tagObj = null;
        childRenderer = null;
        drawElement = null;
        frameRenderer = null;
        antiAliasPaint = null;
        highlightPaint = null;
        iconArea = null;
        super.destroy();
    }

    /**
     * A text frame has a child only when its TextRenderer reports text, so an empty text frame
     * reads as childless; other frames count any child renderer.
     */
    @Override
    public boolean existChild() {
        if (this.frameType == FrameType.TEXT_FRAME) {
            if (childRenderer != null && childRenderer instanceof TextRenderer)
                return ((TextRenderer) childRenderer).existText();
            else
                return false;
        }
        return childRenderer != null;

    }

    public RectF getAddIconRect() {
        return iconArea;
    }

    @Override
    public float getAngle() {
        return angle;
    }

    public PageRenderer getBookRenderer() {

        if (this.bookRendererRef != null)
            return bookRendererRef.get();
        else
            return null;
    }

    public RectF getChildCoord() {
        RectF childCoord = null;
        if (childRenderer != null)
            childCoord = childRenderer.getCoord();
        return childCoord;
    }

    @Override
    public ElementRenderer getChildRenderer() {
        return childRenderer;
    }


    @Override
    public RectF getCoord() {
        return bounds;

    }

    @Override
    public DrawTag getDrawElement() {
        if (this.tagObj instanceof DrawTag)
            return (DrawTag) this.tagObj;
        else
            return null;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    @Override
    public RectF getIconArea() {
        return this.iconArea;
    }

    @Override
    public DrawTag getTagObj() {
        return (DrawTag) tagObj;
    }

    /**
     * Can rebuild the node: both renderers are cleared first. A bad angle string is logged and the
     * previous angle is kept. The frame shape is the tag's frame, or else the first entry of its
     * shape list.
     */
    @Override
    public void init() {
        drawElement = null;
        frameRenderer = null;
        if (this.tagObj != null) {
            String strDegree = tagObj.getAngle();
            if (strDegree != null)
                try {
                    this.angle = Float.parseFloat(strDegree);
                    Float.parseFloat(strDegree);
                    this.bounds.setAngle(angle);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            drawElement = tagObj.getFrame();
            if (drawElement == null) {
                List<Shape> frames = tagObj.getShapes();
                if (frames != null && frames.size() > 0) {
                    Shape shape = frames.get(0);
                    if (shape != null)
                        this.drawElement = shape;
                }
            }
        }

        // Coordinates must be loaded before the shape renderer is built, because a renderer such
        // as OvalFrame copies this node's coord in its constructor.
        loadCoords();
        setChildImageRender();
        SelectionManager renderer = null;
        PageRenderer bookRenderer = getBookRenderer();

        // The shape's class picks the renderer, checked in this order; an unmatched type returns
        // early and leaves frameRenderer null.
        if (drawElement != null) {
            if (drawElement instanceof RectShape)
                renderer = new PolyRenderer(context, bookRenderer,
                        (RectShape) drawElement, this);
            else if (drawElement instanceof EllipseShape)
                renderer = new OvalFrame(context, bookRenderer,
                        (EllipseShape) drawElement, this);
            else if (drawElement instanceof ImageTag)
                renderer = new ShapeGroupRenderer(context, bookRenderer, (ImageTag) drawElement, this);
            else if (drawElement instanceof LineElement)
                renderer = new SvgElement(context, bookRenderer, (LineElement) drawElement, this);
            else if (drawElement instanceof PolylineShape)
                renderer = new LineRenderer(context, bookRenderer, (PolylineShape) drawElement, this);
            else if (drawElement instanceof CurveShape)
                renderer = new CurveRenderer(context, bookRenderer, (CurveShape) drawElement, this);
            else if (drawElement instanceof FileTag)
                renderer = new MaskElement(context, bookRenderer, (FileTag) drawElement, this);
            else
                return;
            frameRenderer = renderer;
        }
    }

    /**
     * True only for an image frame whose image src equals "res:icon", ignoring case; a missing
     * image or src gives false.
     */
    public boolean isIcon() {
        if (this.tagObj != null && this.tagObj instanceof ImageFrameTag) {

            ImageTag2 image = ((ImageFrameTag) this.tagObj).getImage();
            if (image != null) {

                String resId = image.getSrc();
                if (resId != null)
                    return resId.equalsIgnoreCase("res:icon");

            }
        }
        return false;
    }

    public boolean isImageFrame() {

        return frameType == FrameType.IMAGE_FRAME;
    }

    public boolean isTextFrame() {
        return frameType == FrameType.TEXT_FRAME;
    }

    @Override
    public boolean isUserCustom() {
        return userCustom;
    }

    public void loadTextAttribute() {
        if (this.childRenderer != null
                && this.childRenderer instanceof TextRenderer) {
            ((TextRenderer) this.childRenderer).loadTextValue();
            ((TextRenderer) this.childRenderer).loadFontStyle();
        }
    }

    /**
     * Undoes rotate by turning the same angle back about the same centre; it does nothing when the
     * angle is 0 or bounds is null.
     */
    public void oppositeRotate(Canvas canvas) {
        if (canvas != null && angle != 0 && this.bounds != null) {
            float centreX = bounds.left + bounds.width() / 2;
            float centreY = bounds.top + bounds.height() / 2;
            canvas.rotate(-angle, centreX, centreY);
        }

    }

    /**
     * Turns the canvas about the centre of bounds. For bounds (0, 0, 100, 50) and angle 30, the
     * pivot is (50, 25).
     */
    public void rotate(Canvas canvas) {
        if (canvas != null && angle != 0 && this.bounds != null) {
            float centreX = bounds.left + bounds.width() / 2;
            float centreY = bounds.top + bounds.height() / 2;
            canvas.rotate(angle, centreX, centreY);
        }

    }

    /**
     * Three saves are matched by three restores, so the canvas is left as it came in.
     */
    @Override
    public void runDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.save();

        rotate(canvas);
        // Fill and the shape's own drawing go under the child; the stroke is drawn after the
        // child, on top.
        if (this.frameRenderer != null) {
            frameRenderer.drawFill(canvas);
            frameRenderer.runDraw(canvas);
        }
        if (childRenderer != null
                ) {
            canvas.save();

            // The clip is applied while the canvas is still rotated, so it follows the rotated
            // frame shape.
            if (clipChild) {
                cripFrame(canvas);
            }
            canvas.save();
            // With the rotation undone, the child draws in its own coordinates but stays inside
            // the rotated clip.
            oppositeRotate(canvas);
            // a mask frame draws the child image through its own mask
            if (this.frameRenderer instanceof MaskElement) {
                // Under a mask frame only an image child is drawn; any other child is skipped.
                if (this.childRenderer instanceof ImageElement) {
                    ImageElement imageElement = (ImageElement) this.childRenderer;
                    Bitmap src = imageElement.getSrc();
                    ((MaskElement) this.frameRenderer).runDraw(canvas, src, imageElement.getCoord());
                }
            } else
            {
                this.childRenderer.runDraw(canvas);
            }
            canvas.restore();
            canvas.restore();
        }
        if (this.frameRenderer != null)
            frameRenderer.drawStroke(canvas);
        canvas.restore();

    }

    /**
     * Writes bounds and angle into the tag as float strings, then lets the child save its own. For
     * example, bounds (10, 20, 110, 70) give x "10.0", y "20.0", width "100.0" and height "50.0".
     * Nothing is written when the tag is null.
     */
    @Override
    public void saveCoord() {
        DrawTag drawTag = getTagObj();
        if (drawTag != null) {

            drawTag.setX(String.valueOf(bounds.left));
            drawTag.setY(String.valueOf(bounds.top));
            drawTag.setWidth(String.valueOf(bounds.width()));
            drawTag.setHeight(String.valueOf(bounds.height()));
            drawTag.setAngle(String.valueOf(angle));
            if (this.childRenderer != null)
                childRenderer.saveCoord();
        }

    }

    public void setAddIconRect(RectF rect) {
        this.iconArea = rect;
    }

    /**
     * Passes the angle on to the child renderer as well; the shape renderer is not told of it.
     */
    @Override
    public void setAngle(float angle) {

        this.angle = angle;
        if (this.childRenderer != null)
            this.childRenderer.setAngle(angle);
    }

    /**
     * Positions only the child; the frame's own bounds are set through setCoord.
     */
    @Override
    public void setChildCoord(float left, float top, float width, float height) {

        if (this.childRenderer != null) {
            this.childRenderer.setCoord(left, top, width, height);

        }
    }

    /**
     * The child tag's class decides the child. An image tag gives an ImageElement, and a text
     * element gives a TextRenderer plus its clip flag. Anything else, null included, frees a
     * previous image child's bitmap and clears the child. With no tag or no live page renderer,
     * the current child is kept.
     */
    public void setChildImageRender() {

        PageRenderer bookRenderer = getBookRenderer();
        if (tagObj != null && bookRenderer != null) {
            DrawTag child = tagObj.getChildDrawTagObj();
            if (child instanceof ImageTag2) {
                if (child != null)
                    childRenderer = new ImageElement(context,
                            bookRenderer, (ImageTag2) child, this);

            } else if (child instanceof TextElement) {
                childRenderer = new TextRenderer(context, bookRenderer,
                        (TextElement) child, this);
                clipChild = ((TextElement) child).isClip();
            } else {
                //remove previous childRenderer
                if (childRenderer != null && childRenderer instanceof ImageElement) {

                    ((ImageElement) childRenderer).removeBitmap();
                }
                childRenderer = null;
            }
        }

    }

    /**
     * Moves bounds and the shape renderer together; the child and frameBounds are left as they
     * are.
     */
    @Override
    public void setCoord(float left, float top, float width, float height) {
        this.bounds.set(left, top, left + width, top + height);
        if (frameRenderer != null)
            this.frameRenderer.setCoord(left, top, width, height);

    }

    /**
     * set img element opacity
     *
     * @param opacity opacity of the image child
     */
    public void setImgOpacity(float opacity) {
        if (this.childRenderer != null && this.childRenderer instanceof ImageElement) {
            ((ImageElement) this.childRenderer).setOpacity(opacity);
        }
    }

    /**
     * NONE covers any tag that is neither an image frame tag nor a text frame tag.
     */
    public enum FrameType {NONE, TEXT_FRAME, IMAGE_FRAME}
}
