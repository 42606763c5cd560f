/*
 * Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager). There is no Facebook
 * login screen here: a login signs in a local stand-in account, whose token is
 * "standin-facebook-access-token" and whose user id is the JVM setting "standin.facebook.id"
 * (default 1000002); what the Graph API then says about that user comes from the Graph host (see
 * GraphRequest). The JVM setting "standin.facebook.login" decides how the login ends: "success"
 * (the default), "cancel" or "error". The outcome reaches the registered callback on the main
 * thread through the CallbackManager, as the login screen's activity result would.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {

    /** The request code of the login screen's result. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String STANDIN_ACCESS_TOKEN = "standin-facebook-access-token";

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile CallbackManager callbackManager;
    private volatile Set<String> requestedPermissions = new LinkedHashSet<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager");
        }
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new LinkedHashSet<>(permissions);
        String outcome = System.getProperty("standin.facebook.login", "success");
        final Intent data = new Intent();
        final int resultCode;
        if ("cancel".equalsIgnoreCase(outcome)) {
            resultCode = Activity.RESULT_CANCELED;
        } else if ("error".equalsIgnoreCase(outcome)) {
            resultCode = Activity.RESULT_CANCELED;
            data.putExtra("error", "Facebook login failed");
        } else {
            resultCode = Activity.RESULT_OK;
            String userId = System.getProperty("standin.facebook.id", "1000002");
            AccessToken.setCurrentAccessToken(new AccessToken(STANDIN_ACCESS_TOKEN, userId));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            CallbackManager manager = callbackManager;
            if (manager != null) {
                manager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (callback == null) {
            return;
        }
        String error = data != null ? data.getStringExtra("error") : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && AccessToken.getCurrentAccessToken() != null) {
            callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken(), requestedPermissions));
        } else {
            callback.onCancel();
        }
    }
}
