package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import com.zentalin.ilark.sbook2.activity.ChangeBackgroundActivity;
import com.zentalin.ilark.sbook2.activity.ThemeChangeActivity;
import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.editor.page.model.PageModel;

/** The book's theme and a page's background, from the editor's bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class EditorDesignTest extends EditorTestBase {

    @Test
    public void themeAgainKeepsThePhotos() throws Exception {
        PageModel cover = book.getAllEditDataStructres().get(0);
        click(R.id.theme);
        assertEquals(ThemeChangeActivity.class.getName(), started().getComponent().getClassName());
        result(Activity.RESULT_OK, new Intent().putExtra("PAGE_ID", "basic_page"));
        settle(() -> book.getAllEditDataStructres().get(0) != cover);
        PageModel rebuilt = book.getAllEditDataStructres().get(0);
        assertNotSame(cover, rebuilt);
        assertEquals(photos.get(0), rebuilt.getImageFrameList().get(0).getImage().getFileName());
    }

    @Test
    public void backgroundColour() throws Exception {
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        String colour = book.getCurrentPage().getPageColorToHexString();
        String before = drawn();
        click(R.id.background);
        Intent intent = started();
        assertEquals(ChangeBackgroundActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ChangeBackgroundActivity> screen = Robolectric.buildActivity(ChangeBackgroundActivity.class, intent).setup();
        settle(() -> findText(screen.get().getWindow().getDecorView(), "배경색") != null);
        clickUp(findText(screen.get().getWindow().getDecorView(), "배경색"));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        GridLayout palette = EditorElementTest.find(picker.getWindow().getDecorView(), GridLayout.class);
        palette.getChildAt(3).performClick();
        findText(picker.getWindow().getDecorView(), screen.get().getString(android.R.string.ok)).performClick();
        idle();
        screen.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        PageModel changed = book.getAllEditDataStructres().get(1);
        assertTrue(changed.isColorBackground());
        assertNotEquals(colour, changed.getPageColorToHexString());
        assertNotEquals(before, drawn());
    }

    /** Clicks the first clickable view at or above view. */
    static void clickUp(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
