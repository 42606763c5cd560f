/*
 * Stores a stop-today choice in a private SharedPreferences file as two values, a flag and a day
 * string. putStopTodayPopup writes both, and they read back with the defaults false and empty. One
 * shared instance is handed out by getInstanse.
 */
package com.zentalin.ilark.activities.fullscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 오늘 그만보기 정보를 저장한다.
 *
 */
public class StopTodayPrefs {
    /**
     * Created on the first getInstanse call with that call's context; the contexts of later calls
     * are ignored.
     */
    private static StopTodayPrefs mStopTodayPrefs;

    private SharedPreferences mPreference;

    public static final String PREF_NAME = "STOP_TODAY_POPUP";

    public static final String IS_STOP = "isStop";
    public static final String STOP_DAY = "stopDay";

    private StopTodayPrefs(Context context) {
        mPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the default instead of throwing, for instance when the key holds a value of another
     * type.
     */
    private String getStringPref(String key, String defaultValue) {
        try {
            return mPreference.getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private boolean getBooleanPref(String key, boolean defaultValue) {
        try {
            return mPreference.getBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    private void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static StopTodayPrefs getInstanse(Context context) {
        if (mStopTodayPrefs == null) {
            mStopTodayPrefs = new StopTodayPrefs(context);
        }

        return mStopTodayPrefs;
    }

    public boolean getIsStop() {
        return getBooleanPref(IS_STOP, false);
    }

    public String getStopDay() {
        return getStringPref(STOP_DAY, "");
    }

    /**
     * These are two separate commits, so the flag and the day are not saved as one atomic change.
     */
    public void putStopTodayPopup(boolean isStop, String stopDay) {
        putBooleanPref(IS_STOP, isStop);
        putStringPref(STOP_DAY, stopDay);
    }
}
