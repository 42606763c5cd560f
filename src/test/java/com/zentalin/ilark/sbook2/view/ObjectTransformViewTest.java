/*
 * Puts a photo with no box into a frame on a one-page book, loads it through ImageBuffer, and lets
 * PageSurfaceView fit it. The view loads the page's elements, then the selected frame's child,
 * centres and fits the photo to cover the frame, and writes the result back to the tag. These
 * calls run in that order between surfaceChanged and stopCanvasThread. The frame must be both in
 * the model and in BookEditor's static selection, since the view reads the selected frame from
 * there.
 */
package com.zentalin.ilark.sbook2.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zentalin.ilark.bean.GlobalConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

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
 * The object transform screen's page view (PageSurfaceView over EditPageRenderer), as
 * ObjectTransformActivity refreshes it after a photo was put into the selected frame: the photo
 * is fitted to cover the frame, centred, and written into its tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class ObjectTransformViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newPhotoIsFittedToTheSelectedFrame() throws Exception {
        File file = folder.newFile("photo.png");
        // A 64 by 32 picture, twice as wide as high, placed in a square frame.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", file);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookEditor editor = new BookEditor(activity, "3050", true, null, null, null);

        ImageFrameTag frame = new ImageFrameTag();
        frame.setX("100");
        frame.setY("100");
        frame.setWidth("100");
        frame.setHeight("100");
        // The frame gets a rectangle shape for its outline.
        frame.getShapes().add(new RectShape());
        ImageTag2 photo = new ImageTag2();
        // The photo has a source and file but no position or size; fitting must supply them.
        photo.setType("picture");
        photo.setSrc("res:local");
        photo.setFileName(file.getAbsolutePath());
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
        // The page model reads the book through the edit structure; ImageBuffer then loads the
        // pictures the page's frames name.
        PageModel model = new PageModel(null, structure, "page");
        ImageBuffer buffer = new ImageBuffer(model, BitmapUtil.SAMPLING_PIXEL, AppStorage.getInstance(activity));
        buffer.load();
        // The frame is taken back from the model, so it is the instance the view's elements are
        // built from.
        ImageFrameTag selected = model.getImageFrameList().get(0);
        // Nothing else is selected, and the frame is the selected tag the view fits to.
        BookEditor.currentSelectElement = null;
        BookEditor.currentSelectDrawTag = selected;

        PageSurfaceView view = new PageSurfaceView(activity, editor, model, buffer);
        // A 600 by 400 surface, the same size as the page.
        view.surfaceChanged(view.getHolder(), 0, 600, 400);
        try {
            view.loadDrawElement();
            view.loadChildElement();
            view.centerFitFrame();
            view.saveCoordinateChild();
        } finally {
            // Stopped in finally so the drawing thread ends even if a step fails.
            view.stopCanvasThread();
        }

        // the 64x32 photo covers the 100x100 frame at 200x100, centred on (150,150)
        ImageTag2 placed = selected.getImage();
        // Covering a 100 by 100 frame scales 64 by 32 by the larger of 100/64 and 100/32, which is
        // 3.125, giving 200 by 100. Centred on (150, 150), that puts the box at (50, 100).
        assertEquals(50f, Float.parseFloat(placed.getX()), 0.01f);
        assertEquals(100f, Float.parseFloat(placed.getY()), 0.01f);
        assertEquals(200f, Float.parseFloat(placed.getWidth()), 0.01f);
        assertEquals(100f, Float.parseFloat(placed.getHeight()), 0.01f);
    }
}
