/*
 * Keeps a start mark and an end mark and logs the difference between them.
 */
package app.debug;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures how long a piece of work took and logs it.
 */
public class TimingLog {
    private long start;
    private long end;

    public void writeStartTime() {
        // elapsedRealtime counts through deep sleep and ignores wall-clock changes, so the
        // difference stays valid across both.
        start = SystemClock.elapsedRealtime();
    }

    public void writeEndTime() {
        end = SystemClock.elapsedRealtime();
    }

    /** Logs and returns the time between the start and end marks, in milliseconds. */
    public long result() {
        long ms = end - start;
        Log.d("dev", "elapsed " + ms + " ms");
        return ms;
    }
}
