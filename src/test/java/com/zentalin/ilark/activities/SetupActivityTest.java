/*
 * Covers the settings screen, opened as a user would through the web shop's floating menu. Its
 * rows sign Kakao and Facebook accounts in and out, and its push switch and licence button are
 * checked too. A local ShopServer answers the Graph /v2.7/me call with a fixed profile, and the
 * facebook.graph.host property points the app's Graph calls at it. The standin.facebook.login
 * property, set to "cancel", makes the next Facebook login cancel. tearDown clears both properties
 * and signs out both services, because their sessions are process-wide and would carry over into
 * the next test.
 */
package com.zentalin.ilark.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.zentalin.ilark.activities.test.KakaoLoginActivity;
import com.zentalin.ilark.activities.test.KakaoSignupActivity;
import com.facebook.login.LoginManager;
import com.kakao.auth.Session;
import com.zentalin.stopbook.R;

import app.common.core.settings.AppSettings;
import app.shared.core.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The settings screen, opened from the web shop's floating menu: its rows sign the Kakao and Facebook
 * stand-in accounts in and out; the Facebook name comes from the Graph API of the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(new File("stubs/shop"), "1.0");
        // Registered before start, so the first profile request already gets this answer.
        server.on("/v2.7/me", req -> ShopServer.Reply.json(200, "{\"id\":\"1000002\",\"name\":\"Jin Park\"}"));
        // start() returns the port, which becomes the Graph host the app calls.
        System.setProperty("facebook.graph.host", "http://127.0.0.1:" + server.start());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("facebook.graph.host");
        System.clearProperty("standin.facebook.login");
        // Logging out of Facebook and closing the Kakao session keeps one test's sign-in from
        // showing up in another.
        LoginManager.getInstance().logOut();
        Session.getCurrentSession().close();
    }

    /**
     * A do-while always idles at least once; it gives up silently after 5 seconds and leaves the
     * check to the caller.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** Opens the settings as a user does: the web shop's floating menu, then its settings entry. */
    static ActivityController<SetupActivity> openFromShop() {
        // Set before the shop activity is built, so it has a home URL to load.
        AppConfig.getmConnectionInfo().setmHomeUrl("http://app.shop.example/main/");
        WebBrowserActivity shop = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        FloatingActionMenu menu = shop.findViewById(R.id.floatMenu);
        // Opened without animation, so the settings entry can be clicked at once.
        menu.open(false);
        shop.findViewById(R.id.fabSetup).performClick();
        // Choosing the entry also closes the menu.
        assertFalse(menu.isOpened());
        Intent setup = shadowOf(shop).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        // The controller is returned instead of the activity, so a test can pause and resume the
        // screen later.
        return Robolectric.buildActivity(SetupActivity.class, setup).setup();
    }

    /** The row's text and, when it offers logout, its sub-text. */
    private static String row(SetupActivity a, int textId, int subTextId) {
        String sub = ((TextView) a.findViewById(subTextId)).getText().toString().trim();
        // The sub-text is added only when present, for example "Jin Park / 로그아웃"; a signed-out row
        // is just its text.
        return ((TextView) a.findViewById(textId)).getText() + (sub.isEmpty() ? "" : " / " + sub);
    }

    @Test
    public void kakaoRowSignsInThroughSignupAndLoginThenOut() {
        ActivityController<SetupActivity> controller = openFromShop();
        SetupActivity setup = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // While signed out, the row shows the link text and no sub-text.
        assertEquals(setup.getString(R.string.kakao_link), row(setup, R.id.kakaologinText, R.id.kakaologinSubText));

        // While signed out, a click starts the signup screen, which in turn starts the login
        // screen, which signs in and finishes.
        setup.findViewById(R.id.kakaologinContainer).performClick();
        Intent signup = shadowOf(setup).getNextStartedActivity();
        KakaoSignupActivity signupActivity = Robolectric.buildActivity(KakaoSignupActivity.class, signup).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(signupActivity).getNextStartedActivity();
        assertEquals(KakaoLoginActivity.class.getName(), login.getComponent().getClassName());
        KakaoLoginActivity loginActivity = Robolectric.buildActivity(KakaoLoginActivity.class, login).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loginActivity.isFinishing());

        // Passes the screen through pause and resume, as coming back from the login screens would,
        // before the row is read again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kakao stand-in / 로그아웃", row(setup, R.id.kakaologinText, R.id.kakaologinSubText));

        // While signed in, the same row signs out.
        setup.findViewById(R.id.kakaologinContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.kakao_link), row(setup, R.id.kakaologinText, R.id.kakaologinSubText));
    }

    @Test
    public void facebookRowShowsGraphNameAfterLoginAndResetsOnLogout() {
        SetupActivity setup = openFromShop().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The first attempt is cancelled, so the row must still offer the link.
        System.setProperty("standin.facebook.login", "cancel");
        setup.findViewById(R.id.facebookLoginContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup.getString(R.string.facebook_link), row(setup, R.id.facebookloginText, R.id.faebookloginSubText));

        System.clearProperty("standin.facebook.login");
        setup.findViewById(R.id.facebookLoginContainer).performClick();
        // The Graph profile comes back asynchronously, so the looper is idled until the name
        // appears.
        idleUntil(() -> row(setup, R.id.facebookloginText, R.id.faebookloginSubText).startsWith("Jin Park"));
        assertEquals("Jin Park / 로그아웃", row(setup, R.id.facebookloginText, R.id.faebookloginSubText));
        // The app sends its token to the Graph call as the access_token parameter.
        assertEquals("standin-facebook-access-token", server.getRequests("/v2.7/me").get(0).param("access_token"));

        // This click signs out, and the row is reset without any idling.
        setup.findViewById(R.id.facebookLoginContainer).performClick();
        assertEquals(setup.getString(R.string.facebook_link), row(setup, R.id.facebookloginText, R.id.faebookloginSubText));
    }

    @Test
    public void pushSwitchIsSavedAndLicenceButtonOpensTheLicences() {
        SetupActivity setup = openFromShop().get();
        Switch push = setup.findViewById(R.id.pushSwitch);
        boolean before = push.isChecked();
        push.performClick();
        // The switch's new state is saved in AppSettings at once.
        assertEquals(!before, new AppSettings(setup).isReceivePush());
        // A fresh screen reads the saved value, so the change outlives the activity.
        Switch again = Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.pushSwitch);
        assertEquals(!before, again.isChecked());

        setup.findViewById(R.id.btnOpensourceLicense).performClick();
        Intent licences = shadowOf(setup).getNextStartedActivity();
        assertEquals(OpensourceLicenseActivity.class.getName(), licences.getComponent().getClassName());
        // Building the licence screen checks that it sets up without throwing.
        Robolectric.buildActivity(OpensourceLicenseActivity.class, licences).setup();
    }
}
