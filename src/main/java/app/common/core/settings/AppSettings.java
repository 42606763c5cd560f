/*
 * Reads and writes the push-message flag in a private preferences file that every AppSettings
 * instance shares.
 */
package app.common.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's app settings, kept in the app's preferences: whether push messages are wanted
 * (on until the user turns it off).
 */
public class AppSettings {

    private static final String PREFS = "app_settings";
    private static final String KEY_RECEIVE_PUSH = "receive_push";

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isReceivePush() {
        return prefs.getBoolean(KEY_RECEIVE_PUSH, true);
    }

    public void setIsReceivePush(boolean receive) {
        // apply writes to disk in the background, so the new value can be read at once, but a
        // crash right after could lose it.
        prefs.edit().putBoolean(KEY_RECEIVE_PUSH, receive).apply();
    }
}
