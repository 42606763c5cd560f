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
import album.config.ImageFrameTag;
import album.config.TextFrameTag;

/** Pages: the page manager, moving between pages, the page list, preview, title, rollback. */
@RunWith(RobolectricTestRunner.class)
public class EditorPagesTest extends EditorTestBase {

    @Test
    public void addPagesMoveListPreviewAndTitle() throws Exception {
        int pages = book.getAllEditDataStructres().size();
        click(R.id.btnPageManager);
        Intent intent = started();
        assertEquals(PageManager.class.getName(), intent.getComponent().getClassName());
        ActivityController<PageManager> manager = Robolectric.buildActivity(PageManager.class, intent).setup();
        idle();
        manager.get().findViewById(R.id.addPage).performClick();
        idle();
        manager.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(manager.get()).getResultIntent());
        assertEquals(pages + 1, book.getAllEditDataStructres().size());

        // a swipe to the third page makes it the one edited
        editor.getRenderviewPager2().setCurrentItem(2);
        idle();
        assertSame(book.getAllEditDataStructres().get(2), book.getCurrentPage());

        // the page list jumps to the fourth
        editor.goAllPageListActivity();
        assertEquals(PageListActivity.class.getName(), started().getComponent().getClassName());
        result(Activity.RESULT_OK, new Intent().putExtra(PageListActivity.INTENTKEY_SELECT_POSITION, 3));
        assertEquals(3, editor.getCurrentPageIndex());

        // preview opens on the page shown
        click(R.id.actionGoPreview);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra(Sbook2EditActivity.INTENT_KEY_CURRENT_PAGE, -1));
        Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        idle();

        // title and author dialog writes the cover's title box
        click(R.id.bookTitle);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) EditorElementTest.find(dialog.getWindow().getDecorView(), EditText.class)).setText("Our trip");
        press("확인");
        assertEquals("Our trip", book.getBookTitle());
        TextFrameTag title = null;
        for (DrawTag tag : book.getAllEditDataStructres().get(0).getEditStructure().getPage(0).getDrawTags())
            if (tag instanceof TextFrameTag && "@title".equals(((TextFrameTag) tag).getMacro())) title = (TextFrameTag) tag;
        assertEquals("Our trip", title.getText().getValue());
    }

    @Test
    public void backInDetailModeRollsBack() throws Exception {
        ImageFrameTag frame = addPhotoFrame();
        assertTrue(book.getCurrentPage().getEditStructure().getPage(0).getDrawTags().contains(frame));
        editor.onBackPressed();
        idle();
        press(editor.getString(R.string.confirm));
        assertFalse(book.getCurrentPage().getEditStructure().getPage(0).getDrawTags().contains(frame));
    }
}
