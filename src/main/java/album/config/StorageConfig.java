/*
 * Holds the config's storage settings as plain serializable state: local and remote saving flags,
 * shadow upload, range header and multipart flags, a multiUpload count, two encodings, the upload
 * URL language, an address table keyed by id and an optional upload limit. Every member is a plain
 * getter or setter with no checks, so values pass through exactly as set.
 */
package album.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The config's storage section: where a book is saved (local, remote), how it is uploaded and
 * the cart addresses by id (get_storage_id, savecartstartup, uploadcartimage, savecartcomplete,
 * ...).
 */
public class StorageConfig implements Serializable {

    /**
     * local and remote both start true, so a config that never sets them enables both.
     */
    private boolean local = true;
    private boolean remote = true;
    private boolean shadowUpload;
    private boolean range_header = true;
    private boolean uploadMultipart = true;
    /**
     * multiUpload starts at 1; no range is enforced here, so 0 or negative values are kept as
     * given.
     */
    private int multiUpload = 1;
    private String urlEncoding = "utf-8";
    private String contentsEncoding = "utf-8";
    private String uploadUrlLanguage = "php";
    /**
     * urls has no setter: getUrls returns this same map, so entries are added through it, and
     * putting an id twice keeps only the last entry.
     */
    private HashMap<String, UrlEntry> urls = new HashMap<>();
    /**
     * uploadLimit stays null until setUploadLimit is called, so readers must allow for null.
     */
    private UploadLimit uploadLimit;

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isShadowUpload() {
        return shadowUpload;
    }

    public void setShadowUpload(boolean shadowUpload) {
        this.shadowUpload = shadowUpload;
    }

    public boolean isRange_header() {
        return range_header;
    }

    public void setRange_header(boolean range_header) {
        this.range_header = range_header;
    }

    public boolean isUploadMultipart() {
        return uploadMultipart;
    }

    public void setUploadMultipart(boolean uploadMultipart) {
        this.uploadMultipart = uploadMultipart;
    }

    public int getMultiUpload() {
        return multiUpload;
    }

    public void setMultiUpload(int multiUpload) {
        this.multiUpload = multiUpload;
    }

    public String getUrlEncoding() {
        return urlEncoding;
    }

    public void setUrlEncoding(String urlEncoding) {
        this.urlEncoding = urlEncoding;
    }

    public String getContentsEncoding() {
        return contentsEncoding;
    }

    public void setContentsEncoding(String contentsEncoding) {
        this.contentsEncoding = contentsEncoding;
    }

    public String getUploadUrlLanguage() {
        return uploadUrlLanguage;
    }

    public void setUploadUrlLanguage(String uploadUrlLanguage) {
        this.uploadUrlLanguage = uploadUrlLanguage;
    }

    public HashMap<String, UrlEntry> getUrls() {
        return urls;
    }

    public UploadLimit getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(UploadLimit uploadLimit) {
        this.uploadLimit = uploadLimit;
    }
}
