/*
 * Checks that a one-frame page draws its decoded photo into the frame's rectangle, and that the
 * page model can make a thumbnail at a requested size. The test builds the edit structure by hand:
 * a book, then a page, then an image frame, then a picture tag pointing at a temporary PNG. It
 * loads the page's pictures into an ImageBuffer and passes that same buffer to a PageRenderer, so
 * the renderer can reuse the bitmap that was already decoded. A recording canvas logs every
 * drawBitmap call with its destination rectangle, which lets the test check both which bitmap was
 * drawn and where.
 */
package app.render.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zentalin.ilark.bean.GlobalConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import album.config.Book;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;
import album.config.RectShape;
import app.calendar.BookEditor;
import app.editor.page.model.PageModel;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.storage.AppStorage;
import app.util.BitmapUtil;

/**
 * A page drawn the way PageModel.toBitmap draws it (the page's pictures in an ImageBuffer, a
 * PageRenderer over the page): the photo of a frame is drawn into its place; toBitmap gives the
 * page at the size asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class PageRenderingTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the PNG written
     * below never outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps the bitmaps drawn and where they went. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Parallel lists: entry i of places is the destination of entry i of bitmaps.
         */
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        final ArrayList<RectF> places = new ArrayList<>();

        RecordingCanvas(Bitmap target) {
            super(target);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            bitmaps.add(bitmap);
            // Stores a copy, so later changes the caller makes to its RectF cannot alter what was
            // recorded.
            places.add(new RectF(dst));
            // Still draws for real, so the target bitmap receives pixels; only this overload is
            // recorded, and the expected count of one assumes the renderer draws photos through
            // it.
            super.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Test
    public void frameDrawsItsPhotoInPlace() throws Exception {
        File file = folder.newFile("photo.png");
        // A 64×32 RGB image has the same 2:1 shape as the 200×100 frame it fills.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", file);
        Context context = RuntimeEnvironment.getApplication();
        // The instance is thrown away, so only what its constructor does matters to the rest of
        // the test.
        new BookEditor(context, "3050", true, null, null, null);

        ImageFrameTag frame = new ImageFrameTag();
        frame.setX("100");
        frame.setY("100");
        frame.setWidth("200");
        frame.setHeight("100");
        frame.getShapes().add(new RectShape());
        ImageTag2 photo = new ImageTag2();
        photo.setType("picture");
        photo.setSrc("res:local");
        photo.setFileName(file.getAbsolutePath());
        // The photo sits exactly over the frame, so its expected place is left 100, top 100, right
        // 100+200=300, bottom 100+100=200.
        photo.setX("100");
        photo.setY("100");
        photo.setWidth("200");
        photo.setHeight("100");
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

        PageModel model = new PageModel(null, structure, "page");
        ImageBuffer buffer = new ImageBuffer(model, BitmapUtil.SAMPLING_PIXEL, AppStorage.getInstance(context));
        buffer.load();
        // The photo is the page's only image tag, so the first element id picks out its bitmap in
        // the buffer.
        Bitmap decoded = buffer.getBitmap(model.getAllImageTagList().get(0).getElementId());
        assertNotNull(decoded);

        // The renderer is 600×400, the same as the page, so page coordinates land on the canvas
        // unchanged; this is why the expected rectangle matches the tag's numbers.
        PageRenderer renderer = new PageRenderer(context, model.getEditStructure(), 600, 400, null, null,
                PageRenderer.PageDirection.DOUBLE, buffer);
        // Border and touch handling are turned off so that the drawing holds only the page's
        // content.
        renderer.setShowFrameBorder(false);
        renderer.setTouchDisable(true);
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        renderer.runDraw(canvas, false);

        assertEquals(1, canvas.bitmaps.size());
        // Identity, not equality: the renderer must draw the buffer's own bitmap and must not
        // decode the file again.
        assertSame(decoded, canvas.bitmaps.get(0));
        assertEquals(new RectF(100, 100, 300, 200), canvas.places.get(0));

        // the page list's thumbnail of the same page
        Bitmap thumbnail = model.toBitmap(context, 300, 200);
        // 300×200 is half the page in each direction, and the thumbnail must come out at exactly
        // the size asked for.
        assertEquals(300, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
    }
}
