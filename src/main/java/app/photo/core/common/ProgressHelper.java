/*
 * Both methods hand their arguments unchanged to the matching ProgressDialogUtils builder and
 * return its dialog, so callers here and there get the same result.
 */
package app.photo.core.common;

import android.app.ProgressDialog;
import android.content.Context;

import app.common.core.util.ProgressDialogUtils;

/**
 * The same progress dialogs as ProgressDialogUtils, under the name the image picker uses.
 */
public class ProgressHelper {

    public static ProgressDialog buildProgressHorizontalDialog(Context context, String title, String msg) {
        return ProgressDialogUtils.buildProgressHorizontalDialog(context, title, msg);
    }

    public static ProgressDialog buildProgressDialog(Context context, String title, String msg) {
        return ProgressDialogUtils.buildProgressDialog(context, title, msg);
    }
}
