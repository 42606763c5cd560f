/*
 * Holds a map from resource id to ResourceUrl, plus two encodings that default to "utf-8". The map
 * exists from construction and is filled in place through getUrls. A later entry with the same id
 * replaces the earlier one, as HashMap does.
 */
package album.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The config's resources section: resource addresses by id (themesxml, themes, skins, layoutxml,
 * backgrounds, fonts, icons, masks, calendar, ...).
 */
public class ResourceConfig implements Serializable {

    private String urlEncoding = "utf-8";
    private String contentsEncoding = "utf-8";
    private HashMap<String, ResourceUrl> urls = new HashMap<>();

    public HashMap<String, ResourceUrl> getUrls() {
        return urls;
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
}
