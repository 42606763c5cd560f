/*
 * Plain holder for one config option. The extension list is created with the object and handed out
 * live, so extensions are added through getExts and the list is never replaced.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One option of the config's options section: id, text value and up to three extension values.
 */
public class ConfigOption implements Serializable {

    private String id;
    private String value;
    private ArrayList<String> exts = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<String> getExts() {
        return exts;
    }
}
