/*
 * Starts the stub shop server and checks that the WebView and the app's own HTTP client end up on
 * one web session. The server is the JVM's HTTP proxy for the test, but the hello URL points at it
 * directly. The test waits for the session cookie to reach CookieManager, then sends a request
 * through ApiClient and compares the Cookie header the server received.
 */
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

import album.config.AlbumConfig;
import album.config.UrlEntry;
import app.util.ConfigDownloader;
import shopserver.AdminSite;
import shopserver.ShopServer;

/**
 * The web session kept alive: SessionMaintainer starts SessionKeepAliveThread on the config's "hello" URL, and
 * CookieSyncClient puts that URL's cookies into the WebView's CookieManager under the shop site; ApiClient's
 * requests then carry that session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionKeepAliveTest {

    private static final String SITE = "http://app.shop.example";
    /**
     * A new server per test, so request logs start empty.
     */
    private ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer(new File("stubs/shop"), "1.0");
        shop.start();
        shop.useAsHttpProxy();
    }

    @After
    public void stopAll() {
        // The keep-alive task is stopped first, while the server it calls is still up; the proxy
        // setting is JVM-wide, so it is cleared last, after the server has stopped.
        ConfigDownloader.stopSessionMaintainTask();
        shop.stop();
        ShopServer.clearHttpProxy();
    }

    @Test
    public void theHelloUrlIsCalledAndItsSessionCookieReachesTheWebView() throws Exception {
        // CookieSyncClient's Apache client does not go through the proxy setting: the hello URL names the server
        AlbumConfig config = new AlbumConfig();
        UrlEntry hello = new UrlEntry();
        hello.setId("hello");
        hello.setCdate("http://127.0.0.1:" + shop.getPort() + AdminSite.HELLO_PATH);
        config.getOptions().appendUrl("hello", hello);

        SessionMaintainer.startSessionMainTainTask(config, RuntimeEnvironment.getApplication(), SITE);

        // The cookie arrives from a background thread, so this polls every 100 ms for up to about
        // ten seconds instead of checking once.
        for (int i = 0; i < 100 && CookieManager.getInstance().getCookie(SITE) == null; i++) {
            Thread.sleep(100);
        }
        // By the time the cookie is seen, the keep-alive task has made exactly one hello request;
        // the ApiClient call below adds the second.
        assertEquals(1, shop.getRequests(AdminSite.HELLO_PATH).size());
        String cookie = CookieManager.getInstance().getCookie(SITE);
        assertTrue(cookie, cookie != null && cookie.startsWith(AdminSite.SESSION_COOKIE + "="));

        // the app's own requests (ApiClient with cookies) carry the same web session
        new ApiClient().get(SITE + AdminSite.HELLO_PATH);
        // Index 1 is the request ApiClient just made; its Cookie header must equal the whole
        // cookie string the WebView holds.
        assertEquals(cookie, shop.getRequests(AdminSite.HELLO_PATH).get(1).getHeader("Cookie"));
    }
}
