/*
 * Stands in for the shop server's cart protocol: the storage URLs of the product config (<storage> of
 * stubs/shop/config/sample_config.xml), as the app's CartUploadTask, CartNextTask, BelrarelLoader and
 * ApiClient's cart calls send them, and the ADMIN cart page that lists what was saved.
 *
 *   get_storage_id.php    GET                                          -> a new storage id (sid)
 *   verify_storage_id.php GET/POST sid                                 -> code 0 when the server knows the sid
 *   uploadcartimage.php   POST multipart rsid, sid, site_id, siteId, user_id, userKey, userNum,
 *                         files source and thumbnail                   -> both files stored; per file its type,
 *                                                                         url, MD5 hash and size as received
 *   savecartstartup.php   POST sid (rsid), site_id, userNum, userId, userKey -> the cart work is opened
 *   savecartupdate.php    POST multipart sid, rsid, ..., files exml[] (the edit XML) and preview[]
 *                                                                      -> the XML and previews are kept
 *   savecartcomplete.php  POST sid, userNum, ...                       -> the work is closed
 *   savecartok.php        POST sid, complete, count, editor, ...       -> the work goes into the cart
 *   opencartfiles.php     POST sid, rsid, site_id, siteId              -> the work's latest edit XML itself
 *
 * Every answer but opencartfiles' XML is the cart reply that app.printconfig.ResponseParser reads:
 *   <result code="0"><message>..</message><sid>..</sid><file type=".." url=".." hash=".." size=".."/></result>
 * code 0 is success; a refusal keeps HTTP 200 and gives a non-zero code with its message:
 *   100 a field is missing, 101 unknown storage id, 102 a file is missing, 103 a file is over the size limit,
 *   104 nothing saved for the storage id.
 *
 * Each storage id is a folder under the upload folder (target/shop-uploads unless setUploadDir), holding
 * source/, thumbnail/, exml/ and preview/ files and cart.properties (the fields of each step). The stored files
 * are served back at http://{Host}/cart/{sid}/{kind}/{name}, the url each reply gives.
 */
package shopserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

public class CartProtocol {

    public static final String PREFIX = MobileProtocol.PREFIX;
    public static final String FILES_PREFIX = "/cart/";

    public static final int OK = 0;
    public static final int MISSING_FIELD = 100;
    public static final int UNKNOWN_SID = 101;
    public static final int MISSING_FILE = 102;
    public static final int TOO_LARGE = 103;
    public static final int NOTHING_SAVED = 104;

    /** The kinds of stored file, each a folder of the storage id. */
    public static final String SOURCE = "source";
    public static final String THUMBNAIL = "thumbnail";
    public static final String EXML = "exml";
    public static final String PREVIEW = "preview";

    private static final Pattern SAFE_SID = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    private static final String PROPERTIES = "cart.properties";

    private final ShopServer server;
    private volatile File uploadDir;
    private volatile long maxFileSize = 20L * 1024 * 1024;
    private volatile boolean transferFault;

    CartProtocol(ShopServer server, File uploadDir) {
        this.server = server;
        server.on(PREFIX + "get_storage_id.php", this::storageId);
        server.on(PREFIX + "verify_storage_id.php", this::verifyStorageId);
        server.on(PREFIX + "uploadcartimage.php", this::uploadCartImage);
        server.on(PREFIX + "savecartstartup.php", this::saveCartStartup);
        server.on(PREFIX + "savecartupdate.php", this::saveCartUpdate);
        server.on(PREFIX + "savecartcomplete.php", this::saveCartComplete);
        server.on(PREFIX + "savecartok.php", this::saveCartOk);
        server.on(PREFIX + "opencartfiles.php", this::openCartFiles);
        // replaces AdminSite's count-only cart page with one that also lists the saved works
        server.on(AdminSite.CART_PATH, this::cartPage);
        setUploadDir(uploadDir);
    }

