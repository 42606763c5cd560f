/*
 * Extends the page renderer with work on one selected element. After each init the selection is
 * pointed at the renderer that now draws the selected tag. backupSelectElementCoord and
 * restoreSelectElementCoord carry the element's rectangle, angle and child rectangle over a
 * rebuild of the renderers, and must be called in that order around it. centerFitFrame places a
 * frame's photo, the save methods write rectangles back to the tags, and runDraw adds the child
 * box and corner squares on top of the normal page.
 */
package app.book.core.render.page.element;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ImageTag2;

import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.image.util.NumberUtils;
import app.render.element.CoordProvider;
import app.render.element.ElementRenderer;
import app.render.element.FrameNode;
import app.render.element.ImageElement;
import app.render.element.PageRenderer;

/**
 * The page renderer of the object transform screen: it works on the element selected in the
 * editor (BookEditor.currentSelectElement), keeps that selection across reloads of the page, fits
 * a newly placed photo into its frame, and can show the selected element's child box and the
 * corner points of the selection.
 */
public class EditPageRenderer extends PageRenderer {
    /**
     * These initialisers run after the super constructor, which already calls init(), so anything
     * init() wrote into them would be reset. The init path here sets none of them.
     */
    private boolean drawCropPoint = false;
    private boolean showTargetObjectDrawUI = false;
    private Paint cropPointPaint;

    // selection kept across a reload of the draw elements
    private DrawTag backupTag;
    /**
     * Copies, so later changes to the renderer's own rectangles do not alter what gets restored.
     */
    private RectF backupCoord;
    private RectF backupChildCoord;
    private float backupAngle;

    public EditPageRenderer(Activity context, EditStructure editor, int targetWidth, int targetHeight,
                            BookEditController bookEditCallback, View parent, PageDirection pageDirection,
                            ImageBuffer imgBuffer) {
        // PageRenderer's constructor runs init(), which restores the selection.
        super(context, editor, targetWidth, targetHeight, bookEditCallback, parent, pageDirection, imgBuffer);
    }

    @Override
    public void init() {
        super.init();
        rerloadCurrentElementRenderer();
    }

    /**
     * After the renderers were rebuilt, points the selection at the new renderer of the selected
     * tag (the editor's selection, BookEditor.currentSelectElement, when nothing is selected here
     * yet), and rebuilds its box and handles.
     */
    public void rerloadCurrentElementRenderer() {
        // There is nothing to look up until the renderers have been built.
        if (elementRenderers == null)
            return;
        // The tag is chosen in this order: this renderer's selection, then the editor's selected
        // element, then the editor's selected draw tag.
        DrawTag tag = null;
        if (selectedElement != null)
            tag = selectedElement.getDrawElement();
        if (tag == null && BookEditor.currentSelectElement != null)
            tag = BookEditor.currentSelectElement.getDrawElement();
        if (tag == null)
            tag = BookEditor.currentSelectDrawTag;
        ElementRenderer element = tag != null ? getElement(tag) : null;
        // The old renderer is replaced even when the tag now has none, which clears the selection
        // along with its box and handles.
        selectedElement = element;
        selectedChildElement = getChildElement(element);
        if (element == null) {
            clearControlUi();
            return;
        }
        RectF bound = element.getCoord();
        if (bound != null)
            setSelectBoxCoords(bound.left, bound.top, bound.width(), bound.height());
        // Handles are shown only when enableObjectMove allows this element to move.
        objectMoveEnabled = enableObjectMove(element);
        if (objectMoveEnabled)
            updateSelectHandles();
        else
            clearControlUi();
    }

    /** Refreshes the selected element's child and its box from the current renderers. */
    public void loadChildRectCoord() {
        selectedChildElement = getChildElement(selectedElement);
        if (selectedChildElement != null) {
            // init is called on the child before its rectangle is read, so the box is built from
            // the refreshed coords.
            selectedChildElement.init();
            RectF child = selectedChildElement.getCoord();
            if (child != null)
                setChildSelectBoxCoords(child.left, child.top, child.width(), child.height());
        }
    }

    /** Remembers the selected element's rectangle, angle and child rectangle. */
    public void backupSelectElementCoord() {
        // Cleared first so that, with nothing selected, a later restore does nothing instead of
        // reapplying an older backup.
        backupTag = null;
        if (selectedElement == null)
            return;
        backupTag = selectedElement.getDrawElement();
        RectF coord = selectedElement.getCoord();
        backupCoord = coord != null ? new RectF(coord) : null;
        backupAngle = selectedElement.getAngle();
        ElementRenderer child = getChildElement(selectedElement);
        RectF childCoord = child != null ? child.getCoord() : null;
        backupChildCoord = childCoord != null ? new RectF(childCoord) : null;
    }

