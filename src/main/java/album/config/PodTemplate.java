/*
 * Holds one skin set and its skins. addSkin links each skin back to this set as its parent, so a
 * skin can reach its set. equalsType matches the set's type text against a FrameKind's enum name.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

import app.frame.FrameKind;

/**
 * A skin set of the theme catalog (themes.xml's skinset element): its id, name and page type
 * (cover, prolog, page, epilog), the map to the skin sets that go with it, and its skins.
 */
public class PodTemplate implements Serializable {

    private String id;
    private String name;
    private String type;
    private MapSet mapset;
    private final ArrayList<Skin> skins = new ArrayList<>();

    /**
     * Adds a skin to this set and makes this set its parent.
     */
    public void addSkin(Skin skin) {
        // A null skin is ignored and gets no parent.
        if (skin == null)
            return;
        skin.setParent(this);
        skins.add(skin);
    }

    /**
     * True when this set's type names the kind (cover, prolog, epilog, page), ignoring case.
     */
    public boolean equalsType(FrameKind kind) {
        // False when either side is null; a type of "cover" matches a kind whose name() is
        // "COVER".
        return kind != null && type != null && type.equalsIgnoreCase(kind.name());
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

    /**
     * The fewest picture frames a skin of this set has; 0 without skins.
     */
    public int getMinFrameCount() {
        // -1 marks that no skin has been seen yet, and null skins are skipped. Frame counts 3, 1,
        // 2 give 1; with no skins the value stays -1, which Math.max turns into 0.
        int count = -1;
        for (Skin skin : skins) {
            if (skin != null && (count < 0 || skin.getFrameCount() < count))
                count = skin.getFrameCount();
        }
        return Math.max(count, 0);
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
