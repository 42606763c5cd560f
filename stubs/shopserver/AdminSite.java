/*
 * Stands in for the shop's ADMIN web site, the address that M_GetServerAddress hands out: the home page
 * (/main/?app_check_val=...), the cart page (/mypage/cart?app_method=...), the event popup page, and the
 * keep-alive "hello" URL that the sample config names (it answers OK and sets the session cookie). The pages
 * are plain HTML that define the functions the app calls through javascript: URLs (getPageTitle,
 * getCartCount, goCartPage, showMenu) and call the app's bridge, window.android (app.webbridge.WebAppInterface);
 * each page shows what the bridge tells of the app (device id, app version, push token) and shows the toolbar;
 * the cart page stores its count in the app (setCartCount). The home page links to the app's deep link
 * (stopbook://newwork) for the sample config and opens the event popup (goPopup); each work on the cart page
 * links to stopbook://openwork (CartProtocol) with the config of its editor; the event page links back
 * into the web shop's cart through stopbook://gopage.
 */
package shopserver;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

public class AdminSite {

    public static final String HOME_PATH = "/main/";
    public static final String CART_PATH = "/mypage/cart";
    public static final String EVENT_PATH = "/event/popup";
    public static final String HELLO_PATH = "/mobile_protocol/hello.php";
    public static final String SESSION_COOKIE = "PHPSESSID";
    /** The sample product config under stubs/shop that the home page's editor link opens. */
    public static final String SAMPLE_CONFIG_PATH = "/config/sample_config.xml";

    private volatile int cartCount;
    private final File configDir;

    AdminSite(ShopServer server) {
        configDir = new File(server.getRoot(), "config");
        server.on(HOME_PATH, request -> ShopServer.Reply.html(page("Home",
                "<h1>Stopbook shop</h1>\n"
                + "<p><a id=\"newbook\" href=\"" + escape(newWorkLink(request.getHost(), "3050")) + "\">Make a photobook</a></p>\n"
                + "<p><a href=\"" + CART_PATH + "?app_method=\">Cart</a></p>\n"
                + "<p><a id=\"event\" href=\"#\" onclick=\"if (bridge()) bridge().goPopup(location.origin + '"
                + EVENT_PATH + "?no=1'); return false;\">Event</a></p>\n")));
        server.on(CART_PATH, request -> ShopServer.Reply.html(page("Cart",
                "<h1>Cart</h1>\n<p id=\"count\">" + cartCount + " item(s)</p>\n")));
        server.on(EVENT_PATH, request -> ShopServer.Reply.html(page("Event",
                "<h1>Event " + escape(request.param("no")) + "</h1>\n"
                + "<p><a id=\"tocart\" href=\"" + escape(goPageLink(request.getHost(), CART_PATH + "?app_method="))
                + "\">To the cart</a></p>\n")));
        server.on(HELLO_PATH, this::hello);
    }

    /** The count the pages report to the app's cart badge. */
    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
    }

    /** The app's deep link (URLSchemeBridgeActivity) that starts a new work of an editor on the sample config. */
    static String newWorkLink(String host, String editorType) {
        try {
            return "stopbook://newwork?editortype=" + editorType + "&configurl="
                    + URLEncoder.encode("http://" + host + SAMPLE_CONFIG_PATH, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's deep link that opens a work of the cart again in its editor, on that editor's config. */
    String openWorkLink(String host, String editorType, String storageId) {
        try {
            return "stopbook://openwork?editortype=" + URLEncoder.encode(editorType, "UTF-8") + "&storageid="
                    + URLEncoder.encode(storageId, "UTF-8") + "&configurl="
                    + URLEncoder.encode("http://" + host + configPath(editorType), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path of the config under stubs/shop/config whose editor is editorType; the sample config if none is. */
    private String configPath(String editorType) {
        File[] configs = configDir.listFiles((dir, name) -> name.endsWith(".xml"));
        if (configs != null) {
            Arrays.sort(configs);
            for (File config : configs) {
                try {
                    if (new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("<editor id=\"" + editorType + "\"")) {
                        return "/config/" + config.getName();
                    }
                } catch (IOException e) {
                    // an unreadable config names no editor
                }
            }
        }
        return SAMPLE_CONFIG_PATH;
    }

    /** The app's deep link that loads a page of this site in the web shop and closes the popup. */
    static String goPageLink(String host, String path) {
        try {
            return "stopbook://gopage?url=" + URLEncoder.encode("http://" + host + path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps (or opens) the web session: answers OK and sets the session cookie. */
    private ShopServer.Reply hello(ShopServer.Request request) {
        String session = cookie(request.getHeader("Cookie"), SESSION_COOKIE);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
        }
        return ShopServer.Reply.text(200, "OK").header("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
    }

    static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    String page(String title, String content) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<script>\n"
                + "function bridge() { return window.android; }\n"
                + "function getPageTitle() { if (bridge()) bridge().setPageTitle(document.title); }\n"
                + "function getCartCount() { if (bridge()) bridge().onReceiveCartCount('" + cartCount + "'); }\n"
                + "function goCartPage() { location.href = '" + CART_PATH + "?app_method='; }\n"
                + "function showMenu() { location.href = '" + HOME_PATH + "'; }\n"
                + "function showApp() {\n"
                + "  var b = bridge(); if (!b) return;\n"
                + "  b.showToolbar();\n"
                + "  document.getElementById('app').textContent = 'device ' + b.getDeviceId() + ', app '\n"
                + "      + b.getAppVersion() + ' (' + b.getAppVersionCode() + '), API ' + b.getAndroidOSVersion()\n"
                + "      + ', push ' + (b.getPushToken() ? 'on' : 'off');\n"
                + "}\n"
                // the cart page (id "count") stores its count in the app too; other pages only show it
                + "window.onload = function () {\n"
                + "  getPageTitle(); showApp();\n"
                + "  if (document.getElementById('count') && bridge()) bridge().setCartCount('" + cartCount + "');\n"
                + "  else getCartCount();\n"
                + "};\n"
                + "</script></head>\n<body>\n" + content + "<p id=\"app\"></p>\n</body></html>\n";
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
