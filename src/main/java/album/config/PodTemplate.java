package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A skin set of the theme catalog (themes.xml's skinset element): its id, name and page type
 * (cover, prolog, page, epilog), the fewest frames its skins offer, the map to the skin sets
 * that go with it, and its skins.
 */
public class PodTemplate implements Serializable {

    private String id;
    private String name;
    private String type;
    private int minFrameCount;
    private MapSet mapset;
    private final ArrayList<Skin> skins = new ArrayList<>();

    /**
     * Adds a skin to this set and makes this set its parent.
     */
    public void addSkin(Skin skin) {
        if (skin == null)
            return;
        skin.setParent(this);
        skins.add(skin);
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMinFrameCount() {
        return minFrameCount;
    }

    public void setMinFrameCount(int minFrameCount) {
        this.minFrameCount = minFrameCount;
    }

    public MapSet getMapset() {
        return mapset;
    }

    public void setMapset(MapSet mapset) {
        this.mapset = mapset;
    }

    public ArrayList<Skin> getSkins() {
        return skins;
    }
}
