/*
 * Holds a document's font definitions in a list created with the object and handed out live, so
 * fonts are added through getFonts.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The defs element of a belrarel document: its font definitions.
 */
public class DefsTag implements Serializable {

    private ArrayList<FontTag> fonts = new ArrayList<>();

    public ArrayList<FontTag> getFonts() {
        return fonts;
    }
}
