/*
 * Drives the app's start-up tasks against a stub shop server set up as the JVM's HTTP proxy, and
 * checks what each task stores or reports. The address task fills the shared ConnectionInfo, and
 * the version check reports twice as the server's critical version changes. The device task
 * registers the device under its Android id, and the event task hands an EventInfo to its
 * listener. Each task runs to completion on its worker thread, then the main looper is drained so
 * its result reaches the activity. Error cases swap in a refusing or non-JSON reply, or stop the
 * server.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.zentalin.ilark.activities.AppStartActivity;
import com.zentalin.ilark.activities.TaskResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ConnectionInfo;
import app.model.event.EventInfo;
import app.network.api.ServerApi;
import app.shared.core.config.AppConfig;
import app.startup.task.DeviceInfoTask;
import app.startup.task.EventInfoTask;
import app.startup.task.ServerAddressTask;
import app.startup.task.VersionCheckTask;
import shopserver.ShopServer;

/**
 * ServerApi (over ApiClient) asks the replacement shop server, reached through the JVM's proxy setting, and the
 * start-up tasks read its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopServerApiTest {

    /** The launcher as the tasks see it, recording what they report instead of going on to the next step. */
    public static class Launcher extends AppStartActivity {
        /**
         * One {taskId, result} pair per report, in the order the reports arrive.
         */
        final List<int[]> results = new ArrayList<>();

        @Override
        public void taskResult(int taskId, int result) {
            results.add(new int[] {taskId, result});
        }
    }

    /** Takes the place of WebBrowserActivity, the app's listener of the event task. */
    public static class EventScreen extends Activity implements TaskResultListener {
        int id;
        /**
         * Starts at 99, which none of the tests expect, so an unchanged value shows that the task
         * never reported.
         */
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
        // The Android id is set before any task runs; the device registration checked below is
        // looked up under this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // The second argument is the latest version the server announces, 2.0, which the version
        // check compares against.
        shop = new ShopServer(new File("stubs/shop"), "2.0");
        shop.start();
        shop.useAsHttpProxy();
    }

    @After
    public void stopShop() {
        shop.stop();
        ShopServer.clearHttpProxy();
    }

    /** Runs a task, checks the code its background part ends with, and lets it report on the main thread. */
    private static void run(AsyncTask<Void, Void, Integer> task, int expectedCode) throws Exception {
        // execute runs the background part on a worker thread, and get blocks for its return code,
        // failing after 20 seconds; the result callback is queued on the main looper, so idle must
        // run before the activity sees anything.
        task.execute();
        assertEquals(expectedCode, (int) task.get(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverAddressVersionDeviceAndEventAnswersReachTheTasks() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).get();
        // The tasks write into this shared object from AppConfig, so the checks read the same
        // instance back.
        ConnectionInfo connection = AppConfig.getmConnectionInfo();

        run(new ServerAddressTask(launcher, connection, "part-1"), 0);
        assertEquals("http://app.shop.example", connection.getmUrl());
        assertEquals("http://app.shop.example/main/?app_check_val=APP_CHECK_VALUE", connection.getmHomeUrl());
        assertEquals("http://app.shop.example/mypage/cart?app_method=", connection.getmCartUrl());
        // The part name given to the task is sent as the app_part parameter of the first
        // server-address request.
        assertEquals("part-1", shop.getRequests("/mobile_protocol/M_GetServerAddress.php").get(0).param("app_part"));

        // the app is 1.0: an optional update below the latest 2.0, a mandatory one below 1.5
        run(new VersionCheckTask(launcher), 0);
        shop.getMobileProtocol().setCriticalVersion("1.5");
        // After the critical version is raised to 1.5, the same check reports 2 instead of 1 in
        // the list below.
        run(new VersionCheckTask(launcher), 0);

        run(new DeviceInfoTask(launcher, "token-1"), 0);
        // The stub keeps registered devices by Android id, each holding the posted fields by name.
        Map<String, String> device = shop.getMobileProtocol().getDevices().get("device-1");
        assertEquals("token-1", device.get("pushtoken"));
        assertEquals("android", device.get("osinfo"));
        assertEquals("1.0", device.get("appversion"));

        // Four runs gave four reports, read in run order; only the two version checks share an id,
        // and their results differ.
        assertArrayEquals(new int[][] {{113, 0}, {112, 1}, {112, 2}, {111, 0}}, launcher.results.toArray());

        // The event task reports to EventScreen through TaskResultListener, passing the parsed
        // event as data.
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
        // The handler replaces the stub's answer for this path for the rest of the test.
        shop.on(path, request -> ShopServer.Reply.json(400, "{}"));
        // A 400 reply ends the background part with -504, and the listener gets -1 and no data.
        EventScreen screen = runEventTask(-504);
        assertEquals(-1, screen.result);
        assertNull(screen.data);

        shop.on(path, request -> ShopServer.Reply.html("<html>maintenance</html>"));
        // An HTML page instead of JSON ends it with -10001; the listener sees the same -1 and null
        // as for the refusal.
        screen = runEventTask(-10001);
        assertEquals(-1, screen.result);
        assertNull(screen.data);
    }

    /** Runs EventInfoTask as WebBrowserActivity does. */
    private static EventScreen runEventTask(int expectedCode) throws Exception {
        // setup takes the activity through create, start and resume before the task reports to it.
        EventScreen screen = Robolectric.buildActivity(EventScreen.class).setup().get();
        run(new EventInfoTask(screen), expectedCode);
        return screen;
    }

    @Test
    public void anUnreachableServerGivesNull() {
        // The proxy setting stays in place, pointing at a server that no longer listens; both
        // calls must return null rather than throw.
        shop.stop();
        ServerApi api = new ServerApi();
        assertNull(api.getServerAddress("device-1", "part-1"));
        assertNull(api.getEventInfo("device-1"));
    }
}
