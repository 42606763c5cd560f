/*
 * Plain holder for one font definition. The style string is stored as given and not parsed here.
 */
package album.config;

import java.io.Serializable;

/**
 * A font definition of a belrarel document (defs/font): id and CSS-like style.
 */
public class FontTag implements Serializable {

    private String id;
    private String style;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
