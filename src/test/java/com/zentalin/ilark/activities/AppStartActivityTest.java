package com.zentalin.ilark.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import app.error.ErrorMessages;
import app.shared.core.config.AppConfig;
import shopserver.ShopServer;

/**
 * The launcher runs its start-up tasks against the shop server: it opens the web shop on the
 * home page the server's address gives, or stops at the update prompt of a mandatory update.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        server = new ShopServer(new File("stubs/shop"), "1.0");
        server.start();
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        ShopServer.clearHttpProxy();
    }

    private AppStartActivity launch() throws Exception {
        ActivityController<AppStartActivity> controller = Robolectric.buildActivity(AppStartActivity.class).setup();
        for (int i = 0; i < 100 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                break;
            }
            Thread.sleep(100);
        }
        return controller.get();
    }

    @Test
    public void opensTheWebShopOnTheServersHomePage() throws Exception {
        AppStartActivity activity = launch();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WebBrowserActivity.INTENT_VALUE_HOME, next.getStringExtra(WebBrowserActivity.INTENT_KEY));
        assertTrue(activity.isFinishing());
        String home = AppConfig.getmConnectionInfo().getmHomeUrl();
        assertTrue(home, home.endsWith("/main/?app_check_val=APP_CHECK_VALUE"));
        assertEquals(1, server.getRequests("/mobile_protocol/M_SendDeviceInfo.php").size());
    }

    @Test
    public void aMandatoryUpdateStopsAtTheUpdatePrompt() throws Exception {
        server.getMobileProtocol().setCriticalVersion("2.0");

        AppStartActivity activity = launch();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.getRequests("/mobile_protocol/M_SendDeviceInfo.php").isEmpty());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedRegistrationShowsTheRetryDialogAndRetryingRunsItAgain() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        server.on("/mobile_protocol/M_SendDeviceInfo.php", request -> calls.getAndIncrement() == 0
                ? ShopServer.Reply.text(400, "refused") : ShopServer.Reply.text(200, "OK"));

        AppStartActivity activity = launch();

        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(ErrorMessages.getErrorMassage(-504), shadowOf(retry).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(2, calls.get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
    }
}
