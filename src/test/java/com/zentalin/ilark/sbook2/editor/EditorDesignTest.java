/*
 * Drives the editor's theme, skin, layout and background screens under Robolectric against a local
 * shop server, and checks the book's pages after each change. Screens are never run for real. Each
 * test reads the Intent the editor started, builds that screen itself, acts on it, and hands a
 * result back to the editor. tapSkin, sampleGrid and sample find a downloaded sample by id in a
 * screen's grids, while pickBackgroundColour and clickUp drive the background screen.
 */
package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import com.zentalin.ilark.sbook2.activity.ChangeBackgroundActivity;
import com.zentalin.ilark.sbook2.activity.LayoutActivity;
import com.zentalin.ilark.sbook2.activity.SkinActivity;
import com.zentalin.ilark.sbook2.activity.ThemeChangeActivity;
import com.zentalin.ilark.views.item.ResourceItem;
import com.zentalin.ilark.views.res.SkinResData;
import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.calendar.BookEditor;
import app.editor.page.model.PageModel;
import shopserver.ShopServer;

/**
 * The book's theme, a page's skin and background, from the editor's bottom menu. The catalog
 * served here has a second page theme, "travel_page", whose one skin holds one large frame.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDesignTest extends EditorTestBase {

    @Override
    protected void serve(ShopServer server) throws Exception {
        // themes.xml gets a travel_page skinset inserted before its closing tag, holding one skin
        // served from /skins/travel_page_1.xml.
        String themes = new String(Files.readAllBytes(new File("stubs/shop/theme/themes.xml").toPath()), StandardCharsets.UTF_8)
                .replace("</themes>", "    <skinset id=\"travel_page\" type=\"page\" name=\"Travel\">\n"
                        + "        <mapset><map type=\"cover\" id=\"basic_cover_1\"/></mapset>\n"
                        + "        <skin id=\"travel_page_1\" type=\"page\" name=\"One photo\" xml=\"http://app.shop.example/skins/travel_page_1.xml\" thumbnail=\"basic_page_1.png\" wframe=\"1\" hframe=\"1\"/>\n"
                        + "    </skinset>\n</themes>");
        // The travel skin is basic_page_1 with its ids renamed, its white background swapped for
        // another rgb colour, and the imageFrame at x="320" removed. (?s) lets the lazy match run
        // across lines to that frame's end tag, which leaves the one image frame the tests count.
        String travel = new String(Files.readAllBytes(new File("stubs/shop/skins/basic_page_1.xml").toPath()), StandardCharsets.UTF_8)
                .replace("basic_page_1", "travel_page_1").replace("rgb(255,255,255)", "rgb(230,240,200)")
                .replaceAll("(?s)<imageFrame x=\"320\".*?</imageFrame>", "");
        // Both replies are built once here and served for every request to their path.
        server.on("/theme/themes.xml", request -> new ShopServer.Reply(200, "text/xml", themes.getBytes(StandardCharsets.UTF_8)));
        server.on("/skins/travel_page_1.xml", request -> new ShopServer.Reply(200, "text/xml", travel.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void changeThemeKeepsThePhotos() throws Exception {
        // Page 1 starts with two frames, and its object is kept so the rebuild can be detected by
        // identity.
        PageModel page = book.getAllEditDataStructres().get(1);
        assertEquals(2, page.getImageFrameList().size());
        click(R.id.theme);
        assertEquals(ThemeChangeActivity.class.getName(), started().getComponent().getClassName());
        // Simulates the theme screen returning the chosen skinset id.
        result(Activity.RESULT_OK, new Intent().putExtra("PAGE_ID", "travel_page"));
        // the theme is built in the background: wait for the new page with its photo back in place
        settle(() -> {
            try {
                PageModel now = book.getAllEditDataStructres().get(1);
                // Ready only once page 1 is a new object and its first frame has an image again.
                return now != page && now.getImageFrameList().get(0).getImage() != null;
            } catch (RuntimeException stillBuilding) {
                // get(0) on a list that is still empty, or any other RuntimeException thrown while
                // building, counts as not ready.
                return false;
            }
        });
        PageModel rebuilt = book.getAllEditDataStructres().get(1);
        // The travel skin has one frame, which holds page 1's photo, while page 0 keeps its own
        // photo.
        assertEquals(1, rebuilt.getImageFrameList().size());
        assertEquals(photos.get(1), rebuilt.getImageFrameList().get(0).getImage().getFileName());
        assertEquals(photos.get(0), book.getAllEditDataStructres().get(0).getImageFrameList().get(0).getImage().getFileName());
    }

    @Test
    public void changeSkinOfAPage() throws Exception {
        // Page 1 is made current and the looper is run, so the menu acts on that page.
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        click(R.id.skin);
        Intent intent = started();
        assertEquals(SkinActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the start without running the screen, so the test builds the screen
        // from the recorded intent.
        ActivityController<SkinActivity> screen = Robolectric.buildActivity(SkinActivity.class, intent).setup();
        tapSkin(screen.get(), "travel_page_1");
        screen.get().findViewById(R.id.confirm).performClick();
        // The screen's own result intent is handed to the editor as if the screen had closed.
        result(Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        PageModel changed = book.getAllEditDataStructres().get(1);
        assertEquals("travel_page_1", changed.getSkinTagObj().getId());
        assertEquals(1, changed.getImageFrameList().size());
    }

    @Test
    public void cancelledSkinScreenLeavesThePageEditable() throws Exception {
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        PageModel page = book.getCurrentPage();
        click(R.id.skin);
        ActivityController<SkinActivity> screen = Robolectric.buildActivity(SkinActivity.class, started()).setup();
        tapSkin(screen.get(), "travel_page_1");
        screen.get().findViewById(R.id.actionPrev).performClick();
        // Back from the skin screen: the editor is given RESULT_CANCELED for the same intent it
        // started.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The page object held before the cancel keeps its skin.
        assertEquals("basic_page_1", page.getSkinTagObj().getId());
        click(R.id.fab2);
        press(editor.getString(R.string.confirm));
        // After the cancel, the selected draw tag is still one of the page's own tags.
        assertTrue(page.getEditStructure().getPage(0).getDrawTags().contains(BookEditor.currentSelectDrawTag));
    }

    @Test
    public void changeLayoutOfAPage() throws Exception {
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout).getVisibility());
        click(R.id.layout);
        Intent intent = started();
        assertEquals(LayoutActivity.class.getName(), intent.getComponent().getClassName());
        // a layout picked, then Back: the screens opened next work on the book's own page
        ActivityController<LayoutActivity> screen = Robolectric.buildActivity(LayoutActivity.class, intent).setup();
        tapSkin(screen.get(), "layout_1");
        screen.get().findViewById(R.id.actionPrev).performClick();
        result(Activity.RESULT_CANCELED, null);
        // After Back, the current page is the very object that is the book's page 1, still with
        // two frames.
        assertSame(book.getAllEditDataStructres().get(1), book.getCurrentPage());
        assertEquals(2, book.getCurrentPage().getImageFrameList().size());
        click(R.id.layout);
        screen = Robolectric.buildActivity(LayoutActivity.class, started()).setup();
        // the server's layout catalog: its samples come from the layout address
        tapSkin(screen.get(), "layout_1");
        screen.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        PageModel changed = book.getAllEditDataStructres().get(1);
        // The new layout's one frame takes page 1's photo.
        assertEquals(1, changed.getImageFrameList().size());
        assertEquals(photos.get(1), changed.getImageFrameList().get(0).getImage().getFileName());
    }

    @Test
    public void layoutScreenLeftWhileLoadingOrOpenedWithNoPageCloses() throws Exception {
        // The latch holds the layouts reply inside the server until the screen has been destroyed.
        CountDownLatch held = new CountDownLatch(1);
        byte[] layouts = Files.readAllBytes(new File("stubs/shop/layout/layouts.xml").toPath());
        server.on("/layout/layouts.xml", request -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return new ShopServer.Reply(200, "text/xml", layouts);
        });
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        click(R.id.layout);
        // Back while the layout catalog loads: its arrival finds the screen gone
        ActivityController<LayoutActivity> screen = Robolectric.buildActivity(LayoutActivity.class, started()).setup();
        // Waits until the request reaches the server, so the screen is really mid-load when
        // destroyed.
        settle(() -> !server.getRequests("/layout/layouts.xml").isEmpty());
        screen.pause().stop().destroy();
        held.countDown();
        // Once released, the catalog still loads into the book.
        settle(() -> book.getmLayoutXMLObj() != null);
        // The condition never holds, so this only waits out its 300 limit while late callbacks
        // run.
        settle(() -> false, 300);
        // with no page selected the screen says so and closes
        book.setCurrentPage(null);
        // With no current page, the layout screen is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(LayoutActivity.class, started()).setup().get().isFinishing());
    }

    /** Taps the skin or layout sample with this id on a skin-like screen, once it is downloaded. */
    private void tapSkin(Activity screen, String id) throws InterruptedException {
        // items holds the sample grids and resourceGroup the group buttons.
        View items = screen.findViewById(R.id.itemsContainer);
        android.view.ViewGroup groups = screen.findViewById(R.id.resourceGroup);
        settle(() -> groups.getChildCount() > 0);
        // Groups are opened one by one until some grid holds the downloaded sample; each group
        // gets up to 1500 to load.
        for (int i = 0; i < groups.getChildCount() && sampleGrid(items, id) == null; i++) {
            clickUp(groups.getChildAt(i));
            settle(() -> sampleGrid(items, id) != null, 1500);
        }
        AdapterView<?> grid = sampleGrid(items, id);
        int at = sample(grid, id);
        grid.performItemClick(grid.getChildAt(at), at, at);
        // Waits for the latest dialog to close before returning.
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The grid holding the downloaded sample with this id, or null. */
    private static AdapterView<?> sampleGrid(View view, String id) {
        // Depth-first: a grid holding the sample is returned before its children are searched, and
        // the first match in child order wins.
        if (view instanceof AdapterView && sample((AdapterView<?>) view, id) > -1) return (AdapterView<?>) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = sampleGrid(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Adapter position of the sample with this id, counted only once it is downloaded; -1 when
     * there is no adapter or no match.
     */
    private static int sample(AdapterView<?> grid, String id) {
        if (grid.getAdapter() == null) return -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof SkinResData && id.equals(((SkinResData) item).getSkinTagObj().getId())
                    && ((SkinResData) item).isDownload()) return i;
        }
        return -1;
    }

    @Test
    public void backgroundColour() throws Exception {
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        // The colour and the drawing are taken before any change, so both can be compared at the
        // end.
        String colour = book.getCurrentPage().getPageColorToHexString();
        String before = drawn();
        // the screen left while its backgrounds still load: their end finds it gone
        click(R.id.background);
        // The screen is built, destroyed at once and cancelled while its backgrounds still load.
        Robolectric.buildActivity(ChangeBackgroundActivity.class, started()).setup().pause().stop().destroy();
        result(Activity.RESULT_CANCELED, null);
        // The resource groups still arrive in the book after the screen is gone.
        settle(() -> !book.getResourceManager().getGroupNames().isEmpty());
        // a colour picked, then the screen left with its back button: the page keeps its colour
        ChangeBackgroundActivity screen = pickBackgroundColour();
        screen.findViewById(R.id.actionPrev).performClick();
        result(Activity.RESULT_CANCELED, null);
        // Back after picking: page 1 keeps the colour recorded at the start.
        assertEquals(colour, book.getAllEditDataStructres().get(1).getPageColorToHexString());
        // picked and confirmed
        screen = pickBackgroundColour();
        screen.findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        PageModel changed = book.getAllEditDataStructres().get(1);
        assertTrue(changed.isColorBackground());
        // Once confirmed, page 1 has a colour background that differs from before, and the drawing
        // differs too.
        assertNotEquals(colour, changed.getPageColorToHexString());
        assertNotEquals(before, drawn());
    }

    @Test
    public void backgroundImageAndItsOpacity() throws Exception {
        editor.getRenderviewPager2().setCurrentItem(1);
        idle();
        click(R.id.background);
        ChangeBackgroundActivity screen = Robolectric.buildActivity(ChangeBackgroundActivity.class, started()).setup().get();
        View root = screen.getWindow().getDecorView();
        // the first background of the first group, then the opacity tab's bar at 40
        settle(() -> EditorElementTest.find(root, GridView.class) != null
                && ((ResourceItem) EditorElementTest.find(root, GridView.class).getAdapter().getItem(0)).isDownload());
        // Clicks position 0 of the first grid found, once its first item reports downloaded.
        EditorElementTest.find(root, GridView.class).performItemClick(null, 0, 0);
        // Layer 2 of the current page gets the background as soon as it is tapped, before confirm.
        settle(() -> book.getCurrentPage().getBackground(2) != null);
        // Opens the second group tab, whose SeekBar is set next.
        clickUp(findText(root, ChangeBackgroundActivity.STATIC_GROUPNAME[1]));
        EditorElementTest.find(root, SeekBar.class).setProgress(40);
        screen.findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Progress 40 comes back as opacity 0.4, within 0.01.
        assertEquals(0.4f, book.getAllEditDataStructres().get(1).getBackground(2).getOpacity(), 0.01f);
    }

    private ChangeBackgroundActivity pickBackgroundColour() throws InterruptedException {
        click(R.id.background);
        Intent intent = started();
        assertEquals(ChangeBackgroundActivity.class.getName(), intent.getComponent().getClassName());
        ChangeBackgroundActivity screen = Robolectric.buildActivity(ChangeBackgroundActivity.class, intent).setup().get();
        // The label is found by its exact text, so the wait ends only once that text is shown.
        settle(() -> findText(screen.getWindow().getDecorView(), "배경색") != null);
        clickUp(findText(screen.getWindow().getDecorView(), "배경색"));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        GridLayout palette = EditorElementTest.find(picker.getWindow().getDecorView(), GridLayout.class);
        // Picks the palette's fourth swatch, child index 3.
        palette.getChildAt(3).performClick();
        findText(picker.getWindow().getDecorView(), screen.getString(android.R.string.ok)).performClick();
        // idle lets the pick reach the screen before the screen is returned.
        idle();
        return screen;
    }

    /** Clicks the first clickable view at or above view. */
    static void clickUp(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The click goes to whichever ancestor holds the listener, so a plain text label found by
        // findText can be clicked.
        view.performClick();
    }
}
