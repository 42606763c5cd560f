/*
 * Passes its tag name to DrawTag and holds a style map from property name to value text.
 */
package album.config;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A drawn shape of a belrarel page (rect, ellipse, path, polyline, line, curve), on its own or
 * as the outline of a frame. Its style holds CSS-like properties such as fill, stroke and
 * stroke-width.
 */
public class Shape extends DrawTag {

    /**
     * A LinkedHashMap keeps properties in the order they are put; setStyle may replace it with any
     * HashMap, which loses that order.
     */
    private HashMap<String, String> style = new LinkedHashMap<>();

    public Shape(String tagName) {
        super(tagName);
    }

    public HashMap<String, String> getStyle() {
        return style;
    }

    public void setStyle(HashMap<String, String> style) {
        this.style = style;
    }
}
