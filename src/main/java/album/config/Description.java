/*
 * Plain holder for a theme catalog's description: a title and a value, both stored as given.
 */
package album.config;

import java.io.Serializable;

/**
 * Description of a theme catalog (themes.xml's description element).
 */
public class Description implements Serializable {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
