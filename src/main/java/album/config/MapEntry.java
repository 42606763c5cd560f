/*
 * Holds one id and one type, both text and null until set; MapSet keeps these entries in the order
 * they are added to its list.
 */
package album.config;

import java.io.Serializable;

/**
 * One entry of a skin set's map: which skin set (id) to use for a page type (cover, prolog, epilog, page).
 */
public class MapEntry implements Serializable {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
