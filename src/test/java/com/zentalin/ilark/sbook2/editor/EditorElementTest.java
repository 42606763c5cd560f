/*
 * Covers what the editor does with a single element on the current page: selecting it by tapping,
 * dragging it, using its zoom and rotate handles, and the transform screen. It also covers
 * layering and deleting, adding text, icons and photos, and editing a text's words, alignment and
 * size. The tests act through EditorTestBase's helpers and then check the page's draw tags,
 * BookEditor.currentSelectDrawTag and the drawn output. renderer and find are package-level
 * helpers that the other editor tests also call.
 */
package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.zentalin.ilark.sbook2.activity.ObjectTransformActivity;
import com.zentalin.ilark.sbook2.view.PageSurfaceView;
import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import album.config.DrawTag;
import album.config.ImageTag2;
import album.config.TextElement;
import album.config.TextFrameTag;
import android.widget.EditText;
import android.widget.Spinner;
import com.zentalin.ilark.sbook2.activity.IconActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity2;
import com.zentalin.ilark.sbook2.activity.editor.TextEditPresenter;
import org.robolectric.shadows.ShadowDialog;
import album.config.ImageFrameTag;
import album.config.PageTag;
import app.calendar.BookEditor;
import app.render.element.PageRenderer;

/** Selecting, moving, layering and deleting elements of the page the editor shows. */
@RunWith(RobolectricTestRunner.class)
public class EditorElementTest extends EditorTestBase {

    /**
     * The draw tags checked throughout sit in page 0 of the current page's edit structure.
     */
    private PageTag pageTag() {
        return book.getCurrentPage().getEditStructure().getPage(0);
    }

    /**
     * Frame positions, sizes and angles are stored as strings and are parsed here for numeric
     * comparison.
     */
    private static float f(String value) {
        return Float.parseFloat(value);
    }

