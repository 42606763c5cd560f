/*
 * Shows a message as a long toast, after cancelling the toast this object showed before. With
 * show-once set, it skips the message when the preference named by the id in the tip_dialog file
 * is already true. The application context is kept when there is one, so no activity is held.
 */
package app.book.core.editor.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * A short tip shown over the screen for a few seconds. Each tip has an id; with setShowOnec(true)
 * a tip is shown only the first time for its id (remembered in the app's preferences). It works
 * with any context, the application's included.
 */
public class TipDialog {

    private static final String PREFS = "tip_dialog";

    private final Context context;
    private String id;
    private String message;
    private boolean showOnce;
    private Toast toast;

    public TipDialog(Context context, String id) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.id = id;
    }

    public void setMassage(String message) {
        this.message = message;
    }

    public void setShowOnec(boolean showOnce) {
        this.showOnce = showOnce;
    }

    /** Gives the tip another id, closing what it shows now. */
    public void resetId(String id, Context context) {
        dismiss();
        this.id = id;
    }

    public void show() {
        if (message == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (showOnce) {
            // The id is marked before the toast is shown and written asynchronously by apply(); a
            // null message returns earlier and marks nothing.
            if (prefs.getBoolean(id, false)) {
                return;
            }
            prefs.edit().putBoolean(id, true).apply();
        }
        // Cancels the earlier toast so tips replace each other instead of queueing.
        dismiss();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
