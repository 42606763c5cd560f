/*
 * Asks for the signed-in user's profile as soon as it is created and picks the next screen from
 * the answer. requestUserInfo passes an anonymous MeV2ResponseCallback to UserManagement. Success,
 * a closed session and most failures start KakaoLoginActivity. A client-side error code only
 * closes this screen. Every path ends by finishing this activity.
 */
package com.zentalin.ilark.activities.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.kakao.auth.ErrorCode;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.helper.log.Logger;

public class KakaoSignupActivity extends AppCompatActivity {

    private void startLoginActivity(){
        final Intent intent = new Intent(this, KakaoLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Only FLAG_ACTIVITY_NO_ANIMATION is set, so the login screen opens without a transition and
     * no other activities are removed by these flags.
     */
    protected void startLoginActivityClearTop(){
        Intent intent = new Intent(this, KakaoLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    protected void requestUserInfo(){
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.d("failed to get user info. msg=" + errorResult);
                // Converts the numeric code carried by the result into the SDK enum so it can be
                // compared below.
                ErrorCode result = ErrorCode.valueOf(errorResult.getErrorCode());

                // CLIENT_ERROR_CODE closes this screen without opening login. Any other code, such
                // as a server error, goes back to the login screen.
                if (result == ErrorCode.CLIENT_ERROR_CODE) {
                    finish();
                } else {
                    startLoginActivityClearTop();
                }
            }
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                startLoginActivityClearTop();
            }
            @Override
            public void onSuccess(MeV2Response userProfile) {
                Logger.d("UserProfile : " + userProfile.getId());
                Log.d("dev","로그인 성공!");
                startLoginActivity();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; the screen only waits for the profile callback to decide where to go.
        requestUserInfo();
    }
}
