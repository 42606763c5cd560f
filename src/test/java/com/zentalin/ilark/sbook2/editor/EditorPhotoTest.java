/*
 * Drives the photo editing screens end to end on top of EditorTestBase: a frame's photo is
 * cropped, turned and flipped, then faded through the opacity screen. An icon is also picked from
 * a stubbed icon list and faded through its menu's dialog. Each sub-screen is started by a button
 * in the editor, built from the intent the editor recorded, and driven by its own views. Its
 * result is then handed back to the editor through result(). The overridden serve adds the icon
 * list to the shop before the book is built, so the icon test has something to pick.
 */
package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.widget.SeekBar;

import com.zentalin.ilark.sbook2.activity.CropRotateActivity;
import com.zentalin.ilark.sbook2.activity.OpacityActivity;
import com.zentalin.ilark.sbook2.view.EditSurfaceView;
import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import album.config.ImageFrameTag;
import android.widget.GridView;
import com.zentalin.ilark.sbook2.activity.IconActivity;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import shopserver.ShopServer;
import album.config.ImageTag2;
import app.calendar.BookEditor;

/** A photo in its frame: crop, turn and flip it (an empty frame's crop closes); its opacity; an icon's opacity. */
@RunWith(RobolectricTestRunner.class)
public class EditorPhotoTest extends EditorTestBase {

    @Test
    public void turnFlipAndFadeAPhoto() throws Exception {
        // The first frame of the current page holds one of the photos the base put into the book,
        // so photo is the tag the sub-screens change.
        ImageFrameTag frame = book.getCurrentPage().getImageFrameList().get(0);
        ImageTag2 photo = frame.getImage();
        tap(frame);
        // The page's draw calls are recorded before any edit so that the later comparison proves
        // the edit changed what is drawn.
        String before = drawn();

        // crop button: the crop/rotate screen turns the photo right and flips it left-right
        click(R.id.btnClip);
        // The intent is only peeked here; result() later takes the same record off the editor's
        // queue.
        Intent intent = started();
        assertEquals(CropRotateActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CropRotateActivity> crop = Robolectric.buildActivity(CropRotateActivity.class, intent).setup();
        idle();
        EditSurfaceView surface = EditorElementTest.find(crop.get().getWindow().getDecorView(), EditSurfaceView.class);
        // The size is given by hand so the crop view has a 600 by 400 area to lay the photo out in
        // before the buttons act on it.
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 600, 400);
        crop.get().findViewById(R.id.btn_rotateRight).performClick();
        crop.get().findViewById(R.id.btn_changeLeftRight).performClick();
        crop.get().findViewById(R.id.confirm).performClick();
        // The drawing thread is stopped before the result goes back, so no thread of this screen
        // keeps running into the next steps.
        surface.stopCanvasThread();
        // Hands the crop screen's result intent to the editor as its activity result, which is
        // where the photo tag is updated.
        result(Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());
        // After a right turn and a left-right flip the rotate-flip value must be set and differ
        // from "0".
        String turned = photo.getRotate_flip();
        assertNotEquals(null, turned);
        assertNotEquals("0", turned);
        assertNotEquals(before, drawn());

        // opacity screen, from the photo menu: the bar at 40 gives the photo 0.4
        tap(frame);
        // Tapping the frame again opens its menu; the opacity button must be visible there before
        // it is clicked.
        assertTrue(editor.findViewById(R.id.btnOpacity).isShown());
        click(R.id.btnOpacity);
        intent = started();
        assertEquals(OpacityActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OpacityActivity> opacity = Robolectric.buildActivity(OpacityActivity.class, intent).setup();
        idle();
        ((SeekBar) opacity.get().findViewById(R.id.opacitySeekbar)).setProgress(40);
        opacity.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(opacity.get()).getResultIntent());
        assertEquals(0.4f, photo.getOpacity(), 0.01f);

        // crop on an added frame with no photo yet: the crop screen closes, no crash
        addPhotoFrame();
        click(R.id.btnClip);
        // A frame added through the floating menu has no photo, so the crop screen built from its
        // intent is expected to close itself during setup.
        crop = Robolectric.buildActivity(CropRotateActivity.class, started()).setup();
        idle();
        assertTrue(crop.get().isFinishing());
    }

    /**
     * Runs from the base's startEditor before the book is built, so the parsed config already
     * names the icon list.
     */
    @Override
    protected void serve(ShopServer server) throws Exception {
        // The sample config is read from disk and an icons entry is inserted in front of the skins
        // entry by plain text replacement. If the skins tag were missing, the replace would change
        // nothing and the icon picker would find no list.
        byte[] config = new String(Files.readAllBytes(new File("stubs/shop/config/sample_config.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<url id=\"skins\">", "<url id=\"icons\" xml=\"icons.xml\">http://app.shop.example/icons/</url>\n        <url id=\"skins\">")
                .getBytes(StandardCharsets.UTF_8);
        // One group holding one item, star.png, so the picker's grid has exactly one entry at
        // position 0.
        byte[] list = "<icons><group id=\"basic\" name=\"Basic\"><item file=\"star.png\"/></group></icons>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream star = new ByteArrayOutputStream();
        // A blank 40 by 40 PNG; its size is what the icon test later looks for in the drawn
        // output.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB), "png", star);
        server.on("/config/sample_config.xml", request -> new ShopServer.Reply(200, "text/xml", config));
        server.on("/icons/icons.xml", request -> new ShopServer.Reply(200, "text/xml", list));
        server.on("/icons/star.png", request -> new ShopServer.Reply(200, "image/png", star.toByteArray()));
    }

    @Test
    public void iconPickedAndFaded() throws Exception {
        // Recorded before the icon is added so the page's drawing can be shown to change.
        String before = drawn();
        click(R.id.fab3);
        Intent intent = started();
        assertEquals(IconActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<IconActivity> icons = Robolectric.buildActivity(IconActivity.class, intent).setup();
        GridView grid = EditorElementTest.find(icons.get().getWindow().getDecorView(), GridView.class);
        // The icon list is loaded in the background, so the test waits until the grid's adapter
        // has at least one item before clicking.
        settle(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 0, 0);
        // Picking an item downloads the picture and then finishes the screen; the wait lasts until
        // that happens.
        settle(() -> icons.get().isFinishing());
        result(Activity.RESULT_OK, shadowOf(icons.get()).getResultIntent());
        // After the result the editor selects the new icon, so the static selection is the icon's
        // tag.
        ImageTag2 icon = (ImageTag2) BookEditor.currentSelectDrawTag;
        assertEquals("star.png", icon.getFileName());
        // The page must now draw a 40 by 40 bitmap, which is the star picture served above.
        assertTrue(drawn().contains("bitmap 40x40"));
        assertNotEquals(before, drawn());

        // its opacity from the dialog the icon's menu opens
        tap(icon);
        // Tapping a selected icon opens a dialog rather than a sub-screen, so the latest dialog is
        // the opacity one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditorElementTest.find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(30);
        // The dialog's bar applies directly, without a confirm: 30 gives 0.3.
        assertEquals(0.3f, icon.getOpacity(), 0.01f);
    }
}
