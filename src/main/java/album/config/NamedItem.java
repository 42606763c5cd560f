/*
 * Plain holder of an id and a name, both text and null until set.
 */
package album.config;

import java.io.Serializable;

/**
 * An id with a name: the shop site (the config's site element).
 */
public class NamedItem implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
