/*
 * Drives EditSurfaceView directly, without its activity, on a frame and photo sharing the same
 * box. A quarter turn is applied and saved, and the photo tag's rotate-flip and box are checked. A
 * top-bottom mirror is then applied on a fresh surface. Each surfaceChanged starts the view's
 * drawing, and each stopCanvasThread ends it, so every round of rotate and save sits between the
 * two. The last step checks that the photo is loaded again after the surface is destroyed and
 * recreated.
 */
package com.zentalin.ilark.sbook2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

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

import javax.imageio.ImageIO;

import album.config.ImageFrameTag;
import album.config.ImageTag2;
import app.calendar.BookEditor;
import app.module.core.ui.book.CropRotateRenderer;

/**
 * The crop screen's view (EditSurfaceView, as CropRotateActivity drives it): turning the photo a
 * quarter turn keeps the frame covered, and saving writes the photo's new box and its
 * rotate-flip into the image tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalConfig.class)
public class CropRotateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void turnedPhotoStillCoversTheFrameAndIsSaved() throws Exception {
        File file = folder.newFile("photo.png");
        // A 400 by 200 picture, twice as wide as high, like the box it is placed in.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file);

        Context context = RuntimeEnvironment.getApplication();
        // No config or theme is passed; the view needs the editor only as a context holder for
        // this test.
        BookEditor editor = new BookEditor(context, "3050", true, null, null, null);
        ImageFrameTag frame = new ImageFrameTag();
        // Frame and photo boxes are the same 200 by 100 at (100, 100), so the photo starts exactly
        // covering the frame.
        frame.setX("100");
        frame.setY("100");
        frame.setWidth("200");
        frame.setHeight("100");
        ImageTag2 photo = new ImageTag2();
        photo.setSrc("res:local");
        photo.setFileName(file.getAbsolutePath());
        photo.setX("100");
        photo.setY("100");
        photo.setWidth("200");
        photo.setHeight("100");
        frame.setImage(photo);

        EditSurfaceView view = new EditSurfaceView(context, editor, frame);
        // Gives the view a 400 by 300 surface and starts its drawing before any rotate.
        view.surfaceChanged(view.getHolder(), 0, 400, 300);
        try {
            view.rotate(CropRotateRenderer.Rotation.RIGHT90);
            view.save();
        } finally {
            view.stopCanvasThread();
        }

        assertEquals("rotate90", photo.getRotate_flip());
        // the 200x100 box turns to 100x200 about its centre (200,150) and is then grown to
        // cover the 200x100 frame: 200x400
        assertEquals(100f, Float.parseFloat(photo.getX()), 0.01f);
        assertEquals(-50f, Float.parseFloat(photo.getY()), 0.01f);
        assertEquals(200f, Float.parseFloat(photo.getWidth()), 0.01f);
        assertEquals(400f, Float.parseFloat(photo.getHeight()), 0.01f);

        // mirroring top to bottom turns it half round and flips it
        view.surfaceChanged(view.getHolder(), 0, 400, 300);
        try {
            view.rotate(CropRotateRenderer.Rotation.CHANGE_TOP_BOOTOM);
            view.save();
        } finally {
            view.stopCanvasThread();
        }
        // The mirror is applied on top of the saved quarter turn, so the combined value is
        // expected here.
        assertEquals("rotate270flipx", photo.getRotate_flip());

        // leaving the screen drops the surface and its photo; coming back shows the photo again
        view.surfaceDestroyed(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 400, 300);
        view.stopCanvasThread();
        assertNotNull(view.getImgSrc());
    }
}