    @Test
    public void selectMoveTurnLayerAndDeleteAFrame() throws Exception {
        // a template photo can't be moved: no Move button in its menu
        tap(book.getCurrentPage().getImageFrameList().get(0));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageControlContainer).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.btnMoveAndTransform).getVisibility());
        ImageFrameTag frame = addPhotoFrame();
        // A frame added by the user is marked custom, and that is what makes it movable.
        assertTrue(frame.isUserCustom());
        // The template frame is tapped again before the new frame, so selection has to move from
        // one frame to the other.
        tap(book.getCurrentPage().getImageFrameList().get(0));
        tap(frame);
        assertSame(frame, BookEditor.currentSelectDrawTag);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageControlContainer).getVisibility());
        String before = drawn();

        // a drag on the page moves the frame; its rotate handle turns it
        float x0 = f(frame.getX());
        // onView gives the frame's position in the page view's coordinates, where the drag starts.
        float[] at = onView(pageView().getBookRenderer(), frame);
        drag(at[0], at[1], -30, 0);
        assertTrue(f(frame.getX()) < x0);
        assertNotEquals(before, drawn());
        // its zoom handle grows it, its rotate handle turns it
        float w0 = f(frame.getWidth());
        at = handleOnView(pageView().getBookRenderer(), "zoomHandleArea");
        drag(at[0], at[1], 20, 20);
        assertTrue(f(frame.getWidth()) > w0);
        at = handleOnView(pageView().getBookRenderer(), "rotateHandleArea");
        drag(at[0], at[1], 40, 60);
        // The angle must differ from 0 by more than 1 degree, so a tiny rounding change does not
        // pass as a turn.
        assertNotEquals(0f, f(frame.getAngle()), 1f);
        // turned, a drag from just beside its box (clear of the handles) leaves it in place
        PageRenderer page = pageView().getBookRenderer();
        android.graphics.RectF box = page.getElement(frame).getCoord();
        float x1 = f(frame.getX());
        // The start point converts page coordinates to view coordinates as (page + translate) *
        // scale. For example, box.left 100, translateX 10 and scale 2 give (100 - 30 + 10) * 2 =
        // 160. The point lies 30 units left of the box and 40 below its top, so it is outside the
        // turned frame's box.
        drag((box.left - 30 + field(page, "translateX")) * page.getmScaleFactor(),
                (box.top + 40 + field(page, "translateY")) * page.getmScaleFactor(), -30, 0);
        // That drag must not move the frame: its x stays within 0.01.
        assertEquals(x1, f(frame.getX()), 0.01f);

        // the transform screen, from the photo menu
        assertTrue(editor.findViewById(R.id.btnMoveAndTransform).isShown());
        click(R.id.btnMoveAndTransform);
        Intent intent = started();
        assertEquals(ObjectTransformActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ObjectTransformActivity> transform = Robolectric.buildActivity(ObjectTransformActivity.class, intent).setup();
        PageSurfaceView surface = find(transform.get().getWindow().getDecorView(), PageSurfaceView.class);
        // The transform screen's surface sets its renderer later, so the test waits until the
        // reflected field is non-null.
        settle(() -> renderer(surface) != null);
        float y1 = f(frame.getY());
        at = onView(renderer(surface), frame);
        // A down event, two moves of 10 pixels each and an up event 20 pixels lower make one
        // downward drag, so the frame's y must grow.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[0], at[1] + 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, at[0], at[1] + 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, at[0], at[1] + 20, 0));
        transform.get().findViewById(R.id.confirm).performClick();
        // Confirm finishes the transform screen, and its result intent is what the editor applies.
        assertTrue(transform.get().isFinishing());
        result(Activity.RESULT_OK, shadowOf(transform.get()).getResultIntent());
        assertTrue(f(frame.getY()) > y1);

        // to the back, to the front, delete
        ArrayList<DrawTag> tags = pageTag().getDrawTags();
        click(R.id.imgRear);
        assertSame(frame, tags.get(0));
        click(R.id.imgFront);
        assertSame(frame, tags.get(tags.size() - 1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgFront).getVisibility());
        click(R.id.imgRemove);
        // pageTag() is read again here, so the check uses whatever list the page holds after
        // removal.
        assertFalse(pageTag().getDrawTags().contains(frame));
    }

    @Test
    public void addTextIconAndPhotos() throws Exception {
        // a text box: the floating menu's text button, confirm, then the text typed in its dialog
        click(R.id.fab2);
        press(editor.getString(R.string.confirm));
        // After the text button and confirm, the new text box is the editor's selected tag, and
        // its text dialog is the latest dialog shown.
        TextFrameTag text = (TextFrameTag) BookEditor.currentSelectDrawTag;
        assertTrue(pageTag().getDrawTags().contains(text));
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        find(input.getWindow().getDecorView(), EditText.class).setText("Hello");
        press("확인");
        assertEquals("Hello", text.getText().getValue());

        // an icon from the icon screen
        click(R.id.fab3);
        assertEquals(IconActivity.class.getName(), started().getComponent().getClassName());
        // The icon screen is not built; its OK result naming "star.png" is delivered directly, and
        // the editor selects the icon it adds.
        result(Activity.RESULT_OK, new Intent().putExtra("ICON_ADD", "star.png"));
        DrawTag icon = BookEditor.currentSelectDrawTag;
        assertTrue(icon instanceof ImageTag2 && icon.isIcon());
        assertEquals("star.png", ((ImageTag2) icon).getFileName());

        // a photo into an empty frame: tapping it opens the picker, which fills the frame
        ImageFrameTag frame = addPhotoFrame();
        tap(frame);
        Intent picker = started();
        assertEquals(Sbook2AlbumSelectorActivity2.class.getName(), picker.getComponent().getClassName());
        // Tapping an empty frame records it as the book's selected image frame, which the picker
        // result then fills.
        assertSame(frame, book.getmSelectImageFrame());
        String before = drawn();
        // The photo is put into the selected frame on the book directly, then the picker's OK
        // result with IMAGE_ADD is delivered to the editor.
        book.addImageMultiple(photos.get(2), false, book.getmSelectImageFrame(), null);
        result(Activity.RESULT_OK, new Intent().putExtra("IMAGE_ADD", true));
        assertEquals(photos.get(2), frame.getImage().getFileName());
        assertNotEquals(before, drawn());
        // the page clips the photo to the added frame's outline
        android.graphics.RectF box = pageView().getBookRenderer().getElement(frame).getCoord();
        // The drawn record must hold a clip entry with the frame's box in RectF short form, for
        // example "clip [10.0,20.0][110.0,220.0]".
        assertTrue(drawn().contains("clip " + box.toShortString()));

        // replace it (change photo) and remove it
        tap(frame);
        click(R.id.imgChange);
        assertEquals(Sbook2AlbumSelectorActivity2.class.getName(), started().getComponent().getClassName());
        book.addImageMultiple(photos.get(1), false, book.getmSelectImageFrame(), null);
        result(Activity.RESULT_OK, new Intent().putExtra("IMAGE_ADD", true));
        assertEquals(photos.get(1), frame.getImage().getFileName());
        tap(frame);
        click(R.id.imgRemove);
        // Removing the photo leaves the frame in place with no image.
        assertEquals(null, frame.getImage());
    }

    @Test
    public void editAText() throws Exception {
        TextFrameTag title = null;
        // The last text frame whose macro is "@title" is kept; the test assumes the first page has
        // one.
        for (DrawTag tag : pageTag().getDrawTags())
            if (tag instanceof TextFrameTag && "@title".equals(((TextFrameTag) tag).getMacro())) title = (TextFrameTag) tag;
        tap(title);
        assertSame(title, BookEditor.currentSelectDrawTag);
        // the words alone: the box keeps its own size (18, not one of the presets)
        click(R.id.btnTextEdit);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, EditText.class).setText("Summer");
        press("확인");
        assertEquals("Summer", title.getText().getValue());
        // Changing only the words keeps the box's own font size of 18 instead of moving it to a
        // preset.
        assertEquals(18f, title.getText().getFontSize(), 0.01f);

        // then its alignment and a preset size
        click(R.id.btnTextEdit);
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The alignment label clicked here is the one the test expects to set RIGHT.
        findText(root, "오른쪽").performClick();
        Spinner font = find(root, Spinner.class);
        // The size spinner is taken as the second child of the font spinner's parent, so this
        // depends on the dialog's layout order.
        Spinner size = (Spinner) ((android.view.ViewGroup) font.getParent()).getChildAt(1);
        size.setSelection(0);
        // Idling lets the spinner's selection listener run before the dialog is confirmed.
        idle();
        press("확인");
        TextElement element = title.getText();
        assertEquals("Summer", element.getValue());
        assertEquals(TextElement.TextAlign.RIGHT, element.getTextAlign());
        // Preset 0 of the size spinner is expected to be BIG_TITLE, and the font family keeps the
        // value checked below.
        assertEquals(TextEditPresenter.FontSizeValues.BIG_TITLE, element.getFontSize(), 0.01f);
        assertEquals("나눔고딕", element.getFontFamily());

        // deleted from the text menu: its words are drawn no more, also after a page change
        assertTrue(drawn().contains("text Summer"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textControlContainer).getVisibility());
        click(R.id.btnTextRemove);
        // Removing the text empties its value but keeps the element object.
        assertEquals("", element.getValue());
        assertFalse(drawn().contains("text Summer"));
        // Moving to page 1 and back makes the first page draw again, and the removed words must
        // still be absent.
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        editor.getRenderviewPager2().setCurrentItem(0);
        idle();
        assertFalse(drawn().contains("text Summer"));
    }

    /**
     * Reads the private field "page" of a PageSurfaceView by reflection. A missing or renamed
     * field becomes an AssertionError, so the calling test fails. It returns null until the
     * surface has set its renderer, which is why callers wait on it.
     */
    static PageRenderer renderer(PageSurfaceView view) {
        try {
            java.lang.reflect.Field field = PageSurfaceView.class.getDeclaredField("page");
            field.setAccessible(true);
            return (PageRenderer) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, pre-order search that also tests the root itself and returns the first view of
     * this type, or null when the tree holds none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
