package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zentalin.ilark.activities.TaskResultListener;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.event.EventInfo;
import app.network.api.ServerApi;
import app.shared.core.config.AppConfig;
import app.startup.task.EventInfoTask;
import okhttp3.Response;
import shopserver.ShopServer;

/** ServerApi (over ApiClient) asks the replacement shop server, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ShopServerApiTest {

    /** Takes the place of WebBrowserActivity, the app's listener of the event task. */
    public static class EventScreen extends Activity implements TaskResultListener {
        int id;
        int result = 99;
        Object data;

        @Override
        public void taskResult(int id, int result, Object data) {
            this.id = id;
            this.result = result;
            this.data = data;
        }
    }

    private ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer(new File("stubs/shop"), "2.0");
        shop.start();
        shop.useAsHttpProxy();
    }

    @After
    public void stopShop() {
        shop.stop();
        ShopServer.clearHttpProxy();
    }

    @Test
    public void serverAddressVersionAndEventComeBackParsed() throws Exception {
        ServerApi api = new ServerApi();

        Response address = api.getServerAddress("device-1", "part-1");
        assertEquals(200, address.code());
        assertEquals("http://app.shop.example",
                new JSONObject(address.body().string()).getString("adminserveraddress"));
        assertEquals("part-1", shop.getRequests("/mobile_protocol/M_GetServerAddress.php").get(0).param("app_part"));

        JSONObject version = new JSONObject(api.getVersionInfo("device-1", "1.0").body().string());
        assertEquals("YES", version.getString("normalupdate"));
        assertEquals("NO", version.getString("criticalupdate"));
        assertEquals("2.0", version.getString("lastversion"));

        assertEquals(200, api.sendDeviceInfo("device-1", "token:1", "android", "15", "Pixel 7", "1.0").code());
        assertEquals("Pixel 7", shop.getMobileProtocol().getDevices().get("device-1").get("devicetype"));

        AppConfig.getmConnectionInfo().setmUrl("http://app.shop.example");
        EventScreen screen = runEventTask(0);
        assertEquals(114, screen.id);
        assertEquals(0, screen.result);
        EventInfo event = (EventInfo) screen.data;
        assertEquals("1", event.getNo());
        assertEquals("Welcome event", event.getTitle());
        assertEquals("http://app.shop.example/event/popup?no=1", event.getUrl());
    }

    @Test
    public void aRefusedOrUnreadableEventAnswerGivesNoEvent() throws Exception {
        String path = "/mobile_protocol/M_GetEventInfo.php";
        shop.on(path, request -> ShopServer.Reply.json(400, "{}"));
        EventScreen screen = runEventTask(-504);
        assertEquals(-1, screen.result);
        assertNull(screen.data);

        shop.on(path, request -> ShopServer.Reply.html("<html>maintenance</html>"));
        screen = runEventTask(-10001);
        assertEquals(-1, screen.result);
        assertNull(screen.data);
    }

    /** Runs EventInfoTask as WebBrowserActivity does and checks the code its background part ends with. */
    private static EventScreen runEventTask(int expectedCode) throws Exception {
        EventScreen screen = Robolectric.buildActivity(EventScreen.class).setup().get();
        EventInfoTask task = new EventInfoTask(screen);
        task.execute();
        assertEquals(expectedCode, (int) task.get(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void anUnreachableServerGivesNull() {
        shop.stop();
        ServerApi api = new ServerApi();
        assertNull(api.getServerAddress("device-1", "part-1"));
        assertNull(api.getEventInfo("device-1"));
    }
}
