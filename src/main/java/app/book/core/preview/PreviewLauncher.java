package app.book.core.preview;

import android.app.Activity;
import android.content.Intent;

import com.zentalin.ilark.sbook2.activity.PreviewActivity;

/**
 * Opens the book preview (two facing pages at a time).
 */
public class PreviewLauncher {

    public static void startPreviewDoubleMode(Activity activity) {
        activity.startActivity(new Intent(activity, PreviewActivity.class));
    }
}
