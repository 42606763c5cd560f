/*
 * Walks each product type from a deep link through the app's screens under Robolectric. Every
 * activity is built by hand from the intent the previous one started. Waits are bounded in real
 * time and drive the main looper, so server downloads and background work can finish. setUp starts
 * the shop server as the HTTP proxy and builds a fake phone photo library. The helpers find views
 * by their text, force a 1080 by 1920 layout so grids have children, and read back which photo
 * files ended up in the frames of the book editor that GlobalConfig shares.
 */
package com.zentalin.ilark.sbook2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zentalin.ilark.activities.SmartBuildActivity;
import com.zentalin.ilark.activities.printseditor.PrintsOptionActivity;
import com.zentalin.ilark.activities.URLSchemeBridgeActivity;
import com.zentalin.ilark.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import album.config.ImageFrameTag;
import app.calendar.BookEditor;
import app.calendar.CalendarBook;
import app.calendar.IdPhotoEditor;
import app.calendar.MultiFancyEditor;
import app.editor.page.model.PageModel;
import mediastore.PhotoFolderProvider;
import shopserver.ShopServer;

/**
 * Opening a product from the shop's deep link on the replacement server, through the config
 * loader, the theme or start-month screen, the phone's albums and photo grid, into the editor, or
 * first through SmartBuildActivity's face placement (native graphics: the detector reads pixels);
 * the smart photobook's grouping into pages; an ID photo's group of frames and the multi-goods
 * sample; prints through their own loader and the photo grid (its counter without a limit) to the
 * print options.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenProductTest {

    /**
     * The rule deletes the folder after each test, so every test starts from the same three
     * photos.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ShopServer server;
    /**
     * The Camera folder is kept in a field so tests can add photos to it and build the absolute
     * paths they expect.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        server.useAsHttpProxy();
        // the phone: albums Camera and Trip in the media store, and room to copy photos
        File photos = tmp.newFolder("photos");
        camera = new File(photos, "Camera");
        File trip = new File(photos, "Trip");
        camera.mkdirs();
        trip.mkdirs();
        Files.copy(new File("stubs/shop/webalbum/trip/beach.jpg").toPath(), new File(camera, "beach.jpg").toPath());
        // a portrait photo with a face (red, for the detector below) low in the picture
        BufferedImage portrait = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = portrait.getGraphics();
        g.setColor(java.awt.Color.LIGHT_GRAY);
        g.fillRect(0, 0, 480, 640);
        // Pure red passes the detector's test (red above 200, green and blue below 80). The light
        // gray background fails on green and blue.
        g.setColor(java.awt.Color.RED);
        g.fillOval(210, 550, 60, 60);
        ImageIO.write(portrait, "jpg", new File(camera, "harbour.jpg"));
        Files.copy(new File("stubs/shop/webalbum/family/garden.jpg").toPath(), new File(trip, "garden.jpg").toPath());
        // Media store queries are answered by PhotoFolderProvider over the photos folder, so the
        // albums are the subfolders made above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PhotoFolderProvider(photos));
        // The arguments are the block count, the free blocks and the available blocks: 1048576 in
        // all, half of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @After
    public void tearDown() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    @Test
    public void bookLinkBuildsTheBookAndAsksForATheme() {
        Activity loader = openLink("stopbook://newwork?editortype=3050"
                + "&configurl=http://app.shop.example/config/sample_config.xml");
        // The theme screen is started for a result; 5600 is the request code the loader later
        // matches.
        IntentForResult themeRequest = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(ThemeSelectActivity.class.getName(), themeRequest.intent.getComponent().getClassName());
        assertEquals(5600, themeRequest.requestCode);
        // The editor is taken before any theme is chosen; the 24-page check at the end shows the
        // loader builds into this same object.
        BookEditor book = ((GlobalConfig) loader.getApplication()).getBookControl();
        assertEquals("3050", ((GlobalConfig) loader.getApplication()).getEditorNum());

        // the theme list offers the catalog's page theme; a tap on its sample and "예" picks it
        Activity themes = Robolectric.buildActivity(ThemeSelectActivity.class, themeRequest.intent).setup().get();
        // Without a forced layout the theme pager has no children, and getChildAt(0) would be
        // null.
        layout(themes);
        assertNotNull(find(themes.getWindow().getDecorView(), "Basic pages"));
        ViewGroup pager = themes.findViewById(R.id.themePager);
        pager.getChildAt(0).performClick();
        // "예" is the yes button of the confirmation dialog.
        click(ShadowDialog.getLatestDialog(), "예");
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertEquals("basic_page", shadowOf(themes).getResultIntent().getStringExtra("PAGE_ID"));

        // the loader builds the pages of that theme and goes on to the phone's albums
        shadowOf(loader).getNextStartedActivity();
        // The theme screen's result is passed on by hand to the loader's onActivityResult.
        shadowOf(loader).receiveResult(themeRequest.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        Intent albums = waitForNext(loader);
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals(24, book.getPageTotalCount());
        assertTrue(book.maxImageSelectCount() > 2);
    }

    @Test
    public void linkWithoutDataOrForAnotherEditorIsRefused() {
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup().get();
        // A VIEW intent with no data gives this toast and closes the bridge.
        assertEquals("URLScheme param error", ShadowToast.getTextOfLatestToast());
        assertTrue(bridge.isFinishing());

        // Editor type 3053 is one the bridge refuses: a dialog appears and nothing is started.
        bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("stopbook://newwork?editortype=3053&configurl=http://app.shop.example/config/sample_config.xml")))
                .setup().get();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(bridge.getString(R.string.notSupportEditor), shadowOf(refusal).getMessage().toString());
        assertEquals(null, shadowOf(bridge).getNextStartedActivity());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's listener runs through a posted message, hence the idle before
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.isFinishing());

        // a start-up address that refuses: its message with Retry; once it answers, Retry goes on
        server.on("/startup", request -> ShopServer.Reply.json(200, "{\"result\":-1,\"errormsg\":\"closed\"}"));
        bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("stopbook://newwork?editortype=3050&startupurl=http://app.shop.example/startup"))).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // The refusal is the latest dialog until the start-up request comes back, so waiting for a
        // different dialog waits for that answer.
        while (ShadowDialog.getLatestDialog() == refusal && System.currentTimeMillis() < end) {
            idleAWhile();
        }
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals("closed", shadowOf(retry).getMessage().toString());
        // The second answer succeeds and names a config address, so the Retry tap should carry on
        // to the config loader.
        server.on("/startup", request -> ShopServer.Reply.json(200,
                "{\"result\":0,\"configurl\":\"http://app.shop.example/config/sample_config.xml\"}"));
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Sbook2ConfigLoaderActivity.class.getName(), waitForNext(bridge).getComponent().getClassName());
    }

    /** The phone's face detector, for the photos these tests make: a face is where the picture is red. */
    @Implements(android.media.FaceDetector.class)
    public static class ShadowRedFaceDetector {
        /**
         * FaceDetector.Face is an inner class, so creating a Face needs the detector instance
         * Robolectric injects here.
         */
        @RealObject
        android.media.FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, android.media.FaceDetector.Face[] faces) {
            // The bounds start inverted (left at the width, right at -1) so the first red pixel
            // sets them. If right is still negative, no red pixel was found.
            int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int c = bitmap.getPixel(x, y);
                    if (Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) {
                        left = Math.min(left, x);
                        top = Math.min(top, y);
                        right = Math.max(right, x);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (right < 0) {
                return 0;
            }
            // Only faces[0] is filled and 1 is returned, whatever the array's length: one face per
            // picture.
            faces[0] = ReflectionHelpers.callConstructor(android.media.FaceDetector.Face.class,
                    ClassParameter.from(android.media.FaceDetector.class, detector));
            ReflectionHelpers.setField(faces[0], "mConfidence", 0.9f);
            // The midpoint is the box centre, and the eye distance is half the box width. For
            // harbour.jpg as drawn that is about (240, 580) and 30.
            ReflectionHelpers.setField(faces[0], "mMidPointX", (left + right) / 2f);
            ReflectionHelpers.setField(faces[0], "mMidPointY", (top + bottom) / 2f);
            ReflectionHelpers.setField(faces[0], "mEyesDist", (right - left) / 2f);
            return 1;
        }
    }

    /**
     * Native graphics make bitmaps hold real pixels, which the face detector shadow reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowRedFaceDetector.class)
    public void calendarGetsAStartMonthAndThePhonePhotosInItsFrames() {
        Activity loader = openLink("stopbook://newwork?editortype=3060"
                + "&configurl=http://app.shop.example/config/calendar_config.xml");
        IntentForResult monthRequest = shadowOf(loader).getNextStartedActivityForResult();
        // This drops the plain queue's copy of the month request, as with the theme request above.
        shadowOf(loader).getNextStartedActivity();
        assertEquals(InputYearMonthActivity.class.getName(), monthRequest.intent.getComponent().getClassName());

        // the catalog has months 2025-01..2026-06 and the calendar twelve: it can start 2025-01..07
        Activity month = Robolectric.buildActivity(InputYearMonthActivity.class, monthRequest.intent).setup().get();
        idle();
        NumberPicker years = month.findViewById(R.id.picker_year);
        NumberPicker months = month.findViewById(R.id.picker_month);
        // Putting all four picker limits in one string makes a single failure report all of them.
        assertEquals("2025 2025 1 7", years.getMinValue() + " " + years.getMaxValue() + " "
                + months.getMinValue() + " " + months.getMaxValue());
        // Choosing March gives a first page of 202503. Eleven months on, index 11 is 202602.
        months.setValue(3);
        month.findViewById(R.id.btn_ok).performClick();
        shadowOf(loader).receiveResult(monthRequest.intent, shadowOf(month).getResultCode(), shadowOf(month).getResultIntent());
        Intent albumsIntent = waitForNext(loader);
        CalendarBook calendar = (CalendarBook) ((GlobalConfig) loader.getApplication()).getBookControl();
        assertEquals("cal_basic_202503", calendar.getPages().get(0).getSkinTagObj().getId());
        assertEquals("cal_basic_202602", calendar.getPages().get(11).getSkinTagObj().getId());

        // the albums: Camera first
        Activity albums = Robolectric.buildActivity(Sbook2AlbumSelectorActivity.class, albumsIntent).setup().get();
        idle();
        GridView albumGrid = albums.findViewById(R.id.albumGrid);
        layout(albums);
        // The album tile shows its photo count in brackets; it can only be found after layout has
        // made the tiles.
        assertNotNull(find(albumGrid.getChildAt(0), "Camera (2)"));
        assertNotNull(find(albumGrid.getChildAt(1), "Trip (1)"));
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);

        // the photo grid: a day header and the album's two photos
        Activity photos = Robolectric.buildActivity(Sbook2SubImageSelectorActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        idle();
        layout(photos);
        photos.findViewById(R.id.confirm).performClick();
        // Confirming with no photo chosen only shows the ask-to-select toast.
        assertEquals("사진을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        GridView grid = photos.findViewById(R.id.gridview);
        // Three items: the day header at position 0 and the two photos, which is why the loop
        // starts at 1.
        assertEquals(3, grid.getCount());
        for (int i = 1; i < grid.getCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
            idle();
        }
        assertEquals("2", ((TextView) photos.findViewById(R.id.currentSelectCnt)).getText().toString());
        List<String> placed = placedPhotos(calendar);
        assertEquals(2, placed.size());
        assertTrue(placed.contains(new File(camera, "beach.jpg").getAbsolutePath()));
        assertTrue(placed.contains(new File(camera, "harbour.jpg").getAbsolutePath()));

        // not all frames are full: go on anyway; the template has title macros: the title, then
        // no automatic adjustment: the editor (Sbook2EditActivityTest opens it)
        photos.findViewById(R.id.confirm).performClick();
        // "예" answers the not-all-frames-full question by going on anyway.
        click(ShadowDialog.getLatestDialog(), "예");
        idle();
        Intent titleIntent = shadowOf(photos).getNextStartedActivity();
        Activity title = Robolectric.buildActivity(BookTitleActivity.class, titleIntent).setup().get();
        ((TextView) title.findViewById(R.id.inputTextTitle)).setText("Our year");
        title.findViewById(R.id.btn_next).performClick();
        assertEquals("Our year", calendar.getBookTitle());
        // "아니오" declines automatic adjustment, so the title screen goes straight to the editor.
        click(ShadowDialog.getLatestDialog(), "아니오");
        Intent editIntent = shadowOf(title).getNextStartedActivity();
        assertEquals(Sbook2EditActivity.class.getName(), editIntent.getComponent().getClassName());
        assertTrue(photos.isFinishing() && albums.isFinishing());
        assertEquals(2, placedPhotos(calendar).size());

        // or "예": SmartBuildActivity shows the photos and places them by their faces, then the editor
        ImageFrameTag frame = frameOf(calendar, new File(camera, "harbour.jpg"));
        RectF visible = frame.getInsertRect();
        visible.offset(frame.getRect().left, frame.getRect().top);
        float top = frame.getImage().getRect().top;
        // A second title screen from the same intent takes the other branch this time.
        title = Robolectric.buildActivity(BookTitleActivity.class, titleIntent).setup().get();
        title.findViewById(R.id.btn_next).performClick();
        click(ShadowDialog.getLatestDialog(), "예");
        Intent buildIntent = shadowOf(title).getNextStartedActivity();
        assertEquals(SmartBuildActivity.class.getName(), buildIntent.getComponent().getClassName());
        // the slideshow never ends: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        Activity build = Robolectric.buildActivity(SmartBuildActivity.class, buildIntent).setup().get();
        awaitMessage();
        assertEquals("100%", ((TextView) build.findViewById(R.id.progress)).getText().toString());
        // the face sat below the frame's visible part; the picture moved up just enough to show it
        RectF face = frame.getImage().getmFaceBounds();
        // Before the build the face's bottom lay below the visible area. After it, image top plus
        // face bottom equals the visible bottom within 0.01: the picture moved up by exactly the
        // overhang.
        assertTrue(top + face.bottom > visible.bottom);
        assertEquals(visible.bottom, frame.getImage().getRect().top + face.bottom, 0.01f);
        click(ShadowDialog.getLatestDialog(), "확인");
        // With the choreographer paused, 100 ms of clock lets the dialog's click and the editor
        // start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Sbook2EditActivity.class.getName(), shadowOf(build).getNextStartedActivity().getComponent().getClassName());
        assertTrue(build.isFinishing());
    }

    @Test
    public void smartPhotobookPutsThePhotosIntoPagesByTime() throws Exception {
        // eight more photos in three bursts, hours apart: with the two above, three photos a page
        for (int i = 0; i < 8; i++) {
            File photo = new File(camera, "burst" + i + ".jpg");
            Files.copy(new File("stubs/shop/webalbum/family/garden.jpg").toPath(), photo.toPath());
            // i / 3 groups the photos 0,0,0,1,1,1,2,2, dated 15, 10 and 5 hours back, one minute
            // apart inside a group. For example, i = 4 is 10 hours ago plus 4 minutes. beach.jpg
            // and harbour.jpg keep their current modification times.
            photo.setLastModified(System.currentTimeMillis() - (3 - i / 3) * 3600_000L * 5 + i * 60_000L);
        }
        Activity loader = openLink("stopbook://newwork?editortype=3054&framecount=3"
                + "&configurl=http://app.shop.example/config/smart_config.xml");
        Intent albumsIntent = shadowOf(loader).getNextStartedActivity();
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), albumsIntent.getComponent().getClassName());
        BookEditor book = ((GlobalConfig) loader.getApplication()).getBookControl();

        Activity albums = Robolectric.buildActivity(Sbook2AlbumSelectorActivity.class, albumsIntent).setup().get();
        Activity photos = openCamera(albums);
        GridView grid = photos.findViewById(R.id.gridview);
        // The first click picks position 1, which follows the header at position 0.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        idle();
        assertEquals("1", ((TextView) photos.findViewById(R.id.currentSelectCnt)).getText().toString());
        photos.findViewById(R.id.confirm).performClick();
        // With framecount=3 the confirm button refuses a single photo and shows the three-photo
        // minimum toast.
        assertEquals("상품을 자동완성하려면 사진이 최소 3장 필요합니다.", ShadowToast.getTextOfLatestToast());
        for (int i = 2; i < grid.getCount(); i++) {
            layout(photos);
            // The grid may have scrolled, so the child index is the position minus the first
            // visible one. Re-running layout keeps the children current.
            grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, grid.getAdapter().getItemId(i));
            idle();
        }
        assertEquals("10", ((TextView) photos.findViewById(R.id.currentSelectCnt)).getText().toString());

        // the title, then the smart build: the photos grouped into pages, faces, the editor
        photos.findViewById(R.id.confirm).performClick();
        idle();
        Activity title = Robolectric.buildActivity(BookTitleActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        title.findViewById(R.id.btn_next).performClick();
        ShadowChoreographer.setPaused(true);
        Activity build = Robolectric.buildActivity(SmartBuildActivity.class, shadowOf(title).getNextStartedActivity()).setup().get();
        awaitMessage();
        // The finished-photobook message confirms the smart build ran to the end.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("포토북이 완성되었습니다."));
        // the cover takes the first photo; three pages of three, each on the layout for three
        assertEquals(10, placedPhotos(book).size());
        assertEquals(3, book.getPages().size());
        for (PageModel page : book.getPages()) {
            assertEquals("layout_3", page.getLayoutId());
        }
        click(ShadowDialog.getLatestDialog(), "확인");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Sbook2EditActivity.class.getName(), shadowOf(build).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printsLinkGoesThroughItsLoaderToThePickersAndThePrintOptions() {
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("stopbook://newwork?editortype=3010&configurl=http://app.shop.example/config/prints_config.xml")))
                .setup().get();
        // Prints go to ConfigDownAcitivity, not to Sbook2ConfigLoaderActivity as the other
        // products do.
        Intent next = shadowOf(bridge).getNextStartedActivity();
        assertEquals(ConfigDownAcitivity.class.getName(), next.getComponent().getClassName());
        Activity loader = Robolectric.buildActivity(ConfigDownAcitivity.class, next).setup().get();
        Intent albumsIntent = waitForNext(loader);
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), albumsIntent.getComponent().getClassName());

        Activity albums = Robolectric.buildActivity(Sbook2AlbumSelectorActivity.class, albumsIntent).setup().get();
        Activity photos = openCamera(albums);
        GridView grid = photos.findViewById(R.id.gridview);
        for (int i = 1; i < grid.getCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, 0);
            idle();
        }
        // The print count lives on the print editor control, not on the book editor.
        assertEquals(2, ((GlobalConfig) loader.getApplication()).getPrintEditorControl().getImageSelectCount());
        // prints have no limit: the counter shows the count alone
        assertEquals("2", ((TextView) photos.findViewById(R.id.currentSelectCnt)).getText().toString());
        assertEquals(View.GONE, photos.findViewById(R.id.maxSelectCnt).getVisibility());
        photos.findViewById(R.id.confirm).performClick();
        idle();
        Intent options = shadowOf(photos).getNextStartedActivity();
        assertEquals(PrintsOptionActivity.class.getName(), options.getComponent().getClassName());
        assertTrue(photos.isFinishing() && albums.isFinishing());
    }

    @Test
    public void idPhotoFillsEachFrameOfItsGroupAndMultiGoodsOpens() throws Exception {
        // the sample page's two frames made one group of like frames, as on an ID photo sheet
        byte[] sheet = new String(Files.readAllBytes(new File("stubs/shop/skins/basic_page_1.xml").toPath()), "UTF-8")
                .replace("x=\"320\" y=\"40\" width=\"235\" height=\"300\" angle=\"0\" id=\"f2\"",
                        "x=\"320\" y=\"40\" width=\"250\" height=\"180\" angle=\"0\" id=\"f1\"").getBytes("UTF-8");
        // The server hands out these rewritten bytes for the sample page while the loader
        // downloads skins.
        server.on("/skins/basic_page_1.xml", request -> new ShopServer.Reply(200, "text/xml", sheet));
        Activity loader = openLink("stopbook://newwork?editortype=3030"
                + "&configurl=http://app.shop.example/config/idphoto_config.xml");
        Intent albumsIntent = shadowOf(loader).getNextStartedActivity();
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), albumsIntent.getComponent().getClassName());
        BookEditor book = ((GlobalConfig) loader.getApplication()).getBookControl();
        assertTrue(book instanceof IdPhotoEditor);
        Activity photos = openCamera(Robolectric.buildActivity(Sbook2AlbumSelectorActivity.class, albumsIntent).setup().get());
        GridView grid = photos.findViewById(R.id.gridview);
        for (int i = 1; i < grid.getCount(); i++) {
            grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
            idle();
        }
        // the first photo fills the cover's frame, the second both frames of the page's group,
        // each picture in the same place in its own frame
        List<ImageFrameTag> group = new ArrayList<>();
        for (PageModel page : book.getAllEditDataStructres()) {
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                if ("f1".equals(frame.getId()) && frame.getImage() != null) {
                    group.add(frame);
                }
            }
        }
        assertEquals(2, group.size());
        RectF first = group.get(0).getImage().getRect();
        RectF second = group.get(1).getImage().getRect();
        // Each image sits at the same offset from its own frame's corner on both axes.
        assertEquals(first.left - group.get(0).getFloatX(), second.left - group.get(1).getFloatX(), 0.01f);
        assertEquals(first.top - group.get(0).getFloatY(), second.top - group.get(1).getFloatY(), 0.01f);
        // The second picture covers its whole frame, so the frame shows no empty edge.
        assertTrue(second.contains(group.get(1).getRect()));

        // the multi-goods sample opens its pickers too
        loader = openLink("stopbook://newwork?editortype=3041"
                + "&configurl=http://app.shop.example/config/multigoods_config.xml");
        // The multi-goods link also goes straight on to the album picker after loading.
        assertEquals(Sbook2AlbumSelectorActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((GlobalConfig) loader.getApplication()).getBookControl() instanceof MultiFancyEditor);
    }

    /** Sends the shop page's VIEW intent and returns the config loader it opens, once it has loaded. */
    private Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity bridge = Robolectric.buildActivity(URLSchemeBridgeActivity.class, view).setup().get();
        Intent next = shadowOf(bridge).getNextStartedActivity();
        assertEquals(Sbook2ConfigLoaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bridge.isFinishing());
        Activity loader = Robolectric.buildActivity(Sbook2ConfigLoaderActivity.class, next).setup().get();
        // The wait gives up after 15 seconds of real time and still returns the loader, so the
        // callers' next assertion reports the timeout.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(loader).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idleAWhile();
        }
        return loader;
    }

    /** The picture frame holding this photo file. */
    private static ImageFrameTag frameOf(BookEditor book, File photo) {
        for (PageModel page : book.getAllEditDataStructres()) {
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                // Frames are matched by absolute file path, and the first frame holding the photo
                // wins.
                if (frame.getImage() != null && photo.getAbsolutePath().equals(frame.getImage().getFileName())) {
                    return frame;
                }
            }
        }
        // A photo found in no frame fails the test here, rather than letting a null reach the
        // caller.
        throw new AssertionError(photo + " not placed");
    }

    /** Taps the album list's first album, Camera; returns its photo grid once it has loaded. */
    private static Activity openCamera(Activity albums) {
        idle();
        layout(albums);
        GridView albumGrid = albums.findViewById(R.id.albumGrid);
        // Camera is taken to be the first album, as the calendar test's album check shows.
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
        Activity photos = Robolectric.buildActivity(Sbook2SubImageSelectorActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        idle();
        layout(photos);
        return photos;
    }

    /** Moves the clock on until a message (not a progress dialog) shows. */
    private static void awaitMessage() {
        long end = System.currentTimeMillis() + 60000;
        // ProgressDialog is a kind of AlertDialog, so both tests are needed to skip progress
        // dialogs. The wait is capped at 60 seconds of real time.
        while ((!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && System.currentTimeMillis() < end) {
            // 100 ms of looper clock per pass lets animations and delayed posts move on while the
            // choreographer is paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    private static Intent waitForNext(Activity activity) {
        long end = System.currentTimeMillis() + 15000;
        // If nothing is started within 15 seconds, this returns null and the caller's next call
        // fails.
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idleAWhile();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idleAWhile() {
        idle();
        sleep();
    }

    private static void sleep() {
        try {
            // 50 ms of real time lets background threads do their work between looper drains.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that a wait which was interrupted stays visible
            // to the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Lets background loads finish and their results reach the main thread. */
    private static void idle() {
        // Twenty rounds of drain and sleep give background loads about one second, and the final
        // drain delivers what they posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The photos in the book's picture frames, every page. */
    private static List<String> placedPhotos(BookEditor book) {
        List<String> placed = new ArrayList<>();
        for (PageModel page : book.getAllEditDataStructres()) {
            page.refreshImageFrameList();
            for (ImageFrameTag frame : page.getImageFrameList()) {
                if (frame.getImage() != null) {
                    placed.add(frame.getImage().getFileName());
                }
            }
        }
        return placed;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact specs make every view measure against a fixed 1080 by 1920 screen, whatever the
        // content asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, String label) {
        View button = find(dialog.getWindow().getDecorView(), label);
        // The label becomes the failure message, so a missing or non-button view names the text
        // that was looked for.
        assertTrue(label, button instanceof Button);
        button.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares any CharSequence, so styled text matches as well as plain
        // strings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first and returns the first match in child order, so duplicate
        // labels resolve to the earliest.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
