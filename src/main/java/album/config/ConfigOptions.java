/*
 * Holds the option part of the album configuration: text encodings defaulting to "utf-8", lists of
 * macros, unnamed URLs and option entries, and a map of named URL entries. AlbumConfig.overwrite
 * fills the map and lists through the getters, which hand out the collections themselves.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigOptions implements Serializable {

    private String urlEncoding;
    private String contentsEncoding;
    private ArrayList<ElementAttributes> macros;
    private ArrayList<UndefinedIdUrl> undefinedUrls;
    private ArrayList<ConfigOption> optionList;
    private HashMap<String, UrlEntry> urls;

    public ConfigOptions() {
        this.urlEncoding = "utf-8";
        this.contentsEncoding = "utf-8";
        this.undefinedUrls = new ArrayList<UndefinedIdUrl>();
        this.macros = new ArrayList<ElementAttributes>();
        this.optionList = new ArrayList<>();
        this.urls = new HashMap<String, UrlEntry>();
        // Four keys are seeded with null, so containsKey is true for them before any URL is
        // loaded, while getUrl still returns null until a real entry replaces it.
        this.urls.put("macro", null);
        this.urls.put("hello", null);
        this.urls.put("get_price", null);
        this.urls.put("print_property_option", null);
    }

    /**
     * Replaces any existing entry for the id, including a seeded null.
     */
    public void appendUrl(String id, UrlEntry url) {
        this.urls.put(id, url);

    }

    public String getContents_encoding() {
        return contentsEncoding;
    }

    public ArrayList<ElementAttributes> getMacros() {
        return macros;
    }

    public ArrayList<ConfigOption> getOptionList() {
        return optionList;
    }

    /**
     * overwrite 에서 아이디가 없거나 알 수 없는 url 목록
     */
    public ArrayList<UndefinedIdUrl> getUndefineID_Urls(){
        return this.undefinedUrls;
    }

    /**
     * Returns null both for an unknown id and for a seeded key that still holds null.
     */
    public UrlEntry getUrl(String id) {
        if (this.urls.containsKey(id)) {
            return this.urls.get(id);

        } else {
            return null;
        }
    }

    public String getUrlEncoding() {
        return urlEncoding;
    }

    public HashMap<String, UrlEntry> getUrls() {
        return urls;
    }

    public void setContents_encoding(String contentsEncoding) {
        this.contentsEncoding = contentsEncoding;
    }

    public void setUrlEncoding(String urlEncoding) {
        this.urlEncoding = urlEncoding;
    }
}
