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
import album.config.ImageTag2;
import app.calendar.BookEditor;

/** A photo in its frame: crop, turn and flip it; its opacity; an icon's opacity. */
@RunWith(RobolectricTestRunner.class)
public class EditorPhotoTest extends EditorTestBase {

    @Test
    public void turnFlipAndFadeAPhoto() throws Exception {
        ImageFrameTag frame = book.getCurrentPage().getImageFrameList().get(0);
        ImageTag2 photo = frame.getImage();
        tap(frame);
        String before = drawn();

        // crop button: the crop/rotate screen turns the photo right and flips it left-right
        click(R.id.btnClip);
        Intent intent = started();
        assertEquals(CropRotateActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CropRotateActivity> crop = Robolectric.buildActivity(CropRotateActivity.class, intent).setup();
        idle();
        EditSurfaceView surface = EditorElementTest.find(crop.get().getWindow().getDecorView(), EditSurfaceView.class);
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 600, 400);
        crop.get().findViewById(R.id.btn_rotateRight).performClick();
        crop.get().findViewById(R.id.btn_changeLeftRight).performClick();
        crop.get().findViewById(R.id.confirm).performClick();
        surface.stopCanvasThread();
        result(Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());
        String turned = photo.getRotate_flip();
        assertNotEquals(null, turned);
        assertNotEquals("0", turned);
        assertNotEquals(before, drawn());

        // opacity screen: the bar at 40 gives the photo 0.4
        tap(frame);
        click(R.id.btnOpacity);
        intent = started();
        assertEquals(OpacityActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OpacityActivity> opacity = Robolectric.buildActivity(OpacityActivity.class, intent).setup();
        idle();
        ((SeekBar) opacity.get().findViewById(R.id.opacitySeekbar)).setProgress(40);
        opacity.get().findViewById(R.id.confirm).performClick();
        result(Activity.RESULT_OK, shadowOf(opacity.get()).getResultIntent());
        assertEquals(0.4f, photo.getOpacity(), 0.01f);
    }

    @Test
    public void iconOpacityFromItsDialog() throws Exception {
        click(R.id.fab3);
        result(Activity.RESULT_OK, new Intent().putExtra("ICON_ADD", "star.png"));
        ImageTag2 icon = (ImageTag2) BookEditor.currentSelectDrawTag;
        tap(icon);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditorElementTest.find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(30);
        assertEquals(0.3f, icon.getOpacity(), 0.01f);
    }
}
