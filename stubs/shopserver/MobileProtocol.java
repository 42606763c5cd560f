/*
 * Stands in for the shop server's mobile protocol, http://app.shop.example/mobile_protocol/*.php, as the app's
 * ServerApi and app.startup.task.* send and read it:
 *   M_GetServerAddress.php  GET  imei, app_part                     -> {"adminserveraddress": ADMIN}
 *   M_GetVersionInfo.php    GET  imei, currentversion               -> {"criticalupdate","normalupdate","lastversion"}
 *   M_SendDeviceInfo.php    GET  imei, pushtoken, osinfo, osversion, devicetype, appversion -> 200
 *   M_GetEventInfo.php      POST imei                               -> {"Meventinfo":[{Mno,Msel,Mimg,Mtitle,
 *                                                                        Mcontent,Msdate,Medate,Murl}]}
 * A request without a field it needs gets HTTP 400, as the app's tasks expect of a refused request (an empty
 * value, such as the device id of a machine without one, is taken as given).
 */
package shopserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileProtocol {

    public static final String PREFIX = "/mobile_protocol/";

    private volatile String latestVersion;
    private volatile String criticalVersion;
    private volatile String adminAddress;
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    MobileProtocol(ShopServer server, String latestVersion) {
        this.latestVersion = latestVersion;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        events.add(new Event("1", "Y", "", "Welcome event", "Photobooks for the new season",
                day.format(new Date()), day.format(end.getTime()), AdminSite.EVENT_PATH + "?no=1"));

        server.on(PREFIX + "M_GetServerAddress.php", this::serverAddress);
        server.on(PREFIX + "M_GetVersionInfo.php", this::versionInfo);
        server.on(PREFIX + "M_SendDeviceInfo.php", this::deviceInfo);
        server.on(PREFIX + "M_GetEventInfo.php", this::eventInfo);
    }

    /** The newest app version; a lower currentversion is told of a normal update. */
    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /** Versions below this one are told of a critical (mandatory) update; null for none. */
    public void setCriticalVersion(String criticalVersion) {
        this.criticalVersion = criticalVersion;
    }

    /** The ADMIN site address to hand out; null (the default) answers http://{the Host asked}. */
    public void setAdminAddress(String adminAddress) {
        this.adminAddress = adminAddress;
    }

    /** The events M_GetEventInfo lists (the app shows the first); empty for none. */
    public List<Event> getEvents() {
        return events;
    }

    /** What M_SendDeviceInfo registered, by imei. */
    public Map<String, Map<String, String>> getDevices() {
        return devices;
    }

    private ShopServer.Reply serverAddress(ShopServer.Request request) {
        if (request.param("imei") == null) {
            return refused("imei is missing");
        }
        String admin = adminAddress != null ? adminAddress : "http://" + request.getHost();
        return ShopServer.Reply.json(200, object("adminserveraddress", admin).toString());
    }

    private ShopServer.Reply versionInfo(ShopServer.Request request) {
        String current = request.param("currentversion");
        if (request.param("imei") == null || isEmpty(current)) {
            return refused("imei or currentversion is missing");
        }
        boolean critical = criticalVersion != null && compareVersions(current, criticalVersion) < 0;
        boolean normal = !critical && compareVersions(current, latestVersion) < 0;
        JSONObject answer = object("criticalupdate", critical ? "YES" : "NO");
        put(answer, "normalupdate", normal ? "YES" : "NO");
        put(answer, "lastversion", latestVersion);
        return ShopServer.Reply.json(200, answer.toString());
    }

    private ShopServer.Reply deviceInfo(ShopServer.Request request) {
        String imei = request.param("imei");
        if (imei == null) {
            return refused("imei is missing");
        }
        devices.put(imei, new ConcurrentHashMap<>(request.getQuery()));
        return ShopServer.Reply.json(200, object("result", "OK").toString());
    }

    private ShopServer.Reply eventInfo(ShopServer.Request request) {
        if (!"POST".equals(request.getMethod()) || request.getForm().get("imei") == null) {
            return refused("POST with imei expected");
        }
        JSONArray list = new JSONArray();
        for (Event event : events) {
            JSONObject item = object("Mno", event.no);
            put(item, "Msel", event.sel);
            put(item, "Mimg", event.img);
            put(item, "Mtitle", event.title);
            put(item, "Mcontent", event.content);
            put(item, "Msdate", event.startDate);
            put(item, "Medate", event.endDate);
            put(item, "Murl", event.url);
            list.put(item);
        }
        JSONObject answer = new JSONObject();
        put(answer, "Meventinfo", list);
        return ShopServer.Reply.json(200, answer.toString());
    }

    private static ShopServer.Reply refused(String why) {
        return ShopServer.Reply.json(400, object("error", why).toString());
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? number(pa[i]) : 0;
            long vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject object(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** One event of M_GetEventInfo; url is a path on the ADMIN site (the app prefixes the ADMIN address). */
    public static final class Event {
        final String no, sel, img, title, content, startDate, endDate, url;

        public Event(String no, String sel, String img, String title, String content, String startDate,
                String endDate, String url) {
            this.no = no;
            this.sel = sel;
            this.img = img;
            this.title = title;
            this.content = content;
            this.startDate = startDate;
            this.endDate = endDate;
            this.url = url;
        }
    }
}
