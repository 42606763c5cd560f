/*
 * Only writes one debug line to the log when an instance is built; it keeps no state.
 */
package app.book.core.util;

import android.util.Log;

/**
 * Notes in the log that a page renderer started tracking user actions.
 */
public class ActionTracker {

    public ActionTracker() {
        Log.d("dev", "action tracking started");
    }
}
