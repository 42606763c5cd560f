/*
 * Stand-in for the Kakao SDK v1 (com.kakao.util.helper.log.Logger): writes to the Android log.
 */
package com.kakao.util.helper.log;

import android.util.Log;

public final class Logger {

    private static final String TAG = "KakaoSDK";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
