/*
 * Holds the config's editor element. Setting the id also pushes it into Book's static editor
 * number, so the last EditorConfig given an id decides that number for every book; a null id
 * becomes the empty string there.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Which editor the config is for (the config's editor element) and its editor properties.
 */
public class EditorConfig implements Serializable {

    private String id;
    private String type;
    private String name;
    /**
     * Created with the object and handed out live; properties are added through getProperties.
     */
    private ArrayList<ValuedProperty> properties = new ArrayList<>();

    public String getId() {
        return id;
    }

    /**
     * The editor number; it also becomes the app-wide editor number of the book model
     * (Book.getEditorNum).
     */
    public void setId(String id) {
        this.id = id;
        Book.setEditorNum(id);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ValuedProperty> getProperties() {
        return properties;
    }
}
