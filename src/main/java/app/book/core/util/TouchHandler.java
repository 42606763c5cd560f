/*
 * Keeps the last touched object and the time of that touch. Each addTouchObject compares the new
 * touch with them and stores the outcome, which isDoubleTab reports until the next touch.
 */
package app.book.core.util;

import android.os.SystemClock;
import android.view.ViewConfiguration;

/**
 * Tells a double tap on a page element from a single one: the same element touched twice within
 * the system's double-tap time.
 */
public class TouchHandler {

    private Object lastObject;
    private long lastTime;
    private boolean doubleTap;

    /** Records a touch on object (null: on no element). */
    public void addTouchObject(Object object) {
        long now = SystemClock.uptimeMillis();
        // Objects are compared by identity (==), and a null touch never counts. Example: with a
        // 300 ms timeout, touches on one object at 0 ms and 200 ms give true, and at 0 ms and 400
        // ms give false.
        doubleTap = object != null && object == lastObject
                && now - lastTime <= ViewConfiguration.getDoubleTapTimeout();
        // a double tap is complete; the next touch starts a new pair
        lastObject = doubleTap ? null : object;
        // The time is updated on every touch, including null ones, so the window is always
        // measured from the latest touch.
        lastTime = now;
    }

    /** Whether the last recorded touch completed a double tap. */
    public boolean isDoubleTab() {
        return doubleTap;
    }
}
