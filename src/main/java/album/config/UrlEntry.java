/*
 * Serializable record for one configured address; every field is plain state with a getter and
 * setter and no checks.
 */
package album.config;

import java.io.Serializable;

/**
 * One address of the config (a url element): its id, the address itself (cdate, the element's
 * text), its encoding, a local path to keep a download under, and for the keep-alive address the
 * interval in minutes.
 */
public class UrlEntry implements Serializable {

    private String id;
    private String cdate;
    /**
     * This per-entry encoding is separate from StorageConfig's urlEncoding; it stays null unless
     * set, and nothing here falls back to the shared value.
     */
    private String urlEncoding;
    private String localPath;
    /**
     * time is an int that stays 0 when it is never set.
     */
    private int time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getUrlEncoding() {
        return urlEncoding;
    }

    public void setUrlEncoding(String urlEncoding) {
        this.urlEncoding = urlEncoding;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
