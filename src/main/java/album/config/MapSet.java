/*
 * Wraps a list of MapEntry items. The list exists from construction and is filled in place through
 * getMaps, since there is no setter.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The map of a skin set: the matching cover, prolog and epilog skin sets (themes.xml's mapset element).
 */
public class MapSet implements Serializable {

    private ArrayList<MapEntry> maps = new ArrayList<>();

    public ArrayList<MapEntry> getMaps() {
        return maps;
    }
}
