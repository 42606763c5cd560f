/*
 * Drives the manifest's launcher, AppStartActivity, against a local ShopServer installed as HTTP
 * proxy. It checks the start-up requests and their order, the optional and critical update
 * prompts, the error dialog whose retry reruns the failed task, and the developer StartActivity.
 * Network answers come back off the main thread, so until() keeps idling the main looper until a
 * condition holds or 20 seconds pass. Each test gets its own server, started before and stopped
 * after, and tests change answers with server.on before or between launches.
 */
package com.zentalin.ilark.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zentalin.ilark.push.PushTokenHelper;
import com.zentalin.stopbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.error.ErrorMessages;
import shopserver.ShopServer;

/** The launcher's start-up tasks against the replacement shop server, and the developer launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The path of the first start-up request; the error test rewrites its answer.
     */
    private static final String ADDRESS = "/mobile_protocol/M_GetServerAddress.php";

    private ShopServer server;
    private Activity start;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        // Routes the app's requests to this server, which is why every request's host can be
        // checked below.
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    /**
     * Idles the main looper and sleeps 20 ms per round until the condition holds or 20 seconds
     * pass, then asserts so a timeout fails with "timed out".
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the manifest's launcher, as the launcher icon does. */
    private void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launch intent points at AppStartActivity before building
        // it.
        assertEquals(AppStartActivity.class.getName(), intent.getComponent().getClassName());
        start = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
    }

    private Intent nextScreen() throws InterruptedException {
        // Peek waits without consuming the intent; get then takes it, so the next call sees the
        // next started screen.
        until(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    private static AlertDialog dialogAfter(AlertDialog previous) throws InterruptedException {
        // The latest dialog stays the old one until the app shows another, so the wait requires a
        // different, showing dialog; without it a retry that has not yet answered would match at
        // once.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherRegistersTheDeviceAndOpensTheWebShopOnTheServersHomeUrl() throws Exception {
        launch();
        Intent web = nextScreen();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("home", web.getStringExtra(WebBrowserActivity.INTENT_KEY));
        // The launcher finishes itself once it hands over to the web shop.
        assertTrue(start.isFinishing());

        List<String> asked = new ArrayList<>();
        for (ShopServer.Request request : server.getRequests()) {
            asked.add(request.getPath());
            assertEquals("app.shop.example", request.getHost());
        }
        // The exact order is server address, then version check, then device registration, with
        // nothing else in between.
        assertEquals(Arrays.asList(ADDRESS, "/mobile_protocol/M_GetVersionInfo.php",
                "/mobile_protocol/M_SendDeviceInfo.php"), asked);
        assertEquals("stopbook", server.getRequests(ADDRESS).get(0).param("app_part"));
        // The push token sent in the one registered device's record.
        String token = server.getMobileProtocol().getDevices().values().iterator().next().get("pushtoken");
        assertNotEquals("", token);
        assertEquals(PushTokenHelper.PUSH_TOKEN, token);

        WebBrowserActivity shop = Robolectric.buildActivity(WebBrowserActivity.class, web).setup().get();
        // The shop opens the home URL given by the server, with the app_check_val parameter added.
        assertEquals("http://app.shop.example/main/?app_check_val=APP_CHECK_VALUE",
                shadowOf(shop.getBaseWebView()).getLastLoadedUrl());
    }

    @Test
    public void anUpdateAnswerShowsThePrompt() throws Exception {
        // a newer version: optional, "later" goes on to the web shop
        server.getMobileProtocol().setLatestVersion("1.1");
        launch();
        AlertDialog optional = dialogAfter(null);
        // The negative button is "later", which carries on to the web shop.
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(WebBrowserActivity.class.getName(), nextScreen().getComponent().getClassName());

        // critical (the server also says normal): only the store or leaving
        server.on("/mobile_protocol/M_GetVersionInfo.php", r -> ShopServer.Reply.json(200,
                "{\"criticalupdate\":\"YES\",\"normalupdate\":\"YES\",\"lastversion\":\"2.0\"}"));
        launch();
        // Passing the optional dialog means only a dialog shown by this second launch matches.
        AlertDialog critical = dialogAfter(optional);
        // The negative button of the critical prompt is the exit choice, labelled "종료".
        assertEquals("종료", critical.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        critical.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for the app.
        assertEquals("market://details?id=com.zentalin.stopbook", nextScreen().getDataString());
        assertTrue(start.isFinishing());
        // only the first start went on to register the device
        assertEquals(1, server.getRequests("/mobile_protocol/M_SendDeviceInfo.php").size());
    }

    @Test
    public void anErrorAnswerShowsTheRetryDialogAndRetryRunsTheTaskAgain() throws Exception {
        // A 300 status is shown with the message for error -503.
        server.on(ADDRESS, r -> ShopServer.Reply.json(300, "{}"));
        launch();
        AlertDialog dialog = dialogAfter(null);
        assertEquals(ErrorMessages.getErrorMassage(-503), shadowOf(dialog).getMessage().toString());

        // Each row pairs a reply with the error code whose message must appear after retry; a null
        // reply means the server is stopped.
        Object[][] answers = {
                {ShopServer.Reply.json(400, "{}"), -504},
                {ShopServer.Reply.html("<html>maintenance</html>"), -10001},
                {null, -1}, // no answer: the server is down
        };
        for (Object[] answer : answers) {
            if (answer[0] == null) {
                server.stop();
            } else {
                // Each lambda returns the reply from its own row, replacing the previous rule for
                // the path.
                server.on(ADDRESS, r -> (ShopServer.Reply) answer[0]);
            }
            // The positive button is retry, which sends the address request again.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialog = dialogAfter(dialog);
            assertEquals(ErrorMessages.getErrorMassage((int) answer[1]), shadowOf(dialog).getMessage().toString());
        }

        // The last row left the server stopped, so the good answer is set, the server restarted
        // and the proxy installed again before the final retry.
        server.on(ADDRESS, r -> ShopServer.Reply.json(200, "{\"adminserveraddress\":\"http://app.shop.example\"}"));
        server.start();
        server.useAsHttpProxy();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WebBrowserActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Four address requests reached the server: the 300, the 400, the HTML page and the
        // success. The request made while it was stopped never arrived.
        assertEquals(4, server.getRequests(ADDRESS).size());
    }

    @Test
    public void developerLauncherHidesTheSystemUiAndItsButtonsOpenTheScreens() {
        StartActivity dev = Robolectric.buildActivity(StartActivity.class).setup().get();
        View content = dev.findViewById(R.id.fullscreen_content);
        // After a short delay the screen hides the navigation bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // A tap shows the system UI again, and after 3000 ms it is hidden once more.
        content.performClick();
        assertEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        dev.findViewById(R.id.go_basebrowser).performClick();
        assertEquals(WebBrowserActivity.class.getName(),
                shadowOf(dev).getNextStartedActivity().getComponent().getClassName());
        dev.findViewById(R.id.go_start).performClick();
        assertEquals(AppStartActivity.class.getName(),
                shadowOf(dev).getNextStartedActivity().getComponent().getClassName());
        dev.findViewById(R.id.go_imageselector).performClick();
        // The image-selector button starts no screen.
        assertNull(shadowOf(dev).getNextStartedActivity());
    }
}
