/*
 * Shows a login screen and closes itself once the shared Kakao session opens. onCreate registers a
 * SessionCallback on the current Session and then asks it to open implicitly from any saved state.
 * onActivityResult hands results from the SDK's login screens to the Session first. onDestroy
 * removes the callback so the Session no longer calls into a destroyed activity.
 */
package com.zentalin.ilark.activities.test;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.zentalin.stopbook.R;

public class KakaoLoginActivity extends AppCompatActivity {

    /**
     * Kept in a field so that onDestroy removes the same instance that onCreate added.
     */
    private SessionCallback sessionCallback;

    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            finishLogin();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A failed open is only logged; the activity stays on screen.
            if(exception != null) {
                Logger.e(exception);
            }
        }
    }

    /**
     * Protected, so a subclass can change what happens after login; here it just closes the
     * screen.
     */
    protected void finishLogin(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true result means the Session consumed this result as part of its own login flow, so
        // the superclass is not called.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_login);

        sessionCallback = new SessionCallback();
        Session.getCurrentSession().addCallback(sessionCallback);
        // Runs after addCallback so that an open reported during this check reaches the callback,
        // and through it finishLogin.
        Session.getCurrentSession().checkAndImplicitOpen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.getCurrentSession().removeCallback(sessionCallback);
    }
}
