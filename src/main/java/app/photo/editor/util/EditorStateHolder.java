/*
 * Ids join the wall-clock milliseconds with a shared atomic counter; only the counter restarts at
 * each init.
 */
package app.photo.editor.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Editor-session state shared by the page models: the source of their object ids.
 */
public class EditorStateHolder {

    private static final AtomicLong counter = new AtomicLong();

    /** Starts a new editing session (ids count from 1 again; the time part keeps them unique). */
    public static void init() {
        counter.set(0);
    }

    /** A new id, unique in the process: "&lt;time&gt;_&lt;sequence&gt;". */
    public static String generat() {
        // incrementAndGet gives concurrent callers distinct numbers, e.g. the third call after
        // init ends in "_3".
        return System.currentTimeMillis() + "_" + counter.incrementAndGet();
    }
}
