/*
 * Exports a skin page with BelrarelExporter, parses the result back with BelrarelParser and checks
 * what survives: publisher, config, the book's own option, bleed, frame edits and photo data. The
 * second test checks that editor number 3060 gets impo-j sizes. Book.setEditorNum sets static
 * state, so each test sets it before exporting.
 */
package belrarel.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import album.config.Book;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;
import album.config.RectShape;
import album.config.TextFrameTag;

@RunWith(RobolectricTestRunner.class)
public class BelrarelExporterTest {

    @Test
    public void writesAnEditedPageThatReadsBackTheSame() throws Exception {
        // The replace inserts a cover option right after the book start tag, so the book has its
        // own option for the exporter to place in globaloptions.
        String skinXml = new String(Files.readAllBytes(Paths.get("stubs/shop/skins/basic_page_1.xml")), StandardCharsets.UTF_8)
                .replace("<book count=\"1\">", "<book count=\"1\"><option name=\"cover\" flag=\"on\" editor=\"operator\">matte</option>");
        BelrarelParser parser = new BelrarelParser(RuntimeEnvironment.getApplication());
        // The parsed skin's first image frame is edited in place before export.
        EditStructure page = parser.parse(skinXml);
        ImageFrameTag frame = page.getImageFrame().get(0);
        ImageTag2 photo = new ImageTag2();
        photo.setType("picture");
        photo.setSrc("res:local");
        photo.setFileName("/sdcard/DCIM/a.jpg");
        photo.setX("30");
        photo.setY("50");
        photo.setWidth("270");
        photo.setHeight("200");
        photo.setPsFilter(new int[] {3, 2});
        frame.setImage(photo);
        frame.setUserCustom(true);
        // The editor number is static state that the export reads; with 3050 the output has no
        // impo-j, as asserted below.
        Book.setEditorNum("3050");

        // Arguments are the structure, the publisher, the config text and a flag, which is false
        // here and true in the second test.
        String xml = new BelrarelExporter(RuntimeEnvironment.getApplication()).toXML(page, "shop", "<config/>", false);
        EditStructure back = parser.parse(xml);

        assertEquals("shop", back.getPublisher());
        assertEquals("<config/>", back.getConfig());
        // the book's own option goes inside globaloptions, after the fixed psfilter one
        assertTrue(xml, xml.matches("(?s).*<globaloptions>\\s*<option[^>]*\"psfilter\"[^>]*>.*?</option>\\s*"
                + "<option[^>]*\"cover\"[^>]*><!\\[CDATA\\[matte]]></option>\\s*</globaloptions>.*"));
        assertEquals("matte", back.getBook().getGlobalOptionTagObj().getOption().getValue());
        PageTag backPage = back.getPage(0);
        assertEquals("two_photos", backPage.getLayoutId());
        assertArrayEquals(new String[] {"8.5", "8.5", "8.5", "8.5"}, backPage.getMagin().getBleed());
        assertNull(backPage.getImpo_j());                       // photobook editors write no impo-j
        ImageFrameTag backFrame = back.getImageFrame().get(0);
        assertTrue(backFrame.isUserCustom());
        assertEquals("4", ((RectShape) backFrame.getShapes().get(0)).getRadius());
        assertEquals("/sdcard/DCIM/a.jpg", backFrame.getImage().getFileName());
        assertArrayEquals(new int[] {3, 2}, backFrame.getImage().getPsFilter());
        // Draw tag 2 of the stub page is a text frame, and its text survives the round trip.
        assertEquals("My trip", ((TextFrameTag) backPage.getDrawTags().get(2)).getText().getValue());
        assertEquals(page.getImageFrame().size(), back.getImageFrame().size());
    }

    @Test
    public void otherEditorsGetImpositionSizesWithBleed() throws Exception {
        String skinXml = new String(Files.readAllBytes(Paths.get("stubs/shop/skins/basic_page_1.xml")), StandardCharsets.UTF_8);
        // The parser is built with a null context, which parse never reads.
        BelrarelParser parser = new BelrarelParser(null);
        Book.setEditorNum("3060");
        String xml = new BelrarelExporter(RuntimeEnvironment.getApplication()).toXML(parser.parse(skinXml), null, null, true);
        PageTag page = parser.parse(xml).getPage(0);
        // 612 and 437 are the impo-j width and height written for editor 3060 with the flag true,
        // compared within 0.001.
        assertEquals(612f, page.getImpo_j().getImpo_j_obj().getW(), 0.001f);
        assertEquals(437f, page.getImpo_j().getImpo_j_obj().getH(), 0.001f);
        // A null structure exports to null.
        assertNull(new BelrarelExporter(RuntimeEnvironment.getApplication()).toXML(null, null, null, false));
    }
}
