/*
 * Stands in for the shop's ADMIN web site, the address that M_GetServerAddress hands out: the home page
 * (/main/?app_check_val=...), the cart page (/mypage/cart?app_method=...), the event popup page, and the session
 * "hello" URL that the app's keep-alive calls. The pages are plain HTML that define the functions the app calls
 * through javascript: URLs (getPageTitle, getCartCount, goCartPage, showMenu) and call the app's bridge,
 * window.android (app.webbridge.WebAppInterface).
 */
package shopserver;

import java.util.UUID;

public class AdminSite {

    public static final String HOME_PATH = "/main/";
    public static final String CART_PATH = "/mypage/cart";
    public static final String EVENT_PATH = "/event/popup";
    public static final String HELLO_PATH = "/member/hello";
    public static final String SESSION_COOKIE = "PHPSESSID";

    private volatile int cartCount;

    AdminSite(ShopServer server) {
        server.on(HOME_PATH, request -> ShopServer.Reply.html(page("Home",
                "<h1>Stopbook shop</h1>\n<p><a href=\"" + CART_PATH + "?app_method=\">Cart</a></p>\n")));
        server.on(CART_PATH, request -> ShopServer.Reply.html(page("Cart",
                "<h1>Cart</h1>\n<p id=\"count\">" + cartCount + " item(s)</p>\n")));
        server.on(EVENT_PATH, request -> ShopServer.Reply.html(page("Event",
                "<h1>Event " + escape(request.param("no")) + "</h1>\n")));
        server.on(HELLO_PATH, this::hello);
    }

    /** The count the pages report to the app's cart badge. */
    public void setCartCount(int cartCount) {
        this.cartCount = cartCount;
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
                + "window.onload = function () { getPageTitle(); getCartCount(); };\n"
                + "</script></head>\n<body>\n" + content + "</body></html>\n";
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
