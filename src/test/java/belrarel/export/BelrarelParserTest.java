/*
 * Checks how BelrarelParser reads skin XML into an EditStructure: page type, layout, colour,
 * bleed, image frames with their shapes and styles, and text frames with macro, value, length
 * limit, alignment and colour. It also checks that null input yields null, while input that is not
 * an acceptable belrarel book throws BelrarelException. On a cover, setting the book title and
 * author fills the text frames that carry the matching macros.
 */
package belrarel.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import album.config.EditStructure;
import album.config.EllipseShape;
import album.config.ImageFrameTag;
import album.config.PageTag;
import album.config.RectShape;
import album.config.TextElement;
import album.config.TextFrameTag;
import app.printconfig.BelrarelException;

@RunWith(RobolectricTestRunner.class)
public class BelrarelParserTest {

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void readsASkinIntoThePageModel() throws Exception {
        EditStructure skin = new BelrarelParser(RuntimeEnvironment.getApplication())
                .parse(read("stubs/shop/skins/basic_page_1.xml"));

        PageTag page = skin.getPage(0);
        assertEquals("page", page.getType());
        assertEquals("two_photos", page.getLayoutId());
        // The page colour is kept as an RGB triple, here white.
        assertArrayEquals(new int[] {255, 255, 255}, page.getColor());
        // The third of the four bleed values.
        assertEquals("8.5", page.getMagin().getBleed()[2]);
        assertEquals(2, skin.getImageFrame().size());
        ImageFrameTag first = skin.getImageFrame().get(0);
        assertEquals("f1", first.getId());
        // The cast fails unless the first frame's outline was read as a RectShape.
        RectShape outline = (RectShape) first.getShapes().get(0);
        assertEquals("4", outline.getRadius());
        assertEquals("#999999", outline.getStyle().get("stroke"));
        // The second frame's outline is an ellipse, so shapes are typed by their element.
        assertTrue(skin.getImageFrame().get(1).getShapes().get(0) instanceof EllipseShape);
        // The draw tags keep document order: the two image frames come first, and the title is at
        // index 2.
        TextFrameTag title = (TextFrameTag) page.getDrawTags().get(2);
        assertEquals("@title", title.getMacro());
        assertEquals("My trip", title.getText().getValue());
        assertEquals(30, title.getText().getMaxLength());
        assertEquals(TextElement.TextAlign.CENTER, title.getText().getTextAlign());
        // The text colour #333333 as three bytes of 0x33.
        assertArrayEquals(new int[] {0x33, 0x33, 0x33}, title.getText().getColor());
    }

    @Test
    public void refusesWhatIsNotABelrarelBook() throws Exception {
        BelrarelParser parser = new BelrarelParser(null);
        // Null input returns null instead of throwing.
        assertNull(parser.parse(null));
        // Neither a non-belrarel root nor a version 3.5 book with only defs may parse; fail() runs
        // only if parse returns normally.
        for (String xml : new String[] {"<config/>", "<belrarel version=\"3.5\"><defs/></belrarel>"}) {
            try {
                parser.parse(xml);
                fail("read " + xml);
            } catch (BelrarelException expected) {
            }
        }
    }

    @Test
    public void bookTitleAndAuthorFillTheirMacroFrames() throws Exception {
        EditStructure cover = new BelrarelParser(null).parse(read("stubs/shop/skins/basic_cover_1.xml"));
        // Setting these on the structure rewrites the text of every frame whose macro asks for the
        // title or the author.
        cover.setBookTitle("Jeju 2025");
        cover.setBookAuthor("Kim");
        PageTag page = cover.getPage(0);
        assertEquals("Jeju 2025", ((TextFrameTag) page.getDrawTags().get(1)).getText().getValue());   // @seneka
        assertEquals("Jeju 2025", ((TextFrameTag) page.getDrawTags().get(2)).getText().getValue());   // @title
        assertEquals("Kim", ((TextFrameTag) page.getDrawTags().get(3)).getText().getValue());
        // The cover's real width as a string.
        assertEquals("1220.0", page.getRealWidth());
    }
}
