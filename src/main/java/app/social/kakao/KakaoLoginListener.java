package app.social.kakao;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;

/**
 * 카카오 로그인/ 로그아웃 결과를 전달받는 리스너.
 * */
public interface KakaoLoginListener {

	/**
	 * Passed on from MeV2ResponseCallback.onSessionClosed when the user-info request finds the
	 * session closed.
	 */
	void onSessionClosed(final ErrorResult errorResult);

	// onFailure(final ErrorResult errorResult)
	void onLoginFailure(final ErrorResult errorResult);

	void onNotSignedUp();

	void onLoginSuccess(MeV2Response result);

	/**
	 * 로그아웃
	 */
	void onCompleteLogout();
}