    /** Puts the remembered coords on the renderer that now draws the same tag. */
    public void restoreSelectElementCoord() {
        if (backupTag == null)
            return;
        // Looked up by tag because the renderer object may have been rebuilt; if no renderer draws
        // the tag now, the backup is dropped without being applied.
        ElementRenderer element = getElement(backupTag);
        if (element != null) {
            if (backupCoord != null)
                element.setCoord(backupCoord.left, backupCoord.top, backupCoord.width(), backupCoord.height());
            element.setAngle(backupAngle);
            // Only CoordProvider renderers accept a child rectangle; others keep their own child.
            if (backupChildCoord != null && element instanceof CoordProvider)
                ((CoordProvider) element).setChildCoord(backupChildCoord.left, backupChildCoord.top,
                        backupChildCoord.width(), backupChildCoord.height());
            selectedElement = element;
            selectedChildElement = getChildElement(element);
            if (objectMoveEnabled)
                updateSelectHandles();
        }
        // Cleared so each backup is restored at most once.
        backupTag = null;
    }

    /**
     * Fits the photo of the selected frame to cover the frame, centred: the photo keeps its
     * proportions and its shorter side fills the frame.
     */
    public void centerFitFrame() {
        if (!(selectedElement instanceof FrameNode))
            return;
        FrameNode frame = (FrameNode) selectedElement;
        ElementRenderer child = frame.getChildRenderer();
        RectF coord = frame.getCoord();
        if (!(child instanceof ImageElement) || coord == null || coord.width() <= 0 || coord.height() <= 0)
            return;
        ImageElement image = (ImageElement) child;
        float imgW = 0, imgH = 0;
        Bitmap src = image.getSrc();
        if (src != null && !src.isRecycled()) {
            imgW = src.getWidth();
            imgH = src.getHeight();
        } else {
            ImageTag2 tag = image.getImageTagObj();
            // Without a loaded bitmap, the size is read from the tag's stored source width and
            // height.
            if (tag != null) {
                imgW = NumberUtils.stringToFloat(tag.getSrc_width());
                imgH = NumberUtils.stringToFloat(tag.getSrc_height());
            }
        }
        // With no positive size, the photo simply takes the frame's rectangle.
        if (imgW <= 0 || imgH <= 0) {
            frame.setChildCoord(coord.left, coord.top, coord.width(), coord.height());
            return;
        }
        // The larger ratio makes the photo cover the frame. A 300 by 200 frame and a 4000 by 3000
        // photo give max(0.075, 0.067) = 0.075, i.e. a 300 by 225 photo starting 12.5 units above
        // the frame's top and overflowing equally at top and bottom.
        float scale = Math.max(coord.width() / imgW, coord.height() / imgH);
        float w = imgW * scale;
        float h = imgH * scale;
        frame.setChildCoord(coord.centerX() - w / 2, coord.centerY() - h / 2, w, h);
        selectedChildElement = child;
    }

    /** Writes the selected element's coords (and its child's) into its tag. */
    public void saveCoord() {
        if (selectedElement != null)
            selectedElement.saveCoord();
    }

    /** Writes only the selected element's child coords into the child's tag. */
    public void saveCoordinateChild() {
        ElementRenderer child = getChildElement(selectedElement);
        if (child != null)
            child.saveCoord();
    }

    public void setDrawCropPoint(boolean drawCropPoint) {
        this.drawCropPoint = drawCropPoint;
    }

    public void setShowTargetObjectDrawUI(boolean show) {
        this.showTargetObjectDrawUI = show;
    }

    @Override
    public void runDraw(Canvas canvas, boolean drawUi) {
        super.runDraw(canvas, drawUi);
        // The normal page is always drawn first; the extras need a canvas, a selection and at
        // least one of the two flags.
        if (canvas == null || (!showTargetObjectDrawUI && !drawCropPoint) || selectedElement == null)
            return;
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);
        canvas.translate(translateX, translateY);
        if (showTargetObjectDrawUI) {
            ElementRenderer child = getChildElement(selectedElement);
            RectF childCoord = child != null ? child.getCoord() : null;
            if (childCoord != null) {
                canvas.save();
                canvas.rotate(child.getAngle(), childCoord.centerX(), childCoord.centerY());
                // Divided by the canvas scale so the line is 2 px on screen, e.g. 4 units at scale
                // 0.5.
                childSelectBoxPaint.setStrokeWidth(2 / scaleFactor);
                canvas.drawRect(childCoord, childSelectBoxPaint);
                canvas.restore();
            }
        }
        if (drawCropPoint)
            drawCropPoints(canvas, selectedElement);
        canvas.restore();
    }

    /** Small squares on the corners of the selected element, turned with it. */
    private void drawCropPoints(Canvas canvas, ElementRenderer element) {
        RectF coord = element.getCoord();
        if (coord == null)
            return;
        if (cropPointPaint == null) {
            cropPointPaint = new Paint();
            cropPointPaint.setAntiAlias(true);
            cropPointPaint.setStyle(Paint.Style.FILL);
        }
        // Takes the child box's colour each time, so a changed box colour shows in the squares
        // too.
        cropPointPaint.setColor(childSelectBoxPaint.getColor());
        // The squares are 12 px wide on screen at any zoom. They are centred on the corners of the
        // unrotated rectangle, then turned about its centre with the element.
        float half = 6 / scaleFactor;
        canvas.save();
        canvas.rotate(element.getAngle(), coord.centerX(), coord.centerY());
        float[] xs = {coord.left, coord.right};
        float[] ys = {coord.top, coord.bottom};
        for (float x : xs)
            for (float y : ys)
                canvas.drawRect(x - half, y - half, x + half, y + half, cropPointPaint);
        canvas.restore();
    }
}
