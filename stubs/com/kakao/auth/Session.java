/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.Session): the Kakao login session. There is no
 * Kakao login here: opening the session signs in a local stand-in account. The JVM setting
 * "standin.kakao.login" decides how the sign-in ends: "success" (the default), "cancel" or
 * "error". The session lives in memory until logout.
 */
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    /** The stand-in account's access token, sent to the story API. */
    public static final String STANDIN_ACCESS_TOKEN = "standin-kakao-access-token";

    private static final Session CURRENT = new Session();

    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile String accessToken;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public boolean isClosed() {
        return accessToken == null;
    }

    /** The open session's access token, null when closed. */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Opens the session with the stand-in account (or reports the failure the setting asks for)
     * and tells the callbacks on the main thread. Returns whether the session is open.
     */
    public boolean checkAndImplicitOpen() {
        if (!isOpened()) {
            String outcome = System.getProperty("standin.kakao.login", "success");
            if ("cancel".equalsIgnoreCase(outcome)) {
                notifyFailed(new KakaoException("Kakao login canceled by the user"));
                return false;
            }
            if ("error".equalsIgnoreCase(outcome)) {
                notifyFailed(new KakaoException("Kakao login failed"));
                return false;
            }
            accessToken = STANDIN_ACCESS_TOKEN;
        }
        for (final ISessionCallback callback : callbacks) {
            post(callback::onSessionOpened);
        }
        return true;
    }

    /** No Kakao login screen is started here, so no result is ever the session's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Closes the session (logout). */
    public void close() {
        accessToken = null;
    }

    private void notifyFailed(final KakaoException exception) {
        for (final ISessionCallback callback : callbacks) {
            post(() -> callback.onSessionOpenFailed(exception));
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