    /** Where the works are kept; the files already there are served and counted again. */
    public synchronized void setUploadDir(File uploadDir) {
        this.uploadDir = uploadDir;
        uploadDir.mkdirs();
        File[] carts = uploadDir.listFiles(File::isDirectory);
        if (carts != null) {
            for (File cart : carts) {
                for (String kind : new String[] {SOURCE, THUMBNAIL, EXML, PREVIEW}) {
                    File[] files = new File(cart, kind).listFiles(File::isFile);
                    if (files != null) {
                        for (File file : files) {
                            serve(cart.getName(), kind, file);
                        }
                    }
                }
            }
        }
        updateCartCount();
    }

    public File getUploadDir() {
        return uploadDir;
    }

    /** Files larger than this are refused (code 103); the sample config's upload limit is 20 MB. */
    public void setMaxFileSize(long bytes) {
        this.maxFileSize = bytes;
    }

    /**
     * On: the files arrive as a faulty link delivers them, their last byte lost. The server stores and
     * describes (hash, size) what it received, so the app's MD5 check sees the damage.
     */
    public void setTransferFault(boolean on) {
        this.transferFault = on;
    }

    /** The folder of one storage id (it may not exist). */
    public File cartDir(String sid) {
        return new File(uploadDir, sid);
    }

