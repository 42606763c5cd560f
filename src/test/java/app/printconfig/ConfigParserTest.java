/*
 * Parses the stub shop's sample config with ConfigParser and checks values the editor reads from
 * it: page limits, skin set, upload and web album addresses, binding and clipping sizes, and
 * editor properties. Parsing also sets the editor number that Book returns statically. Null input,
 * another root, or markup inside a text element gives null for the whole config. The print options
 * merge two option blocks of the config, and the editor's print_options win over
 * print_property_option.
 */
package app.printconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import album.config.AlbumConfig;
import album.config.Book;
import album.config.ValuedProperty;
import app.book.core.render.type.PageKind;
import com.zentalin.ilark.bean.PrintPropertyOption;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * The path is relative to the working directory, so the tests run from the project root.
     */
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    static AlbumConfig sampleConfig() throws Exception {
        return new ConfigParser().parse(read("stubs/shop/config/sample_config.xml"));
    }

    @Test
    public void parsesTheShopConfig() throws Exception {
        AlbumConfig config = sampleConfig();

        assertEquals("3050", config.getEditor().getId());
        // Book holds the editor number as static state, filled in by the parse above.
        assertEquals("3050", Book.getEditorNum());
        assertEquals(20, config.getPageMinSize());
        assertEquals(100, config.getPageMaxSize());
        assertEquals(24, config.getPageBaseSize());
        assertEquals(2, config.getPer());
        assertEquals(150, config.validPixelsDpi());
        assertEquals("basic_page", config.getSkinSet());
        assertEquals("http://app.shop.example/theme/themes.xml", config.themeXMLUrl());
        assertEquals("http://app.shop.example/mobile_protocol/uploadcartimage.php",
                config.getStorage().getUrls().get("uploadcartimage").getCdate());
        assertEquals("http://app.shop.example/mobile_protocol/get_storage_id.php",
                config.getStorage().getUrls().get("get_storage_id").getCdate());
        assertEquals(4000, config.getStorage().getUploadLimit().getResoultion());
        assertTrue(config.isEnableWebAlbum());
        assertEquals("Web album", config.getWebalbumName());
        assertEquals("http://app.shop.example/mobile_protocol/webalbum_imagelist.php", config.getWebAlbumImageListUrl());
        assertEquals("http://app.shop.example/mobile_protocol/hello.php", config.getOptions().getUrl("hello").getCdate());

        // the cover binding folds and cuts 3 mm (8.5 pt) in; other pages take the binding without a page type
        assertTrue(config.isFold(PageKind.COVER));
        assertFalse(config.isFold(PageKind.PAGE));
        // Sizes are given in millimetres and returned in points, at 72 points per 25.4 mm: 3 mm is
        // 3 * 72 / 25.4, about 8.50 pt.
        assertEquals(3 * 72f / 25.4f, config.getCuttingLinePT(PageKind.COVER, null), 0.001f);
        // The cover's text clipping is 5 mm, about 14.17 pt, while the epilogue takes the 4 mm of
        // the binding without a page type, about 11.34 pt.
        assertEquals(5 * 72f / 25.4f, config.getTextClippingPT(PageKind.COVER, null), 0.001f);
        assertEquals(4 * 72f / 25.4f, config.getTextClippingPT(PageKind.EPLIOG, null), 0.001f);

        // The third editor property in document order; its values keep the order in which they are
        // listed.
        ValuedProperty extensions = config.getEditor().getProperties().get(2);
        assertEquals("image_ext_limit", extensions.getId());
        assertEquals(Arrays.asList("jpg", "jpeg", "png"), extensions.getValues());
    }

    @Test
    public void rejectsWhatIsNotAWholeConfig() {
        ConfigParser parser = new ConfigParser();
        assertNull(parser.parse(null));
        // A result element is well-formed XML but not a config, so it gives null too.
        assertNull(parser.parse("<result><code>-1</code></result>"));
        // an element read as text must hold text only: one bad element discards the whole config
        assertNull(parser.parse("<config><product><name><b>x</b></name></product></config>"));
    }

    @Test
    public void printOptionsOfTheEditorOverrideTheConfigOption() throws Exception {
        // Reads the merged print options from the whole parsed config.
        PrintPropertyOption option = ConfigParser.parsePrintsPropertyOption(sampleConfig());

        assertTrue(option.isFitting());
        assertTrue(option.isBorder());          // print_property_option says false, print_options true
        assertTrue(option.isGloss());
        // The disable flags are separate from the options they go with, and are set here as well.
        assertTrue(option.isBorderDisable());
        assertTrue(option.isGlossDisable());    // only print_options sets it
        assertTrue(option.isAutoRotate());
        assertFalse(option.isRetouch());
        // With no config an option object still comes back, with fitting off.
        assertFalse(ConfigParser.parsePrintsPropertyOption(null).isFitting());
    }
}
