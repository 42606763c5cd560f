/*
 * Drives the shop activity under Robolectric against a local shop server that the JVM uses as its
 * HTTP proxy. Before each test the connection addresses are set, so every button and back press
 * can be checked against a known URL. Page-to-app calls are replayed by fromPage on a plain
 * thread, and then the main looper is drained so the work they post shows on screen. Each test
 * opens its own activity through open. After every test the server is stopped and the proxy
 * setting is cleared.
 */
package com.zentalin.ilark.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.widget.TextView;

import com.zentalin.ilark.activities.fullscreen.StopTodayPrefs;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.push.PushTokenHelper;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.ConnectionInfo;
import app.shared.core.config.AppConfig;
import app.webbridge.WebAppInterface;
import shopserver.ShopServer;

/** The web shop (WebBrowserActivity): its buttons and back rules, the page bridge and the event popup. */
@RunWith(RobolectricTestRunner.class)
public class WebShopTest {

    private static final String ADMIN = "http://app.shop.example";
    private static final String HOME = ADMIN + "/main/?app_check_val=APP_CHECK_VALUE";
    private static final String CART = ADMIN + "/mypage/cart?app_method=";

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        // The server answers from the files under stubs/shop; the other tests in this document
        // read from that same folder.
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        // From here on, JVM requests for app.shop.example reach this local server, including the
        // test's own URL fetch further down.
        server.useAsHttpProxy();
        // the addresses ServerAddressTask sets from the server's answer (AppStartTest runs that task)
        ConnectionInfo info = AppConfig.getmConnectionInfo();
        // ConnectionInfo is one shared object from AppConfig, so these values must be in place
        // before open builds the activity that reads them.
        info.setmUrl(ADMIN);
        info.setmHomeUrl(HOME);
        info.setmCartUrl(CART);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the proxy after stopping the server keeps later tests from sending requests to
        // a server that is gone.
        ShopServer.clearHttpProxy();
    }

    /**
     * setup() takes the activity through create, start and resume. INTENT_KEY carries which shop
     * page the activity opens first.
     */
    private static WebBrowserActivity open(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.INTENT_KEY, page);
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    /** Runs page calls on a thread without a Looper, as the WebView's JavaBridge thread does. */
    private static void fromPage(Runnable calls) throws Exception {
        // A one-element array lets the lambda hand a throwable back out, since a captured local
        // must be effectively final.
        Throwable[] failure = new Throwable[1];
        // A freshly made Thread has no Looper, so bridge methods that touch views have to post to
        // the main thread, just as they would from the page.
        Thread bridge = new Thread(() -> {
            try {
                calls.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        bridge.start();
        // join() comes before failure[0] is read; it both waits for the calls and makes the
        // thread's write visible here.
        bridge.join();
        if (failure[0] != null) {
            // The bridge's exception is wrapped as the cause, so the test fails with its original
            // stack trace.
            throw new AssertionError(failure[0]);
        }
        // This runs what the bridge posted to the main thread; without it the screen assertions
        // would still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsLoadTheShopPagesAndBackFollowsItsRules() {
        WebBrowserActivity shop = open(WebBrowserActivity.INTENT_VALUE_HOME);
        ShadowWebView web = shadowOf(shop.getBaseWebView());
        assertEquals(HOME, web.getLastLoadedUrl());
        shop.findViewById(R.id.btnCart).performClick();
        assertEquals(CART, web.getLastLoadedUrl());
        shop.findViewById(R.id.btnMain).performClick();
        assertEquals(HOME, web.getLastLoadedUrl());
        shop.findViewById(R.id.btnRefresh).performClick();
        // Refresh must call reload() rather than load a URL again; the shadow counts reloads
        // separately.
        assertEquals(1, web.getReloadInvocations());
        shop.findViewById(R.id.actionMenu).performClick();
        // The menu button loads a javascript: URL that calls the page's showMenu function.
        assertEquals("javascript:showMenu()", web.getLastLoadedUrl());

        shop.findViewById(R.id.btn_cart).performClick();   // the toolbar's cart
        assertEquals(CART, web.getLastLoadedUrl());
        // With history available, back is expected to call goBack instead of showing a dialog.
        web.setCanGoBack(true);
        shop.onBackPressed();                              // a page: back in the history
        assertEquals(1, web.getGoBackInvocations());
        shop.getBaseWebView().loadUrl("https://mobile.inicis.com/smart/payment/");
        // canGoBack is still true here, yet goBack stays at 1: the payment-page check runs before
        // the history check.
        shop.onBackPressed();                              // a payment page: stays, says why
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // btnMain loads HOME again, and HOME is the page on which back asks whether to exit.
        shop.findViewById(R.id.btnMain).performClick();
        shop.onBackPressed();                              // the exit URL: asks first
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog button clicks reach their listener through a posted message, so the looper
        // must run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shop.isFinishing());

        // opened on the cart (loadpage=cart): back on the cart goes home
        WebBrowserActivity cart = open(WebBrowserActivity.INTENT_VALUE_CART);
        ShadowWebView cartWeb = shadowOf(cart.getBaseWebView());
        assertEquals(CART, cartWeb.getLastLoadedUrl());
        cart.onBackPressed();
        // Back on the cart is a loadUrl of HOME, not a history step, which the zero goBack count
        // confirms.
        assertEquals(HOME, cartWeb.getLastLoadedUrl());
        assertEquals(0, cartWeb.getGoBackInvocations());
    }

    @Test
    public void pageCallsThroughTheBridgeReachTheScreen() throws Exception {
        // A known ANDROID_ID makes the bridge's getDeviceId answer predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-7");
        WebBrowserActivity shop = open(WebBrowserActivity.INTENT_VALUE_HOME);
        // The activity registers its bridge under the JavaScript name "android"; that name is how
        // the page reaches it.
        WebAppInterface bridge = (WebAppInterface) shadowOf(shop.getBaseWebView()).getJavascriptInterface("android");
        assertEquals("device-7", bridge.getDeviceId());
        assertEquals("1.0", bridge.getAppVersion());
        // getPushToken returns the static PUSH_TOKEN kept by PushTokenHelper.
        assertEquals(PushTokenHelper.PUSH_TOKEN, bridge.getPushToken());

        // All five calls are made in one bridge run, so a single looper drain applies them
        // together.
        fromPage(() -> {
            bridge.setPageTitle("Cart");
            bridge.setCartCount("3");
            bridge.toolbarVisibility(false);
            bridge.setWebViewLandscapeMode(true);
            bridge.showDialog("Notice", "Saved", "OK");
        });
        assertEquals("Cart", ((TextView) shop.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("3", ((TextView) shop.findViewById(R.id.cart_num_view)).getText().toString());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.cart_num_view_container).getVisibility());
        // The string "3" is parsed into the number 3 and also stored on the application object,
        // not only shown on screen.
        assertEquals(3, ((GlobalConfig) shop.getApplication()).getCartCount());
        assertEquals(View.GONE, shop.findViewById(R.id.toolbar_webbrower).getVisibility());
        // Asking for landscape mode gives a sensor-driven orientation rather than a fixed
        // landscape one.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, shop.getRequestedOrientation());
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The picked file holds the four bytes "jpeg", so a later read of the target shows whether
        // the copy happened.
        File picked = new File(shop.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), "jpeg".getBytes());
        // The test never creates the page folder under the files directory; the result handling
        // has to write the file there on its own.
        File target = new File(shop.getFilesDir(), "page/photo.jpg");
        fromPage(() -> {
            bridge.onReceiveCartCount("0");
            bridge.showToolbar();
            bridge.openFile(target.getPath());
        });
        // A count of "0" hides the badge as INVISIBLE, not GONE, so the toolbar keeps its layout.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.cart_num_view_container).getVisibility());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.toolbar_webbrower).getVisibility());
        // the picked file fills the page's path and the page reloads
        ShadowActivity.IntentForResult chooser = shadowOf(shop).getNextStartedActivityForResult();
        // This request code must match the one the activity checks when the chooser's result comes
        // back.
        assertEquals(10002, chooser.requestCode);
        // The result goes to the activity's onActivityResult, with the picked file's Uri as its
        // data.
        shadowOf(shop).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("jpeg", new String(Files.readAllBytes(target.toPath())));
        // The reload count starts fresh for this activity, so 1 means exactly one reload after the
        // copy.
        assertEquals(1, shadowOf(shop.getBaseWebView()).getReloadInvocations());
    }

    @Test
    public void theHomePagesEditorLinkOpensTheDeepLinkScreen() throws Exception {
        String page;
        // The home page is fetched through the proxy, so it is the same page the WebView would be
        // served.
        try (InputStream in = new URL(HOME).openStream()) {   // through the JVM's proxy setting
            page = new String(in.readAllBytes(), "UTF-8");
        }
        // The pattern captures the href of the element whose id is newbook. The href is
        // HTML-escaped, which is why &amp; is turned back into & below.
        Matcher link = Pattern.compile("id=\"newbook\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        WebBrowserActivity shop = open(WebBrowserActivity.INTENT_VALUE_HOME);
        WebView web = shop.getBaseWebView();
        // shouldOverrideUrlLoading returning true means the client handled the link itself rather
        // than letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&")));
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals("newwork", intent.getData().getHost());
        // resolveActivity checks that the manifest routes the started intent to the deep-link
        // activity.
        assertEquals(URLSchemeBridgeActivity.class.getName(),
                shop.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void aCancelledFileChooserStillAnswersThePage() {
        WebBrowserActivity shop = open(WebBrowserActivity.INTENT_VALUE_HOME);
        WebView web = shop.getBaseWebView();
        List<Uri[]> answers = new ArrayList<>();
        // a file input, then an image-only one (the image picker): each cancelled
        for (String accept : new String[] {"*/*", "image/*"}) {
            // answers::add serves as the page's value callback, so each answer the chooser gives
            // is appended to the list.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, new FileChooserParams() {
                @Override public int getMode() { return MODE_OPEN; }
                @Override public String[] getAcceptTypes() { return new String[] {accept}; }
                @Override public boolean isCaptureEnabled() { return false; }
                @Override public CharSequence getTitle() { return null; }
                @Override public String getFilenameHint() { return null; }
                @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(accept); }
            });
            ShadowActivity.IntentForResult chooser = shadowOf(shop).getNextStartedActivityForResult();
            // A cancel carries no data intent, which is what a user backing out of the picker
            // produces.
            shadowOf(shop).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        }
        // Two null entries mean each cancelled chooser called the callback exactly once, with
        // null, for both accept types.
        assertEquals(Arrays.asList(null, null), answers);
    }

    @Test
    public void eventPopupShowsUntilDontShowTodayIsTicked() throws Exception {
        WebBrowserActivity shop = open(WebBrowserActivity.INTENT_VALUE_HOME);
        // what onCreate runs for the package the code gates the event on (com.zentalin.jumbo)
        shop.runEventInfoTask();
        // The event task fetches from the server off the main thread, so the test waits up to 15
        // seconds of real time. Each pass idles the main looper so the result can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(shop).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent intent = shadowOf(shop).getNextStartedActivity();
        assertEquals(WebPopupActivity.class.getName(), intent.getComponent().getClassName());

        WebPopupActivity popup = Robolectric.buildActivity(WebPopupActivity.class, intent).setup().get();
        // The popup loads the event page at the address the task handed it.
        assertEquals(ADMIN + "/event/popup?no=1",
                shadowOf((WebView) popup.findViewById(R.id.ilarkWebView)).getLastLoadedUrl());
        // Ticking the box and then closing is what stores the stop-for-today choice.
        popup.findViewById(R.id.checkBox_stopShowToday).performClick();
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());

        // the page asks for the popup again the same day: nothing opens
        WebAppInterface bridge = (WebAppInterface) shadowOf(shop.getBaseWebView()).getJavascriptInterface("android");
        // The same popup address asked for through the bridge is now ignored, so nothing is
        // started.
        fromPage(() -> bridge.goPopup(ADMIN + "/event/popup?no=1"));
        assertNull(shadowOf(shop).getNextStartedActivity());
        // This sets the stop-today flag back to false.
        StopTodayPrefs.getInstanse(shop).putStopTodayPopup(false, "");   // the prefs object outlives this test
    }
}
