/*
 * Thin subclass that passes every constructor argument to PageRenderer unchanged and adds only a
 * typed reference to the host Activity.
 */
package app.module.core.ui.book;

import android.app.Activity;
import android.view.View;

import album.config.EditStructure;
import app.calendar.BookEditController;
import app.photobook.core.render.editor.buffer.ImageBuffer;
import app.render.element.PageRenderer;

/**
 * The page renderer of a photo-selection screen: a PageRenderer that belongs to an Activity, so
 * what the user taps on the page (the target frame) reaches the screen.
 */
public class ActivityPageRenderer extends PageRenderer {

    private final Activity activity;

    public ActivityPageRenderer(Activity activity, EditStructure editor, float targetWidth, float targetHeight,
                                BookEditController bookEditCallback, View parent, PageDirection pageDirection,
                                ImageBuffer imgBuffer) {
        super(activity, editor, targetWidth, targetHeight, bookEditCallback, parent, pageDirection, imgBuffer);
        // The same Activity goes to the superclass as a Context and is kept here as an Activity,
        // so getHostActivity returns it without a cast.
        this.activity = activity;
    }

    public Activity getHostActivity() {
        return activity;
    }
}
