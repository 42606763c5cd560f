package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.SessionKeepAliveThread;
import shopserver.AdminSite;
import shopserver.ShopServer;

/**
 * The web session kept alive: SessionKeepAliveThread calls the config's "hello" URL through CookieSyncClient,
 * whose cookies go to the WebView's CookieManager under the shop site, as ConfigDownloader.runSessionMaintainTask
 * starts it for SessionMaintainer; ApiClient's requests then carry that session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionKeepAliveTest {

    private static final String SITE = "http://app.shop.example";
    private ShopServer shop;
    private SessionKeepAliveThread keepAlive;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer(new File("stubs/shop"), "1.0");
        shop.start();
        shop.useAsHttpProxy();
    }

    @After
    public void stopAll() throws Exception {
        if (keepAlive != null) {
            keepAlive.setmStop(true);
            keepAlive.interrupt();
            keepAlive.join(5000);
        }
        shop.stop();
        ShopServer.clearHttpProxy();
    }

    @Test
    public void theHelloUrlIsCalledAndItsSessionCookieReachesTheWebView() throws Exception {
        String hello = "http://127.0.0.1:" + shop.getPort() + AdminSite.HELLO_PATH;
        keepAlive = new SessionKeepAliveThread(RuntimeEnvironment.getApplication(), hello, SITE, 5 * 60 * 1000);
        keepAlive.start();

        for (int i = 0; i < 100 && CookieManager.getInstance().getCookie(SITE) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, shop.getRequests(AdminSite.HELLO_PATH).size());
        String cookie = CookieManager.getInstance().getCookie(SITE);
        assertTrue(cookie, cookie != null && cookie.startsWith(AdminSite.SESSION_COOKIE + "="));

        // the app's own requests (ApiClient with cookies) carry the same web session
        new ApiClient().get(SITE + AdminSite.HELLO_PATH);
        assertEquals(cookie, shop.getRequests(AdminSite.HELLO_PATH).get(1).getHeader("Cookie"));

        keepAlive.setmStop(true);
        keepAlive.interrupt();
        keepAlive.join(5000);
        assertTrue(!keepAlive.isAlive());
    }
}
