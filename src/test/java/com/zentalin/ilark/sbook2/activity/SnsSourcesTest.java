/*
 * Checks the photo-source screens against a local ShopServer that serves the stub shop and stands
 * in for the social APIs over HTTPS. It is wired in through proxies, Facebook's API_HOST field and
 * the facebook and kakao host properties. Setup loads the sample config into the GlobalConfig
 * application and builds a BookEditor with an empty frame selected. Each test signs in where the
 * source needs it, opens a selector, waits for its grid and compares listed() with BY_DAY.
 * Teardown undoes all routing and every sign-in so nothing carries into the next test.
 */
package com.zentalin.ilark.sbook2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.kakao.auth.Session;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import album.config.ImageFrameTag;
import app.calendar.BookEditor;
import app.lib.core.parser.CatalogParser;
import app.printconfig.ConfigParser;
import belrarel.download.DownloadTaskListener;
import app.sns.loader.SnsImageLoader;
import app.social.facebook.FacebookManager;
import app.social.instagram.InstagramManager;
import app.storage.AppStorage;
import shopserver.ShopServer;

/**
 * Each photo source the album selector opens (location 101 Kakao Story, 102 Facebook, 103 Instagram, 200 web
 * album) lists the replacement server's four photos in Sbook2SubImageSelector2 or Sbook2SubImageSelectorActivity,
 * grouped by day, newest first, and closes its loading progress.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsSourcesTest {

    /** Stands in for the config loader that builds the editor: it downloads the book's resources. */
    public static class EditorHost extends android.app.Activity implements DownloadTaskListener {
        /**
         * Set by the test before the download starts; the callback uses it to run the second
         * download stage.
         */
        BookEditor book;
        boolean loaded;

        /**
         * A successful request 0 starts the default theme download. Any other report, including a
         * failed first stage, sets loaded, so a wait on loaded also ends on failure.
         */
        @Override
        public void belrarelResourceDonwloadTaskListener(int requestCode, int errorCode, Object object) {
            if (requestCode == 0 && errorCode == 0) book.runDefaultThemeResDownload(); else loaded = true;
        }
    }

    private ShopServer server;

    @Before
    public void start() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        // start returns the server's port, and host points every redirected API at this server.
        String host = "http://127.0.0.1:" + server.start();
        server.useAsHttpProxy();
        server.getSocialApis().useAsHttpsProxy();
        FacebookManager.API_HOST = host;
        System.setProperty("facebook.graph.host", host);
        System.setProperty("kakao.api.host", host);
        GlobalConfig app = (GlobalConfig) RuntimeEnvironment.getApplication();
        app.setConfigXMLObj(new ConfigParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/shop/config/sample_config.xml")), StandardCharsets.UTF_8)));
        // Built with no catalog and an empty frame selected, and not kept in a field; the web
        // album test builds its own editor with real pages.
        new BookEditor(Robolectric.setupActivity(android.app.Activity.class), "3050", true, app.getConfigXMLObj(), null, null).setmSelectImageFrame(new ImageFrameTag());
    }

    @After
    public void stop() {
        server.stop();
        ShopServer.clearHttpProxy();
        shopserver.SocialApis.clearHttpsProxy();
        System.clearProperty("facebook.graph.host");
        System.clearProperty("kakao.api.host");
        LoginManager.getInstance().logOut();
        Session.getCurrentSession().close();
        // Logging out, closing the session and clearing the token keep one test's sign-in from
        // letting another source list photos.
        InstagramManager.getInstance(RuntimeEnvironment.getApplication()).saveAccessToken(null);
    }

    /** Opens the sub-selector at a location, as AlbumSourceSelector does, and waits for its grid. */
    private static <T extends android.app.Activity> T open(Class<T> type, int location) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("location", location));
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T selector = Robolectric.buildActivity(type, intent).setup().get();
        GridView grid = selector.findViewById(R.id.gridview);
        // Waits up to idleUntil's 10 seconds for a non-empty grid. A timeout is not reported here;
        // it shows up later as a wrong listing.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return selector;
    }

    /**
     * Shows every grid cell: "yyyy-MM-dd" for a day's header, "photo" for a photo whose thumbnail was
     * downloaded into the app's SNS folder.
     */
    private static String listed(android.app.Activity selector) {
        GridView grid = selector.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Binds every cell once, as scrolling would, before the loop below waits for the
            // photos' thumbnails.
            adapter.getView(i, null, grid);
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            DateItem item = (DateItem) adapter.getItem(i);
            if (!item.isDateColumn()) {
                SnsImageLoader.SnsImage image = ((SnsImageItem) item).snsImageInfo;
                // Each photo must have its thumbnail file, and its path must lie under the app's
                // SNS root.
                idleUntil(image::existThumbnailFile);
                assertTrue(image.getLocalFullPath().startsWith(AppStorage.getInstance(selector).getAbsolute_dir_sns_root()));
            }
            // A header prints year, month and day joined by dashes, which BY_DAY expects
            // zero-padded, e.g. "2024-05-03". Every photo prints "photo", and one space separates
            // cells, trimmed at the end.
            items.append(item.isDateColumn() ? item.getYear() + "-" + item.getMm() + "-" + item.getDd() : "photo").append(' ');
        }
        assertNoProgressShown();
        return items.toString().trim();
    }

    private static void assertNoProgressShown() {
        // Fails if any ProgressDialog shown during the test is still showing, not only the latest
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * Used for Facebook and Instagram; Kakao Story goes through Sbook2SubImageSelectorActivity
     * instead.
     */
    private static String listed(int location) {
        return listed(open(Sbook2SubImageSelector2.class, location));
    }

    /**
     * Idles at least once and then repeats until done or 10 seconds have passed. It neither sleeps
     * nor asserts, so callers check the outcome themselves.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Four photos over three days, newest day first. Position 0 is the 2024-05-03 header and
     * position 1 is that day's first photo.
     */
    private static final String BY_DAY = "2024-05-03 photo photo 2024-05-01 photo 2024-04-20 photo";

    @Test
    public void webAlbumListsTheServersPhotosByDayAndAPickedOneGoesIntoTheFrame() throws Exception {
        // the editor the selector serves, with its pages, and the cover's frame selected
        GlobalConfig app = (GlobalConfig) RuntimeEnvironment.getApplication();
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        host.book = new BookEditor(host, "3050", true, app.getConfigXMLObj(), new CatalogParser().parse(
                new String(Files.readAllBytes(Paths.get("stubs/shop/theme/themes.xml")), StandardCharsets.UTF_8)), null);
        // Building the structure downloads resources; EditorHost's callback then runs the theme
        // download and finally sets loaded.
        host.book.runEditStructureBuilder();
        idleUntil(() -> host.loaded);
        // Selecting the first frame of the first page makes it the frame a picked photo is placed
        // into.
        ImageFrameTag cover = host.book.getAllEditDataStructres().get(0).getImageFrameList().get(0);
        host.book.setmSelectImageFrame(cover);

        // the album selector's external tab: the web album row, confirmed
        Sbook2AlbumSelectorActivity2 albums = Robolectric.setupActivity(Sbook2AlbumSelectorActivity2.class);
        ListView sources = albums.findViewById(R.id.externalImageList);
        // The last row of the external list is the web album. Clicking it opens a dialog, whose
        // confirm button is found by its text and pressed.
        sources.performItemClick(null, sources.getCount() - 1, 0);
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(confirm, albums.getString(R.string.confirm), View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        Sbook2SubImageSelector2 selector = open(Sbook2SubImageSelector2.class,
                shadowOf(albums).getNextStartedActivityForResult().intent);
        assertEquals(200, selector.getIntent().getIntExtra("location", 0));
        assertEquals(BY_DAY, listed(selector));
        GridView grid = selector.findViewById(R.id.gridview);
        // Position 1 is the first photo of 2024-05-03. Clicking it must finish the selector, make
        // that photo's local path the cover's image file name and set IMAGE_ADD in the result.
        grid.performItemClick(null, 1, 0);
        idleUntil(selector::isFinishing);
        String picked = ((SnsImageItem) grid.getAdapter().getItem(1)).snsImageInfo.getLocalFullPath();
        assertEquals(picked, cover.getImage().getFileName());
        assertTrue(shadowOf(selector).getResultIntent().getBooleanExtra("IMAGE_ADD", false));
    }

    @Test
    public void leavingTheWebAlbumBeforeItsPhotosArriveDoesNotCrash() {
        // Runs the lifecycle through to destroy at once, so the web album's load reports only
        // after its screen is gone.
        Robolectric.buildActivity(Sbook2SubImageSelector2.class, new Intent(RuntimeEnvironment.getApplication(),
                Sbook2SubImageSelector2.class).putExtra("location", 200)).setup().pause().stop().destroy();
        // loads run one after another: when this one reports, the left screen's has reported too
        boolean[] reported = {false};
        ((GlobalConfig) RuntimeEnvironment.getApplication()).getBookControl().getSnsImageManager().startImageLoad(new app.calendar.TaskListener() {
            @Override public void onTaskStart() {}
            @Override public void onProgressUpdate(int progress, int max, Object result) {}
            @Override public void onTaskComplete(Object result) { reported[0] = true; }
        });
        // idleUntil never fails on its own, so the flag is asserted afterwards.
        idleUntil(() -> reported[0]);
        assertTrue(reported[0]);
    }

    @Test
    public void kakaoStoryListsTheServersPhotosByDay() {
        // The session is opened before the selector is built, and teardown closes it again.
        Session.getCurrentSession().checkAndImplicitOpen();
        assertEquals(BY_DAY, listed(open(Sbook2SubImageSelectorActivity.class, 101)));
    }

    @Test
    public void facebookListsTheServersPhotosByDay() {
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        // Signs in on a throwaway activity; the idle runs the work the login posted to the main
        // thread before the selector opens.
        new FacebookManager(activity).login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BY_DAY, listed(102));
    }

    @Test
    public void instagramSignsInThroughTheRedirectAndListsTheServersPhotosByDay() {
        InstaLoginActivity login = Robolectric.setupActivity(InstaLoginActivity.class);
        WebView view = login.findViewById(R.id.instagramLoginView);
        // the host's part, as a WebView would: the login page redirects with a code
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, InstagramManager.REDIRECTION_URI + "?code=C0DE");
        idleUntil(login::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(BY_DAY, listed(103));
    }

    @Test
    public void cancelledInstagramSignInShowsTheMessageAndClosesItsProgress() {
        InstaLoginActivity login = Robolectric.setupActivity(InstaLoginActivity.class);
        WebView view = login.findViewById(R.id.instagramLoginView);
        WebViewClient page = shadowOf(view).getWebViewClient();
        // Reports the authentication page starting and finishing as a real load would, so any
        // progress shown for that page must be closed by the end.
        page.onPageStarted(view, InstagramManager.AUTHENTICATION_URL(), null);
        page.onPageFinished(view, InstagramManager.AUTHENTICATION_URL());
        // The error redirect must raise an alert whose message ends with the error_description,
        // plus signs turned into spaces, and must leave no progress showing.
        page.shouldOverrideUrlLoading(view, InstagramManager.REDIRECTION_URI
                + "?error=access_denied&error_reason=user_denied&error_description=The+user+denied+your+request.");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[오류]The user denied your request.", shadowOf(message).getMessage().toString());
        assertNoProgressShown();
        // Pressing the alert's positive button must finish the login screen with RESULT_CANCELED.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }
}
