/*
 * Parses a catalog string with a pull parser in one forward pass. parse checks the root and then
 * walks its children, handing each skinset to readSkinset, which hands each skin element to
 * readSkin for its attributes. The raw text is stored on the catalog as well. Any parser or read
 * error leaves as ImageException carrying the cause's message.
 */
package app.lib.core.parser;

import java.io.IOException;

import album.config.Description;
import album.config.MapEntry;
import album.config.MapSet;
import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;
import app.mediastore.error.ImageException;

import static belrarel.export.BelrarelParser.is;
import static belrarel.export.BelrarelParser.nextChild;
import static belrarel.export.BelrarelParser.openAtRoot;
import static belrarel.export.BelrarelParser.skip;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the theme catalog (themes.xml) into a SkinCatalog:
 * <pre>
 * &lt;themes version="1.0"&gt;
 *   &lt;description title="..."&gt;text&lt;/description&gt;
 *   &lt;skinset id="..." type="page" name="..."&gt;
 *     &lt;mapset&gt;&lt;map type="cover" id="(skin id)"/&gt;&lt;/mapset&gt;
 *     &lt;skin id="..." type="page" name="..." xml="(page XML address)" thumbnail="..." sample="..."
 *           caldate="202501a" pcode="(product id)" framecount="2" wframe="1" hframe="1"/&gt;
 *   &lt;/skinset&gt;
 * &lt;/themes&gt;
 * </pre>
 * Element names are matched ignoring case, attribute names exactly; other elements are skipped.
 * A skin without framecount has wframe + hframe frames; numbers that are not whole numbers count
 * as 0.
 */
public class CatalogParser {

    /**
     * Null, or text without a themes root, gives null. XML that can't be read gives ImageException.
     */
    public SkinCatalog parse(String xml) throws ImageException {
        // A substring test that avoids building a parser at all. Text where "<themes" appears
        // somewhere other than the root still passes this test, and the root check below then
        // rejects it.
        if (xml == null || !xml.contains("<themes"))
            return null;
        try {
            XmlPullParser parser = openAtRoot(xml);
            // Only a themes start tag at the parser's current position is accepted; any other root
            // gives null, not an exception.
            if (parser.getEventType() != XmlPullParser.START_TAG || !"themes".equalsIgnoreCase(parser.getName()))
                return null;
            SkinCatalog catalog = new SkinCatalog();
            // The whole input string is kept on the catalog alongside the parsed values.
            catalog.setXmlStringData(xml);
            catalog.setVersion(parser.getAttributeValue(null, "version"));
            while (nextChild(parser)) {
                if (is(parser, "description")) {
                    Description description = new Description();
                    description.setTitle(parser.getAttributeValue(null, "title"));
                    // nextText reads the element's text and moves to its end tag, so no skip is
                    // needed here.
                    description.setValue(parser.nextText());
                    catalog.setDescription(description);
                } else if (is(parser, "skinset")) {
                    // Skinsets are appended in document order; a second description replaces the
                    // first.
                    catalog.getSkinset().add(readSkinset(parser));
                } else {
                    skip(parser);
                }
            }
            return catalog;
        } catch (XmlPullParserException | IOException e) {
            throw new ImageException("theme catalog unreadable: " + e.getMessage());
        }
    }

    private PodTemplate readSkinset(XmlPullParser parser) throws IOException, XmlPullParserException {
        PodTemplate skinset = new PodTemplate();
        skinset.setId(parser.getAttributeValue(null, "id"));
        skinset.setType(parser.getAttributeValue(null, "type"));
        skinset.setName(parser.getAttributeValue(null, "name"));
        while (nextChild(parser)) {
            if (is(parser, "mapset")) {
                MapSet mapset = new MapSet();
                // Only map children of the mapset are read; a later mapset in the same skinset
                // replaces the earlier one.
                while (nextChild(parser)) {
                    if (is(parser, "map")) {
                        MapEntry entry = new MapEntry();
                        entry.setId(parser.getAttributeValue(null, "id"));
                        entry.setType(parser.getAttributeValue(null, "type"));
                        mapset.getMaps().add(entry);
                    }
                    // skip runs for every mapset child, map included, because reading a map's
                    // attributes does not move the parser.
                    skip(parser);
                }
                skinset.setMapset(mapset);
            } else if (is(parser, "skin")) {
                skinset.addSkin(readSkin(parser));
                // readSkin only reads attributes and leaves the parser where it was, so skip is
                // called next, as for any other child.
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return skinset;
    }

    private Skin readSkin(XmlPullParser parser) {
        Skin skin = new Skin();
        skin.setId(parser.getAttributeValue(null, "id"));
        skin.setType(parser.getAttributeValue(null, "type"));
        skin.setSkinName(parser.getAttributeValue(null, "name"));
        skin.setXml(parser.getAttributeValue(null, "xml"));
        skin.setThumbnail(parser.getAttributeValue(null, "thumbnail"));
        skin.setSample(parser.getAttributeValue(null, "sample"));
        skin.setCalDate(parser.getAttributeValue(null, "caldate"));
        skin.setPcode(parser.getAttributeValue(null, "pcode"));
        skin.setwFrame(toInt(parser.getAttributeValue(null, "wframe")));
        skin.sethFrame(toInt(parser.getAttributeValue(null, "hframe")));
        String frameCount = parser.getAttributeValue(null, "framecount");
        // framecount wins when it is present. wframe="1" and hframe="2" with no framecount give 3,
        // while framecount="x" gives 0 rather than falling back to the sum.
        skin.setFrameCount(frameCount == null ? skin.getwFrame() + skin.gethFrame() : toInt(frameCount));
        return skin;
    }

    private static int toInt(String text) {
        if (text == null)
            return 0;
        try {
            // Surrounding spaces are ignored, so " 4 " gives 4, while "2.5", "" or a value past
            // int range gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
