/*
 * Loads the sample config with ConfigParser, then checks that AlbumConfig.overwrite merges a shop
 * JSON over it. Values present in the JSON replace the config's, while missing or empty ones keep
 * what the XML set. Broken JSON reports -1 and changes nothing, and null is a no-op.
 */
package album.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.printconfig.ConfigParser;
import com.zentalin.ilark.bean.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class AlbumConfigTest {

    /**
     * Read fresh for each test, so one test's overwrite never affects another.
     */
    private static AlbumConfig sampleConfig() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("stubs/shop/config/sample_config.xml")), StandardCharsets.UTF_8);
        return new ConfigParser().parse(xml);
    }

    @Test
    public void overwriteMergesTheShopJson() throws Exception {
        AlbumConfig config = sampleConfig();
        // Attributes are keys prefixed with "_" and element text is "__cdata". The string "30" and
        // the number 60 are both accepted as page limits.
        String json = "{\"product\":{\"page\":{\"_min\":\"30\",\"_max\":60},\"name\":{\"__cdata\":\"My book\"}},"
                + "\"user\":{\"_id\":\"kim\",\"_key\":\"\"},"
                + "\"options\":{\"url\":[{\"_id\":\"hello\",\"__cdata\":\"http://app.shop.example/mobile_protocol/hello2.php\"},"
                + "{\"_id\":\"extra\",\"__cdata\":\"http://app.shop.example/x\",\"_width\":\"12\"}],"
                + "\"option\":[{\"_id\":\"textInputLimit\",\"__cdata\":\"15\",\"_ext2\":\"author\"}]}}";

        TaskResult result = config.overwrite(json);

        assertEquals(0, result.getResultCode());
        assertEquals(30, config.getPageMinSize());
        assertEquals(60, config.getPageMaxSize());
        assertEquals(24, config.getPageBaseSize());          // not in the JSON: kept
        assertEquals("My book", config.getProduct().getName());
        assertEquals("kim", config.getUser().getId());
        assertEquals("k1001", config.getUser().getKey());    // empty value keeps the config's
        assertEquals("http://app.shop.example/mobile_protocol/hello2.php", config.getOptions().getUrl("hello").getCdate());
        // A url whose id the config doesn't know is kept in a separate list, with its "_width"
        // parsed to an int.
        UndefinedIdUrl extra = config.getOptions().getUndefineID_Urls().get(0);
        assertEquals("extra", extra.getId());
        assertEquals(12, extra.getWidth());
        // Index 2: the new option is appended after the options the sample config already holds.
        ConfigOption added = config.getOptions().getOptionList().get(2);
        assertEquals("15", added.getValue());
        // "_ext2" lands at index 0 of getExts.
        assertEquals("author", added.getExts().get(0));
    }

    @Test
    public void badJsonChangesNothing() throws Exception {
        AlbumConfig config = sampleConfig();
        // Truncated JSON gives -1 with a non-empty message, and the sample's page minimum of 20 is
        // untouched.
        TaskResult result = config.overwrite("{\"product\":");
        assertEquals(-1, result.getResultCode());
        assertTrue(result.getMsg().length() > 0);
        assertEquals(20, config.getPageMinSize());
        assertEquals(0, config.overwrite(null).getResultCode());
    }
}
