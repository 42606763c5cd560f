/*
 * Builds non-cancellable progress dialogs in two styles and leaves showing, updating and
 * dismissing them to the caller.
 */
package app.common.core.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialogs that can't be cancelled by the user; the caller shows and closes them.
 */
public class ProgressDialogUtils {

    /** A dialog with a horizontal bar (set its max and progress as work goes on). */
    public static ProgressDialog buildProgressHorizontalDialog(Context context, String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Turning off cancel blocks the back key and turning off outside touch blocks taps beside
        // the dialog, so only the caller's dismiss closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** A dialog with a spinner. */
    public static ProgressDialog buildProgressDialog(Context context, String title, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        // Spinner style shows no amount, so nothing needs updating while it runs.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
