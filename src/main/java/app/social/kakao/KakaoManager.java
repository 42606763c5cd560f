/*
 * Connects the Kakao SDK's user-management and story calls to app listeners. checkLogin asks
 * UserManagement for the current user and turns the SDK's MeV2ResponseCallback events into
 * KakaoLoginListener calls. logout forwards the SDK's logout completion, and getMyStories hands
 * its arguments to KakaoStoryService. No state is kept, so any instance behaves the same.
 */
package app.social.kakao;

import android.app.Activity;
import android.content.Intent;

import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.zentalin.ilark.activities.test.KakaoSignupActivity;

import java.util.List;

/**
 * 카카오 로그인/ 로그아웃 기능 및 카카오 스토리 기능을 실행하는 클래스.
 */
public class KakaoManager {

    public void redirectLoginActivity(Activity currentActivity) {
        Intent intent = new Intent(currentActivity, KakaoSignupActivity.class);

        // Plain startActivity, so nothing comes back to the caller's onActivityResult.
        currentActivity.startActivity(intent);
    }

    /**
     * 현재 사용자 정보를 요청하고 결과를 listener로 전달한다.
     */
    public void checkLogin(KakaoLoginListener listener) {
        UserManagement.getInstance().me(getMeV2Callback(listener));
    }

    /**
     * 카카오톡 회원가입한 사용자의 상태를 받아오는 콜백.
     *
     * @return MeV2ResponseCallback. 결과를 listener로 전달한다.
     */
    private MeV2ResponseCallback getMeV2Callback(final KakaoLoginListener listener) {
        // Maps the three SDK events one-to-one: session closed to onSessionClosed, failure to
        // onLoginFailure, success to onLoginSuccess with the user response.
        return new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                listener.onSessionClosed(errorResult);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                listener.onLoginFailure(errorResult);
            }

            @Override
            public void onSuccess(MeV2Response result) {
                listener.onLoginSuccess(result);
            }
        };
    }



    /**
     * 카카오톡 로그아웃을 요청하고, 완료되면 listener.onCompleteLogout()를 호출한다.
     */
    public void logout(final KakaoLoginListener listener) {
        // Only the completion event is overridden, so the listener hears only onCompleteLogout
        // from this request.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                listener.onCompleteLogout();
            }
        });
    }

    /**
     * 내 스토리를 조회한다.
     */
    public void getMyStories(String access_token, StoryResponseCallback<List<MyStoryInfo>> callback) {
        // The SDK takes the callback first and the token second, the reverse of this method's
        // parameters.
        KakaoStoryService.getInstance().requestGetMyStories(callback, access_token);
    }

}
