/*
 * Stand-in for the Kakao SDK v1 (com.kakao.usermgmt.UserManagement): the signed-in user and
 * logout. The user is the local stand-in account of an open Session; its id and nickname come from
 * the JVM settings "standin.kakao.id" and "standin.kakao.nickname" (defaults 1000001 and
 * "Kakao stand-in"). Callbacks run on the main thread.
 */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.ErrorCode;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {

    private static final UserManagement INSTANCE = new UserManagement();

    public static UserManagement getInstance() {
        return INSTANCE;
    }

    public void me(final MeV2ResponseCallback callback) {
        if (!Session.getCurrentSession().isOpened()) {
            final ErrorResult closed = new ErrorResult(ErrorCode.INVALID_TOKEN_CODE.getErrorCode(),
                    "session is closed");
            post(() -> callback.onSessionClosed(closed));
            return;
        }
        long id = Long.getLong("standin.kakao.id", 1000001L);
        String nickname = System.getProperty("standin.kakao.nickname", "Kakao stand-in");
        final MeV2Response response = new MeV2Response(id, nickname);
        post(() -> callback.onSuccess(response));
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        post(callback::onCompleteLogout);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
