/*
 * Parses the stub shop's config and theme catalog and checks how a SkinCatalog is looked up. The
 * config names the skin set for pages, and the catalog resolves that name to a PodTemplate whose
 * skins point back to it. A skin's thumbnail address is built from the config. Text that is not a
 * catalog gives null, broken XML throws ImageException, and a calendar skin's date code splits
 * into year and month.
 */
package app.lib.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import album.config.AlbumConfig;
import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;
import app.mediastore.error.ImageException;
import app.printconfig.ConfigParser;

@RunWith(RobolectricTestRunner.class)
public class CatalogParserTest {

    /**
     * Paths are relative, so the tests must run with the project directory as the working
     * directory.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void readsTheThemeCatalogAndFindsSkinSets() throws Exception {
        AlbumConfig config = new ConfigParser().parse(read("stubs/shop/config/sample_config.xml"));
        SkinCatalog catalog = new CatalogParser().parse(read("stubs/shop/theme/themes.xml"));

        // The set is found by the name the config gives, so this test depends on both stub files
        // agreeing.
        PodTemplate pages = catalog.getSkinSet(config.getSkinSet());
        assertEquals("page", pages.getType());
        // The stored type is lower case, yet the upper-case lookup returns the very same object.
        assertSame(pages, catalog.getFirstSkinSet("PAGE"));
        assertEquals("basic_cover_1", pages.getMapset().getMaps().get(0).getId());
        Skin skin = pages.getSkins().get(0);
        // Each skin keeps a link to the set that holds it.
        assertSame(pages, skin.getParent());
        assertEquals(2, skin.getFrameCount());                       // wframe + hframe
        assertEquals("basic_page_1.xml", skin.getXMLFileName());
        assertEquals("http://app.shop.example/skins/basic_page_1.png", skin.getThumbnailFullURL(config, "skin"));
        assertEquals(1, catalog.getSkinSet("BASIC_COVER").getMinFrameCount());
        assertEquals("Basic", catalog.getDescription().getTitle());
        // An unknown name gives null rather than an exception.
        assertNull(catalog.getSkinSet("none"));
    }

    @Test
    public void otherTextIsNoCatalogAndBrokenXmlFails() throws Exception {
        CatalogParser parser = new CatalogParser();
        assertNull(parser.parse(null));
        assertNull(parser.parse("<config/>"));
        // A themes element nested below another root is not taken as a catalog.
        assertNull(parser.parse("<list><themes/></list>"));
        try {
            // The skinset element is never closed, so the XML itself is invalid; of these inputs
            // it is the one that throws.
            parser.parse("<themes><skinset id=\"a\"></themes>");
            fail("broken catalog read");
        } catch (ImageException expected) {
        }
    }

    @Test
    public void calendarSkinsKnowTheirMonth() {
        Skin skin = new Skin();
        skin.setCalDate("202501a");
        // The year and month are the first six characters; the trailing letter is dropped.
        assertEquals("202501", skin.calDateYearMonth());
        assertEquals(true, skin.isValidYearMonthCaldate());
        skin.setCalDate("202513b");
        // Month 13 fails the check, although the string has the same shape.
        assertEquals(false, skin.isValidYearMonthCaldate());
    }
}
