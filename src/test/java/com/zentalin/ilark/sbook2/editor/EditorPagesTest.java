/*
 * Covers page-level editing on a variable-page book: adding pages in the page manager, swiping and
 * tapping the page strip, the page list, preview, and the title dialog. It also covers reordering
 * and removing pages by touches on the manager's draggable grid, and the rollback that Back
 * performs in detail mode. serve switches the stub config so the editor loads under editor id
 * 3051. swipe and gridTouch turn gestures into plain MotionEvent sequences, doing the layout
 * themselves so the touches land on real cell positions.
 */
package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zentalin.ilark.sbook2.activity.PageListActivity;
import com.zentalin.ilark.sbook2.activity.PageManager;
import com.zentalin.ilark.sbook2.activity.PreviewActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import album.config.DrawTag;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import shopserver.ShopServer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import app.editor.page.model.PageModel;
import com.zentalin.ilark.views.ExDraggableGridView;
import java.time.Duration;
import album.config.ImageFrameTag;
import album.config.TextFrameTag;

/**
 * Pages of a variable-page book (3051, whose page manager adds and removes pages): the page
 * manager, moving between pages, the page list, preview, title, rollback.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPagesTest extends EditorTestBase {

    @Override
    protected String editorNum() {
        return "3051";
    }

    @Override
    protected void serve(ShopServer server) throws Exception {
        // The stub config is read from disk and its editor entry with id 3050 is served under id
        // 3051, so the test's editorNum matches an entry.
        byte[] config = new String(Files.readAllBytes(new File("stubs/shop/config/sample_config.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<editor id=\"3050\"", "<editor id=\"3051\"").getBytes(StandardCharsets.UTF_8);
        server.on("/config/sample_config.xml", request -> new ShopServer.Reply(200, "text/xml", config));
    }

    @Test
    public void addPagesMoveListPreviewAndTitle() throws Exception {
        int pages = book.getAllEditDataStructres().size();
        click(R.id.btnPageManager);
        Intent intent = started();
        assertEquals(PageManager.class.getName(), intent.getComponent().getClassName());
        ActivityController<PageManager> manager = Robolectric.buildActivity(PageManager.class, intent).setup();
        // Idling lets the page manager fill its grid before its buttons are used.
        idle();
        assertEquals(View.VISIBLE, manager.get().findViewById(R.id.addPage).getVisibility());
        manager.get().findViewById(R.id.addPage).performClick();
        idle();
        manager.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(manager.get()).getResultIntent());
        // Confirming the manager adds exactly one page to the book.
        assertEquals(pages + 1, book.getAllEditDataStructres().size());

        // a swipe to the second page from the start, then a tap on the third in the page strip
        swipe();
        assertSame(book.getAllEditDataStructres().get(1), book.getCurrentPage());
        RecyclerView strip = editor.findViewById(R.id.pPageNavigationList);
        // The strip has no size under the test, so it is measured and laid out at 1080 by 300.
        // Only then does it create the view holder that is looked up for position 2.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertSame(book.getAllEditDataStructres().get(2), book.getCurrentPage());

        // the page list jumps to the fourth
        editor.goAllPageListActivity();
        assertEquals(PageListActivity.class.getName(), started().getComponent().getClassName());
        // The page list screen is not built; its OK result with position 3 is delivered directly.
        result(Activity.RESULT_OK, new Intent().putExtra(PageListActivity.INTENTKEY_SELECT_POSITION, 3));
        assertEquals(3, editor.getCurrentPageIndex());

        // preview opens on the page shown
        click(R.id.actionGoPreview);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries the current page index, and the preview pager opens at that
        // index.
        assertEquals(3, preview.getIntExtra(Sbook2EditActivity.INTENT_KEY_CURRENT_PAGE, -1));
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        idle();
        assertEquals(3, ((ViewPager) shown.findViewById(R.id.bookRendererPager)).getCurrentItem());

        // title and author dialog writes the cover's title box
        click(R.id.bookTitle);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditorElementTest.find(dialog.getWindow().getDecorView(), EditText.class).setText("Our trip");
        press("확인");
        // The dialog's text becomes the book title and is also written into the first page's text
        // box whose macro is "@title".
        assertEquals("Our trip", book.getBookTitle());
        TextFrameTag title = null;
        for (DrawTag tag : book.getAllEditDataStructres().get(0).getEditStructure().getPage(0).getDrawTags())
            if (tag instanceof TextFrameTag && "@title".equals(((TextFrameTag) tag).getMacro())) title = (TextFrameTag) tag;
        assertEquals("Our trip", title.getText().getValue());
    }

    @Test
    public void reorderAndRemovePagesInThePageManager() throws Exception {
        // Two more photos of 300 by 300 are added, raising the selection count to 5.
        for (int i = 3; i < 5; i++) book.addImage(photo("photo" + i, 300, 300), false, null);
        assertEquals(5, book.getImageSelectCount());
        // The first three pages are captured by reference and later compared by object id after
        // the manager rebuilds the list.
        PageModel first = book.getPages().get(0), second = book.getPages().get(1), third = book.getPages().get(2);
        click(R.id.btnPageManager);
        ActivityController<PageManager> manager = Robolectric.buildActivity(PageManager.class, started()).setup();
        ExDraggableGridView grid = manager.get().findViewById(R.id.dgv);
        // The grid is used only once it has one child per page.
        settle(() -> grid.getChildCount() == book.getPages().size());

        // a long press on the first page and a drop on the second swaps them
        gridTouch(grid, MotionEvent.ACTION_DOWN, 0);
        // Advancing the main looper by one second between down and move makes the first touch a
        // long press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gridTouch(grid, MotionEvent.ACTION_MOVE, 1);
        gridTouch(grid, MotionEvent.ACTION_UP, 1);
        // the first two pages (with their four photos) selected and removed
        for (int i = 0; i < 2; i++) {
            gridTouch(grid, MotionEvent.ACTION_DOWN, 0);
            gridTouch(grid, MotionEvent.ACTION_UP, 0);
            manager.get().findViewById(R.id.removePage).performClick();
        }
        manager.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(manager.get()).getResultIntent());
        assertEquals(third.getObjectID(), book.getPages().get(0).getObjectID());
        for (PageModel page : book.getPages())
            assertFalse(page.getObjectID().equals(first.getObjectID()) || page.getObjectID().equals(second.getObjectID()));
        // The two removed pages held four of the five photos, so one selected photo remains.
        assertEquals(1, book.getImageSelectCount());
    }

    /** A finger drawn quickly leftwards across the editor's page pager. */
    private void swipe() {
        // Seven events 10 ms apart: a down, five moves, then an up. x starts at 80% of the width
        // and drops by 10% each step. For a width of 1000 that is 800, 700, down to 200, all at
        // half the pager's height.
        View pager = editor.getRenderviewPager2();
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.8f;
        for (int i = 0; i <= 6; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
        idle();
    }

    /** A touch on the grid's cell at index, laid out as the screen lays it out between touches. */
    private static void gridTouch(ExDraggableGridView grid, int action, int index) {
        // Layout runs only on a down event, at an exact width of 1080 and an unspecified height.
        // Move and up events keep the positions the down used.
        if (action == MotionEvent.ACTION_DOWN) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        }
        View child = grid.getChildAt(index);
        // The touch lands in the cell's centre. For example, a cell spanning 0 to 360 by 0 to 400
        // is touched at (180, 200).
        float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void backInDetailModeRollsBack() throws Exception {
        int selected = book.getImageSelectCount();
        ImageFrameTag frame = addPhotoFrame();
        assertTrue(book.getCurrentPage().getEditStructure().getPage(0).getDrawTags().contains(frame));
        // while the added frame is under the finger (object control) a swipe turns no page
        tap(frame);
        // While a frame is selected, the swipe is handled by object control, so the editor stays
        // on page 0.
        swipe();
        assertEquals(0, editor.getCurrentPageIndex());
        // a new photo put into the added frame through the picker
        String added = photo("added", 500, 300);
        book.addImageMultiple(added, false, book.getmSelectImageFrame(), null);
        result(Activity.RESULT_OK, new Intent().putExtra("IMAGE_ADD", true));
        assertEquals(added, frame.getImage().getFileName());
        // Filling the added frame raises the selection count by one.
        assertEquals(selected + 1, book.getImageSelectCount());
        // Back in detail mode asks for confirmation. Confirming rolls back the added frame and its
        // photo, and brings the selection count back to its value at the start with no selection
        // left for the added photo.
        editor.onBackPressed();
        idle();
        press(editor.getString(R.string.confirm));
        assertFalse(book.getCurrentPage().getEditStructure().getPage(0).getDrawTags().contains(frame));
        // the selection goes back with the pages
        assertEquals(selected, book.getImageSelectCount());
        assertEquals(0, book.getSelectedImageManager().getMultipleSelectionCount(added));
    }
}