    /** The files of one kind stored for a storage id, by name. */
    public List<File> files(String sid, String kind) {
        File[] files = new File(cartDir(sid), kind).listFiles(File::isFile);
        if (files == null) {
            return Collections.emptyList();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /** The fields each step of a storage id left (startup.*, update.*, complete.*, ok.*, status). */
    public Properties cartState(String sid) {
        Properties state = new Properties();
        File file = new File(cartDir(sid), PROPERTIES);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                state.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return state;
    }

    /** The storage ids whose work went into the cart (savecartok), newest first. */
    public List<String> cartItems() {
        List<String> items = new ArrayList<>();
        File[] carts = uploadDir.listFiles(File::isDirectory);
        if (carts != null) {
            for (File cart : carts) {
                if ("ordered".equals(cartState(cart.getName()).getProperty("status"))) {
                    items.add(cart.getName());
                }
            }
        }
        items.sort((a, b) -> cartState(b).getProperty("ok.time", "").compareTo(cartState(a).getProperty("ok.time", "")));
        return items;
    }

    // ---- the protocol

    private synchronized ShopServer.Reply storageId(ShopServer.Request request) throws IOException {
        String sid;
        do {
            sid = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "-"
                    + UUID.randomUUID().toString().substring(0, 8);
        } while (cartDir(sid).exists());
        Files.createDirectories(cartDir(sid).toPath());
        Properties state = new Properties();
        state.setProperty("status", "issued");
        state.setProperty("issued.time", now());
        saveState(sid, state);
        return result(OK, "storage id issued", sid, null);
    }

    private ShopServer.Reply verifyStorageId(ShopServer.Request request) {
        Map<String, String> form = fields(request, null);
        String sid = sid(form);
        if (sid == null) {
            return result(MISSING_FIELD, "sid is missing", null, null);
        }
        return known(sid) ? result(OK, "known storage id", sid, null) : result(UNKNOWN_SID, "unknown storage id", sid, null);
    }

    private synchronized ShopServer.Reply uploadCartImage(ShopServer.Request request) throws IOException {
        List<Part> parts = new ArrayList<>();
        Map<String, String> form = fields(request, parts);
        ShopServer.Reply refused = checkSid(form);
        if (refused != null) {
            return refused;
        }
        String sid = sid(form);
        Part source = part(parts, SOURCE);
        Part thumbnail = part(parts, THUMBNAIL);
        if (source == null || thumbnail == null) {
            return result(MISSING_FILE, "source and thumbnail files are needed", sid, null);
        }
        for (Part part : Arrays.asList(source, thumbnail)) {
            if (part.data.length > maxFileSize) {
                return result(TOO_LARGE, "file over the size limit (" + maxFileSize + " bytes): " + part.filename, sid, null);
            }
        }
        List<String> files = new ArrayList<>();
        files.add(store(request, sid, SOURCE, source));
        files.add(store(request, sid, THUMBNAIL, thumbnail));
        Properties state = cartState(sid);
        state.setProperty("upload.userKey", nonNull(form.get("userKey")));
        state.setProperty("upload.userNum", nonNull(form.get("userNum")));
        state.setProperty("upload.siteId", nonNull(first(form, "siteId", "site_id")));
        saveState(sid, state);
        return result(OK, "stored", sid, files);
    }

    private synchronized ShopServer.Reply saveCartStartup(ShopServer.Request request) throws IOException {
        Map<String, String> form = fields(request, null);
        ShopServer.Reply refused = checkSid(form);
        if (refused != null) {
            return refused;
        }
        String sid = sid(form);
        Properties state = cartState(sid);
        keep(state, "startup", form);
        state.setProperty("status", "started");
        saveState(sid, state);
        return result(OK, "work opened", sid, null);
    }

    private synchronized ShopServer.Reply saveCartUpdate(ShopServer.Request request) throws IOException {
        List<Part> parts = new ArrayList<>();
        Map<String, String> form = fields(request, parts);
        ShopServer.Reply refused = checkSid(form);
        if (refused != null) {
            return refused;
        }
        String sid = sid(form);
        List<Part> xmls = new ArrayList<>();
        List<Part> previews = new ArrayList<>();
        for (Part part : parts) {
            if (part.filename == null) {
                continue;
            }
            if (part.name.equals(EXML) || part.name.equals(EXML + "[]")) {
                xmls.add(part);
            } else if (part.name.equals(PREVIEW) || part.name.equals(PREVIEW + "[]")) {
                previews.add(part);
            }
        }
        if (xmls.isEmpty()) {
            return result(MISSING_FILE, "the edit XML (exml) is missing", sid, null);
        }
        for (Part part : parts) {
            if (part.filename != null && part.data.length > maxFileSize) {
                return result(TOO_LARGE, "file over the size limit (" + maxFileSize + " bytes): " + part.filename, sid, null);
            }
        }
        List<String> files = new ArrayList<>();
        for (Part xml : xmls) {
            files.add(store(request, sid, EXML, xml));
        }
        for (Part preview : previews) {
            files.add(store(request, sid, PREVIEW, preview));
        }
        Properties state = cartState(sid);
        keep(state, "update", form);
        state.setProperty("update.exml", safeName(xmls.get(xmls.size() - 1).filename));
        saveState(sid, state);
        return result(OK, "edit data saved", sid, files);
    }

    private synchronized ShopServer.Reply saveCartComplete(ShopServer.Request request) throws IOException {
        Map<String, String> form = fields(request, null);
        ShopServer.Reply refused = checkSid(form);
        if (refused != null) {
            return refused;
        }
        String sid = sid(form);
        Properties state = cartState(sid);
        keep(state, "complete", form);
        if (!"ordered".equals(state.getProperty("status"))) {
            state.setProperty("status", "completed");
        }
        saveState(sid, state);
        return result(OK, "work closed", sid, null);
    }

    private synchronized ShopServer.Reply saveCartOk(ShopServer.Request request) throws IOException {
        Map<String, String> form = fields(request, null);
        ShopServer.Reply refused = checkSid(form);
        if (refused != null) {
            return refused;
        }
        String sid = sid(form);
        if (files(sid, EXML).isEmpty()) {
            return result(NOTHING_SAVED, "no edit data saved for this storage id", sid, null);
        }
        Properties state = cartState(sid);
        keep(state, "ok", form);
        state.setProperty("status", "ordered");
        saveState(sid, state);
        updateCartCount();
        return result(OK, "in the cart", sid, null);
    }

    private ShopServer.Reply openCartFiles(ShopServer.Request request) throws IOException {
        Map<String, String> form = fields(request, null);
        ShopServer.Reply refused = checkSid(form);
        if (refused != null) {
            return refused;
        }
        String sid = sid(form);
        File xml = latestXml(sid);
        if (xml == null) {
            return result(NOTHING_SAVED, "no edit data saved for this storage id", sid, null);
        }
        return new ShopServer.Reply(200, "text/xml; charset=utf-8", Files.readAllBytes(xml.toPath()));
    }

    /** The edit XML that savecartupdate received last for a storage id, or null. */
    public File latestXml(String sid) {
        String name = cartState(sid).getProperty("update.exml");
        if (name != null && new File(new File(cartDir(sid), EXML), name).isFile()) {
            return new File(new File(cartDir(sid), EXML), name);
        }
        List<File> xmls = files(sid, EXML);
        return xmls.isEmpty() ? null : xmls.get(xmls.size() - 1);
    }

    /** The ADMIN cart page: the count the app's badge reads, and each work in the cart with its files. */
    private ShopServer.Reply cartPage(ShopServer.Request request) {
        List<String> items = cartItems();
        StringBuilder html = new StringBuilder();
        html.append("<h1>Cart</h1>\n<p id=\"count\">").append(items.size()).append(" item(s)</p>\n");
        html.append("<ul id=\"items\">\n");
        for (String sid : items) {
            Properties state = cartState(sid);
            html.append("<li class=\"item\" id=\"").append(esc(sid)).append("\">")
                    .append("<b>").append(esc(sid)).append("</b>")
                    .append(" editor ").append(esc(state.getProperty("ok.editor", "")))
                    .append(", ").append(esc(state.getProperty("ok.count", ""))).append(" item(s)")
                    .append(", ").append(files(sid, SOURCE).size()).append(" photo(s)")
                    .append(", saved ").append(esc(state.getProperty("ok.time", "")));
            File xml = latestXml(sid);
            if (xml != null) {
                html.append(" <a class=\"exml\" href=\"").append(esc(fileUrl(null, sid, EXML, xml.getName())))
                        .append("\">").append(esc(xml.getName())).append("</a>");
            }
            for (File preview : files(sid, PREVIEW)) {
                html.append("\n  <img class=\"preview\" width=\"120\" src=\"")
                        .append(esc(fileUrl(null, sid, PREVIEW, preview.getName()))).append("\">");
            }
            html.append("\n  <a class=\"openwork\" href=\"").append(esc(server.getAdminSite().openWorkLink(request.getHost(),
                    state.getProperty("ok.editor", ""), sid))).append("\">Edit</a>");
            html.append("</li>\n");
        }
        html.append("</ul>\n");
        return ShopServer.Reply.html(server.getAdminSite().page("Cart", html.toString()));
    }

    // ---- helpers

    private boolean known(String sid) {
        return SAFE_SID.matcher(sid).matches() && cartDir(sid).isDirectory();
    }

    /** null when the sid is given and known, else the refusal. */
    private ShopServer.Reply checkSid(Map<String, String> form) {
        String sid = sid(form);
        if (sid == null) {
            return result(MISSING_FIELD, "sid is missing", null, null);
        }
        if (!known(sid)) {
            return result(UNKNOWN_SID, "unknown storage id", sid, null);
        }
        return null;
    }

    private static String sid(Map<String, String> form) {
        String sid = first(form, "sid", "rsid");
        return sid == null || sid.isEmpty() ? null : sid;
    }

    private static String first(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** The request's fields: query, urlencoded form, or multipart (whose file parts go to parts). */
    private static Map<String, String> fields(ShopServer.Request request, List<Part> parts) {
        Map<String, String> fields = new LinkedHashMap<>(request.getQuery());
        fields.putAll(request.getForm());
        String type = request.getHeader("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            for (Part part : Part.parse(type, request.getBody())) {
                if (part.filename == null) {
                    fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else if (parts != null) {
                    parts.add(part);
                }
            }
        }
        return fields;
    }

    private static Part part(List<Part> parts, String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    private static void keep(Properties state, String step, Map<String, String> form) {
        for (Map.Entry<String, String> e : form.entrySet()) {
            state.setProperty(step + "." + e.getKey(), e.getValue());
        }
        state.setProperty(step + ".time", now());
    }

    private void saveState(String sid, Properties state) throws IOException {
        File dir = cartDir(sid);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, PROPERTIES))) {
            state.store(out, "cart work " + sid);
        }
    }

    private void updateCartCount() {
        server.getAdminSite().setCartCount(cartItems().size());
    }

    /** Stores one received file; its reply element, with the MD5 and size of the bytes stored. */
    private String store(ShopServer.Request request, String sid, String kind, Part part) throws IOException {
        byte[] data = part.data;
        if (transferFault && data.length > 0) {
            data = Arrays.copyOf(data, data.length - 1);
        }
        File dir = new File(cartDir(sid), kind);
        dir.mkdirs();
        File file = new File(dir, safeName(part.filename));
        Files.write(file.toPath(), data);
        serve(sid, kind, file);
        return "<file type=\"" + esc(kind) + "\" url=\"" + esc(fileUrl(request.getHost(), sid, kind, file.getName()))
                + "\" hash=\"" + md5(data) + "\" size=\"" + data.length + "\"/>";
    }

    /** Serves a stored file at its /cart/{sid}/{kind}/{name} path. */
    private void serve(String sid, String kind, File file) {
        server.on(FILES_PREFIX + sid + "/" + kind + "/" + file.getName(), request -> file.isFile()
                ? new ShopServer.Reply(200, ShopServer.contentType(file.getName()), Files.readAllBytes(file.toPath()))
                : ShopServer.Reply.text(404, "not found"));
    }

    /** The address of a stored file; a null host gives the path alone. */
    static String fileUrl(String host, String sid, String kind, String name) {
        String path = FILES_PREFIX + sid + "/" + kind + "/" + name;
        return host == null ? path : "http://" + host + path;
    }

    /** The file name without folders, with only letters, digits, '.', '_' and '-'. */
    static String safeName(String name) {
        String base = name == null ? "" : name.replace('\\', '/');
        base = base.substring(base.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (base.isEmpty() || base.startsWith(".")) {
            base = "file" + base;
        }
        return base;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A cart reply as ResponseParser reads it. */
    static ShopServer.Reply result(int code, String message, String sid, List<String> files) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xml.append("<result code=\"").append(code).append("\">\n");
        xml.append("<message>").append(esc(message)).append("</message>\n");
        if (sid != null) {
            xml.append("<sid>").append(esc(sid)).append("</sid>\n");
        }
        if (files != null) {
            for (String file : files) {
                xml.append(file).append('\n');
            }
        }
        xml.append("</result>\n");
        return new ShopServer.Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        static List<Part> parse(String contentType, byte[] body) {
            List<Part> parts = new ArrayList<>();
            String boundary = null;
            for (String param : contentType.split(";")) {
                String p = param.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return parts;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                    start += 2;
                }
                int headersEnd = indexOf(body, headerEnd, start);
                if (headersEnd < 0) {
                    break;
                }
                int end = indexOf(body, next, headersEnd + 4);
                if (end < 0) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = null;
                String filename = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        name = dispositionValue(line, "name");
                        filename = dispositionValue(line, "filename");
                    }
                }
                if (name != null) {
                    parts.add(new Part(name, filename, Arrays.copyOfRange(body, headersEnd + 4, end)));
                }
                pos = end + 2;
            }
            return parts;
        }

        private static String dispositionValue(String line, String key) {
            for (String param : line.split(";")) {
                String p = param.trim();
                if (p.startsWith(key + "=")) {
                    String value = p.substring(key.length() + 1);
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
