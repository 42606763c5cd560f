/*
 * Builds a one-page book holding a single user-added image frame with its photo, hands it to
 * PageRenderer, and feeds it MotionEvents that move, zoom and turn the frame. The view and the
 * page are both 600 by 400, so touch coordinates equal page units and the expected tag values can
 * be worked out by hand. setUp ends with a tap on the frame's centre, so every test starts with
 * the frame selected. A last test parses a skin page with BelrarelParser and checks where its text
 * frame's child is placed.
 */
package app.render.element;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;

import com.zentalin.ilark.bean.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import album.config.Book;
import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;
import album.config.RectShape;
import album.config.TextFrameTag;
import android.graphics.RectF;

import app.calendar.BookEditor;
import belrarel.export.BelrarelParser;

/**
 * The page editor's touches (PageRenderer.touchEventListener) on a frame the user added: a tap
 * selects it, a drag moves it with its photo, the top-right handle turns it and the bottom-right
 * handle zooms it, each written back into the page's tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PageEditingTest {
    private ImageFrameTag frame;
    private ImageTag2 photo;
    private PageRenderer renderer;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // registers itself as the application's book control, which the renderer reads
        new BookEditor(context, "3050", true, null, null, null);

        // The frame covers x 100 to 300 and y 100 to 200, so its centre is (200,150) and its
        // bottom-right corner is (300,200).
        frame = new ImageFrameTag();
        frame.setElementId("frame1");
        setRect(frame, 100, 100, 200, 100);
        frame.setUserCustom(true);
        RectShape shape = new RectShape();
        shape.getStyle().put("stroke", "#000000");
        frame.getShapes().add(shape);
        photo = new ImageTag2();
        photo.setElementId("photo1");
        setRect(photo, 100, 100, 200, 100);
        // The photo starts with the frame's rectangle, so its checks can use the same numbers as
        // the frame's.
        frame.setImage(photo);

        PageTag page = new PageTag();
        page.setWidth("600");
        page.setHeight("400");
        page.setType("page");
        page.getDrawTags().add(frame);
        Book book = new Book();
        book.getPageTags().add(page);
        EditStructure structure = new EditStructure();
        structure.setBook(book);

        // a 600x400 view over a 600x400 page: view pixels are page units
        renderer = new PageRenderer(context, structure, 600, 400, null, null,
                PageRenderer.PageDirection.DOUBLE, null);
        // Tapping the centre selects the frame before any test gesture.
        tap(200, 150);
    }

    private static void setRect(album.config.DrawTag tag, float x, float y, float w, float h) {
        tag.setX(String.valueOf(x));
        tag.setY(String.valueOf(y));
        tag.setWidth(String.valueOf(w));
        tag.setHeight(String.valueOf(h));
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the action and the position are what
        // each call varies.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        renderer.touchEventListener(event);
        // recycle returns the event to MotionEvent's pool once the listener has handled it.
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // One midpoint move comes before the last, so the listener sees a path of two steps rather
        // than a single jump.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private static float f(String value) {
        return Float.parseFloat(value);
    }

    @Test
    public void dragMovesTheFrameAndItsPhoto() {
        drag(200, 150, 250, 170);

        // The drag moved by (50, 20), so the corner goes from (100,100) to (150,120) and the width
        // stays 200.
        assertEquals(150f, f(frame.getX()), 0.01f);
        assertEquals(120f, f(frame.getY()), 0.01f);
        assertEquals(200f, f(frame.getWidth()), 0.01f);
        assertEquals(150f, f(photo.getX()), 0.01f);
        assertEquals(120f, f(photo.getY()), 0.01f);
    }

    @Test
    public void handlesZoomAndTurnTheFrame() {
        // the zoom handle sits on the bottom-right corner (300,200); pulling it out grows the
        // frame about its centre (200,150), and its photo with it
        drag(300, 200, 340, 220);
        // The handle moved from (300,200), which is 100 by 50 from the centre, to (340,220), which
        // is 140 by 70 from it: a factor of 1.4 on both axes, so the frame now spans 60 to 340 and
        // 80 to 220.
        assertEquals(60f, f(frame.getX()), 0.01f);
        assertEquals(80f, f(frame.getY()), 0.01f);
        assertEquals(280f, f(frame.getWidth()), 0.01f);
        assertEquals(140f, f(frame.getHeight()), 0.01f);
        assertEquals(280f, f(photo.getWidth()), 0.01f);

        // the rotate handle followed to the new top-right corner (340,80); sweeping a quarter
        // turn about the centre turns the frame by 90 degrees
        drag(340, 80, 270, 290);
        // Seen from the centre (200,150), the handle starts at offset (140,-70) and ends at
        // (70,140): the same length turned by exactly a quarter, with y pointing down, so the
        // angle reads 90 within half a degree.
        assertEquals(90f, f(frame.getAngle()), 0.5f);
    }

    @Test
    public void skinTextIsLaidOutInItsFrame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String xml = new String(Files.readAllBytes(Paths.get("stubs/shop/skins/basic_page_1.xml")),
                StandardCharsets.UTF_8);
        EditStructure skin = new BelrarelParser(context).parse(xml);
        TextFrameTag title = null;
        // Keeps the last TextFrameTag of page 0; title stays null if the page has none.
        for (DrawTag tag : skin.getPage(0).getDrawTags())
            if (tag instanceof TextFrameTag)
                title = (TextFrameTag) tag;

        PageRenderer page = new PageRenderer(context, skin, 595, 420, null, null,
                PageRenderer.PageDirection.DOUBLE, null);
        // getElement maps the tag to the node the renderer built for it; for this text frame the
        // node is a FrameNode.
        FrameNode frameNode = (FrameNode) page.getElement(title);
        // the skin gives the text at the frame's corner (0,0): it is drawn in the frame
        RectF text = new RectF(frameNode.getChildCoord());
        // The child fills a box 515 wide and 24 high; RectF equality compares the four edges
        // exactly, so no rounding slack is allowed.
        assertEquals(new RectF(40, 370, 555, 394), text);
        assertEquals(true, frameNode.existChild());
    }
}
