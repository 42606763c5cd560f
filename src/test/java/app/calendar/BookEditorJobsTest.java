/*
 * Each test starts the stub shop server from stubs/shop as the HTTP proxy and builds a
 * HostActivity under Robolectric, which records the editor's callbacks. An editor is built from a
 * parsed config and catalog, then runEditStructureBuilder starts its background work. await polls
 * the main looper until the recorded callbacks show the work is finished. tearDown stops the
 * server and clears the proxy, so no test's requests reach another's server.
 */
package app.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.EditorActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.ilark.sbook2.activity.adapter.ImageGridAdapter;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;

import album.config.AlbumConfig;
import album.config.ImageFrameTag;
import album.config.SkinCatalog;
import app.editor.page.model.PageModel;
import app.lib.core.parser.CatalogParser;
import app.printconfig.ConfigParser;
import belrarel.download.DownloadTaskListener;
import shopserver.ShopServer;

/**
 * The book editor as the config loader builds it (the sample configs and catalogs, page XML from
 * the replacement shop server): a calendar's months and labels, photos put into frames and taken
 * out through FrameImageManager, and a theme change that keeps the photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class BookEditorJobsTest {

    /** Stands in for Sbook2ConfigLoaderActivity and the picker: hears downloads and counts. */
    public static class HostActivity extends Activity implements DownloadTaskListener, EditorActivity, ThemeChangeListener {
        /**
         * One "requestCode:errorCode" entry per download callback, in arrival order; tests wait
         * for two.
         */
        final ArrayList<String> downloads = new ArrayList<>();
        /**
         * Must be set before runEditStructureBuilder, because the first callback calls it.
         */
        BookEditor editor;
        /**
         * Stays -1 until the editor reports a count.
         */
        int selectCount = -1;
        /**
         * Null until the theme task answers; tests wait on it becoming non-null.
         */
        Integer themeResult;

        @Override
        public void belrarelResourceDonwloadTaskListener(int requestCode, int errorCode, Object object) {
            downloads.add(requestCode + ":" + errorCode);
            // as the loader does: the list is made (0), then the resources are downloaded (1)
            if (requestCode == 0 && errorCode == 0) editor.runDefaultThemeResDownload();
        }

        @Override
        public void setCurrentSelectCount(int count) {
            selectCount = count;
        }

        @Override
        public void refreshImageLocker() {
        }

        @Override
        public void themeChangeTaskListener(int resultCode, Object result) {
            themeResult = resultCode;
        }
    }

    private ShopServer shop;
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        shop = new ShopServer(new File("stubs/shop"), "1.0");
        shop.start();
        shop.useAsHttpProxy();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        shop.stop();
        ShopServer.clearHttpProxy();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds. Each round runs what background tasks
        // posted to the main looper, then the final check fails with "timed out".
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }

    /**
     * A blank JPEG of the given pixel size in the cache folder. Its absolute path is what the
     * editor stores as the image's file name.
     */
    private String photo(String name, int width, int height) throws Exception {
        File file = new File(host.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file.getAbsolutePath();
    }

    private CalendarBook calendar() throws Exception {
        // The default start month is March 2025.
        return calendar("2025", "03");
    }

    private CalendarBook calendar(String year, String month) throws Exception {
        AlbumConfig config = new ConfigParser().parse(read("stubs/shop/config/calendar_config.xml"));
        SkinCatalog catalog = new CatalogParser().parse(read("stubs/shop/theme/calendar_themes.xml"));
        ((GlobalConfig) host.getApplicationContext()).setEditorNum("3060");
        // Sbook2ConfigLoaderActivity.CalendarLauncher: built, then started from the month picked
        CalendarBook book = new CalendarBook(host, "3060", true, config, catalog, null);
        host.editor = book;
        book.setStartYearDate(year, month);
        book.runEditStructureBuilder();
        // Done on two download callbacks or on an error dialog. The progress dialog is skipped
        // because ProgressDialog is itself an AlertDialog.
        await(() -> host.downloads.size() == 2 || (ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return book;
    }

    @Test
    public void buildsTheSampleCalendarFromItsStartMonth() throws Exception {
        CalendarBook book = calendar();

        assertEquals("[0:0, 1:0]", host.downloads.toString());
        assertSame(book, ((GlobalConfig) host.getApplicationContext()).getBookControl());
        ArrayList<PageModel> pages = book.getAllEditDataStructres();
        // 13 pages: a cover plus twelve months.
        assertEquals(13, pages.size());                                  // cover and 12 months
        assertArrayEquals(new String[]{"커버", "커버"}, pages.get(0).getmLabel());
        assertArrayEquals(new String[]{"2025년", "03월"}, pages.get(1).getmLabel());
        // Twelve months from 2025-03 end at 2026-02: March plus 11.
        assertArrayEquals(new String[]{"2026년", "02월"}, pages.get(12).getmLabel());
        assertEquals("cal_basic_cover_2025", pages.get(0).getSkinTagObj().getId());
        // Index 1 is the first month, right after the cover.
        assertEquals(1, book.getPageStartIdx());
        // starts from the current one up to the last whose 12 months end at the catalog's 2026-06
        Vector<CalendarBook.YearMonth> starts = book.startYearList();
        // The last start whose twelfth month is no later than 2026-06 is 2025-07. Counting 2025-03
        // through 2025-07 gives five starts, and the last reads 202507 as yyyymm.
        assertEquals(5, starts.size());
        assertEquals(202507, starts.lastElement().yearMonth());
    }

    @Test
    public void refusesMonthsPastTheCatalogAndAnUnknownTheme() throws Exception {
        // 12 months from 2025-08 need 2026-07, past the catalog's last month: the loader shows
        // why and downloads nothing
        CalendarBook late = calendar("2025", "08");
        assertTrue(host.downloads.isEmpty());
        assertEquals("달력의 skin을 찾지 못했습니다. 202607",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(late.startYearList());

        // Cleared so the second build's two callbacks can be awaited.
        host.downloads.clear();
        CalendarBook book = calendar();
        // An unknown theme id answers -23000 and leaves the calendar on its first pageset.
        book.changeTheme("no_such_theme", host);
        await(() -> host.themeResult != null);
        assertEquals(-23000, host.themeResult.intValue());
        assertEquals("cal_basic", book.getCurrentPagesetId());
    }

    @Test
    public void putsPhotosIntoFramesAndTakesThemOut() throws Exception {
        AlbumConfig config = new ConfigParser().parse(read("stubs/shop/config/sample_config.xml"));
        SkinCatalog catalog = new CatalogParser().parse(read("stubs/shop/theme/themes.xml"));
        ((GlobalConfig) host.getApplicationContext()).setEditorNum("3050");
        BookEditor book = new BookEditor(host, "3050", true, config, catalog, null);
        host.editor = book;
        book.runEditStructureBuilder();
        await(() -> host.downloads.size() == 2);

        // the picker's pager and its add/remove helper (paged: the next empty frame)
        FrameImageManager frames = book.getImgAddRemoveControl();
        ViewPager pager = new ViewPager(host);
        pager.setAdapter(new ImageGridAdapter(host, book.getAllEditDataStructres(), null,
                BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE));
        String big = photo("big.jpg", 1600, 1200);
        String small = photo("small.jpg", 60, 40);
        // A 60×40 picture counts as low quality and a 1600×1200 one does not.
        assertTrue(frames.isLowQuality(small));
        assertFalse(frames.isLowQuality(big));

        // The first empty frame is the cover's first frame, which is checked next.
        assertTrue(frames.addImage(big, false, pager, host, null));
        // Runs the UI updates the add posted, including the select count callback.
        ShadowLooper.idleMainLooper();
        ImageFrameTag cover = book.getAllEditDataStructres().get(0).getImageFrameList().get(0);
        assertEquals(big, cover.getImage().getFileName());
        assertEquals(1, host.selectCount);
        assertTrue(book.getSelectedImageManager().isSelected(big));
        // the photo covers the frame, keeping its 4:3 shape
        float width = cover.getImage().getFloatWidth(), height = cover.getImage().getFloatHeight();
        // The picture's 1600/1200 = 4/3 shape is kept, and both sides reach at least the frame's,
        // within 0.01, so it covers the frame.
        assertEquals(4f / 3f, width / height, 0.01f);
        assertTrue(width >= cover.getFloatWidth() - 0.01f && height >= cover.getFloatHeight() - 0.01f);

        // Removing empties the frame, drops the count back to 0 and clears the selection.
        frames.removeImage(big, pager, host);
        ShadowLooper.idleMainLooper();
        assertNull(cover.getImage());
        assertEquals(0, host.selectCount);
        assertFalse(book.getSelectedImageManager().isSelected(big));
    }

    @Test
    public void savesTheBookIntoTheCart() throws Exception {
        AlbumConfig config = new ConfigParser().parse(read("stubs/shop/config/sample_config.xml"));
        SkinCatalog catalog = new CatalogParser().parse(read("stubs/shop/theme/themes.xml"));
        GlobalConfig global = (GlobalConfig) host.getApplicationContext();
        global.setEditorNum("3050");
        // Unlike the other tests, the config is also registered on the application for the save.
        global.setConfigXMLObj(config);
        BookEditor book = new BookEditor(host, "3050", true, config, catalog, null);
        host.editor = book;
        book.runEditStructureBuilder();
        await(() -> host.downloads.size() == 2);
        String picture = photo("cart.jpg", 1200, 800);
        // Puts the photo straight into the first page's first frame, without going through
        // FrameImageManager.
        assertTrue(book.addImage(picture, false, book.getPages().get(0).getImageFrameList().get(0), null));

        // the device's free space, which the photo copy checks first
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        final Object[] saved = new Object[1];
        // The callback's value is stored and awaited; 0 means the save finished.
        book.save(host, data -> saved[0] = data);
        await(() -> saved[0] != null);

        assertEquals(0, saved[0]);
        String xml = read(book.getSavedXmlFile().getPath());
        // Splitting after "<book count" on "<page " gives one more piece than there are pages, so
        // 26 pieces mean 25 pages: the cover and 24.
        assertEquals(25, xml.substring(xml.indexOf("<book count")).split("<page ").length - 1);   // cover, 24 pages
        assertTrue(xml.contains(picture));
        // One photo in the book means one image upload request.
        assertEquals(1, shop.getRequests("/mobile_protocol/uploadcartimage.php").size());
        // ISO-8859-1 maps every byte to one character, so binary multipart parts cannot break the
        // text search.
        String update = new String(shop.getRequests("/mobile_protocol/savecartupdate.php").get(0).getBody(), StandardCharsets.ISO_8859_1);
        // One preview[] part per page, the same 25 as in the saved XML.
        assertEquals(25, update.split("name=\"preview\\[\\]\"").length - 1);
    }

    @Test
    public void changesTheThemeAndKeepsThePhotos() throws Exception {
        CalendarBook book = calendar();
        String picture = photo("trip.jpg", 1200, 800);
        // getPages starts at the first month, so its first page is March. getAllEditDataStructres
        // also holds the cover.
        ImageFrameTag march = book.getPages().get(0).getImageFrameList().get(0);
        assertTrue(book.addImage(picture, false, march, null));

        // Sbook2EditActivity's theme result (5600): the calendar's own background task
        book.changeTheme("cal_bright", host);
        await(() -> host.themeResult != null);

        assertEquals(0, host.themeResult.intValue());
        assertEquals("cal_bright", book.getCurrentPagesetId());
        PageModel first = book.getPages().get(0);
        // The new skin ids are the theme id followed by the page's yyyymm.
        assertEquals("cal_bright_202503", first.getSkinTagObj().getId());
        assertNotNull(first.getImageFrameList().get(0).getImage());
        assertEquals(picture, first.getImageFrameList().get(0).getImage().getFileName());
        // The photo is carried over once, so the select count stays 1 and the page count stays 13.
        assertEquals(1, book.getImageSelectCount());
        assertEquals(13, book.getAllEditDataStructres().size());
    }
}
