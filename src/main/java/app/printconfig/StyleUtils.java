/*
 * Converts between style text and a name-to-value map. parseStyle's LinkedHashMap keeps the text's
 * order, so a parse-then-format round trip keeps it too. parse hands a design to BelrarelParser
 * and maps its own exception to DesignParseException.
 */
package app.printconfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import album.config.EditStructure;
import app.lib.core.parser.DesignParseException;
import app.mediastore.error.SearchException;
import app.mediastore.error.ThumbnailException;
import belrarel.export.BelrarelParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Style text of the page XML ("fill:#ff0000;stroke:#000000;stroke-width:2", CSS-like) and the
 * reading of a design, a belrarel document that an editor starts from.
 */
public class StyleUtils {

    /**
     * The style as "name:value;name:value" in the map's order; null for a null or empty map.
     * Entries with a null name or value are left out.
     */
    public static String styleToString(HashMap<String, String> style) {
        if (style == null || style.isEmpty())
            return null;
        StringBuilder builder = new StringBuilder();
        // A plain HashMap gives its own iteration order; only an ordered map such as the one from
        // parseStyle keeps the written order.
        for (Map.Entry<String, String> entry : style.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null)
                continue;
            if (builder.length() > 0)
                builder.append(';');
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }
        // A map holding only null names or values also gives null.
        return builder.length() == 0 ? null : builder.toString();
    }

    /**
     * Reads "name:value;name:value" in order; names and values are trimmed, names lower-cased,
     * and parts without a name or a ':' are skipped. Null text gives an empty map.
     */
    public static HashMap<String, String> parseStyle(String text) {
        HashMap<String, String> style = new LinkedHashMap<>();
        if (text == null)
            return style;
        // A trailing ';' produces no part, and empty middle parts lack a colon and are dropped.
        for (String part : text.split(";")) {
            int colon = part.indexOf(':');
            // An index of -1 means no colon, and 0 means an empty name, e.g. ":red".
            if (colon <= 0)
                continue;
            String name = part.substring(0, colon).trim().toLowerCase();
            if (name.isEmpty())
                continue;
            // The value keeps any later colons, and a repeated name overwrites the value in its
            // first position: " Fill : #f00;fill:#0f0" gives {fill=#0f0}.
            style.put(name, part.substring(colon + 1).trim());
        }
        return style;
    }

    /**
     * Reads a design into the page model. A text that is not a belrarel document with a book
     * gives DesignParseException; broken XML gives XmlPullParserException. The design loader
     * also reports a missing design (SearchException) and thumbnail failures
     * (ThumbnailException); reading the text itself raises neither.
     */
    public EditStructure parse(String xml) throws SearchException, IOException, XmlPullParserException,
            ThumbnailException, DesignParseException {
        try {
            return new BelrarelParser(null).parse(xml);
        } catch (BelrarelException e) {
            // Only BelrarelException is translated, keeping its message; the other declared
            // exceptions pass through as thrown.
            throw new DesignParseException(e.getMessage());
        }
    }
}
