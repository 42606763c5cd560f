/*
 * Stands in for the shop server: the host http://app.shop.example (mobile_protocol/*.php), the ADMIN web site that
 * M_GetServerAddress names, and the config, theme and skin files. It is a small working server on 127.0.0.1 built
 * on the JDK's com.sun.net.httpserver. It answers by path, whatever Host was asked, so the app's own host names
 * reach it through the JVM's proxy setting (http.proxyHost / http.proxyPort, see useAsHttpProxy), with no change
 * to the app's code.
 *
 * Paths: a handler registered with on(path, handler) answers first (MobileProtocol, AdminSite); any other GET is
 * a file under the root folder (stubs/shop), the URL path being the path under that folder.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    /** Answers one path. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private final File root;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private final MobileProtocol mobileProtocol;
    private final AdminSite adminSite;
    private final CartProtocol cartProtocol;
    private final WebAlbum webAlbum;
    private final SocialApis socialApis;

    /**
     * root: the folder whose files are served (stubs/shop); latestVersion: the app version that
     * M_GetVersionInfo reports as the newest.
     */
    public ShopServer(File root, String latestVersion) {
        this.root = root;
        this.adminSite = new AdminSite(this);
        this.mobileProtocol = new MobileProtocol(this, latestVersion);
        this.cartProtocol = new CartProtocol(this, new File(System.getProperty("shop.uploads", "target/shop-uploads")));
        this.webAlbum = new WebAlbum(this, new File(root, "webalbum"));
        this.socialApis = new SocialApis(this, new File(root, "webalbum"));
    }

    public ShopServer on(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    public MobileProtocol getMobileProtocol() {
        return mobileProtocol;
    }

    public AdminSite getAdminSite() {
        return adminSite;
    }

    public CartProtocol getCartProtocol() {
        return cartProtocol;
    }

    public WebAlbum getWebAlbum() {
        return webAlbum;
    }

    /** Facebook Graph, Kakao Story and Instagram answers (SocialApis.java). */
    public SocialApis getSocialApis() {
        return socialApis;
    }

    public File getRoot() {
        return root;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return getPort();
    }

    public int start() throws IOException {
        return start(0);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            socialApis.stop();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain-http traffic at this server, so the app's host names reach it. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public static void clearHttpProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Every request answered so far, oldest first. */
    public List<Request> getRequests() {
        return Collections.unmodifiableList(requests);
    }

    /** The requests made to one path, oldest first. */
    public List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.getPath().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            requests.add(request);
            Handler handler = handlers.get(request.getPath());
            if (handler != null) {
                reply = handler.handle(request);
            } else {
                reply = serveFile(request);
            }
        } catch (RuntimeException | IOException e) {
            reply = Reply.text(500, "server error: " + e);
        }
        reply.send(exchange);
    }

    private Reply serveFile(Request request) throws IOException {
        if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
            return Reply.text(405, "method not allowed");
        }
        String path = request.getPath();
        if (path.contains("..")) {
            return Reply.text(404, "not found");
        }
        File file = new File(root, path);
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile()) {
            return Reply.text(404, "not found: " + path);
        }
        return new Reply(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".svg")) return "image/svg+xml";
        if (lower.endsWith(".ttf") || lower.endsWith(".otf")) return "font/ttf";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** java ShopServer [port [latestVersion [root]]]: runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String latest = args.length > 1 ? args[1] : "1.0";
        File root = new File(args.length > 2 ? args[2] : "stubs/shop");
        ShopServer shop = new ShopServer(root, latest);
        System.out.println("shop server on 127.0.0.1:" + shop.start(port) + ", serving " + root.getAbsolutePath());
    }

    /** One request as received: method, path, query and form fields, headers and body. */
    public static final class Request {
        private final String method;
        private final String path;
        private final String host;
        private final Map<String, List<String>> headers;
        private final Map<String, String> query;
        private final Map<String, String> form;
        private final byte[] body;

        Request(String method, String path, String host, Map<String, List<String>> headers,
                Map<String, String> query, Map<String, String> form, byte[] body) {
            this.method = method;
            this.path = path;
            this.host = host;
            this.headers = headers;
            this.query = query;
            this.form = form;
            this.body = body;
        }

        static Request read(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : decode(uri.getRawPath());
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = uri.getAuthority();
            }
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> form = new LinkedHashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                form = parseFields(new String(body, StandardCharsets.UTF_8));
            }
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
            }
            return new Request(exchange.getRequestMethod(), path, host, headers,
                    parseFields(uri.getRawQuery()), form, body);
        }

        public String getMethod() {
            return method;
        }

        public String getPath() {
            return path;
        }

        /** The Host header (the host name the app asked for, with its port if any). */
        public String getHost() {
            return host;
        }

        public String getHeader(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.ROOT));
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public Map<String, String> getQuery() {
            return query;
        }

        public Map<String, String> getForm() {
            return form;
        }

        /** A form field, else a query field, else null. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public byte[] getBody() {
            return body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + query + (form.isEmpty() ? "" : " " + form);
        }

        static Map<String, String> parseFields(String raw) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return fields;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(decode(key), decode(value));
            }
            return fields;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** One answer: status, content type, body and extra headers. */
    public static final class Reply {
        private final int status;
        private final String contentType;
        private final byte[] body;
        private final Map<String, List<String>> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        public int getStatus() {
            return status;
        }

        void send(HttpExchange exchange) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                for (String value : e.getValue()) {
                    exchange.getResponseHeaders().add(e.getKey(), value);
                }
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(body);
                }
            }
        }
    }
}
