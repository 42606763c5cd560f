/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.KakaoSDK): keeps the adapter the application
 * hands over at start. Nothing is sent to Kakao.
 */
package com.kakao.auth;

public final class KakaoSDK {

    private static volatile KakaoAdapter adapter;

    private KakaoSDK() {
    }

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
