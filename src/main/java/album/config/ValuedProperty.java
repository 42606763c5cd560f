/*
 * Property with a fixed id given at construction and a settable type that may stay null. The
 * values list is created once and never replaced, so values are added through the list getValues
 * returns, which keeps their order and allows duplicates.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One editor property of the config (editor/property): its id, an optional type and its values.
 */
public class ValuedProperty implements Serializable {

    private final String id;
    private String type;
    private final ArrayList<String> values = new ArrayList<>();

    public ValuedProperty(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getValues() {
        return values;
    }
}
