/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.KakaoAdapter): what the application tells the SDK
 * about its session settings and its context.
 */
package com.kakao.auth;

public abstract class KakaoAdapter {

    public abstract ISessionConfig getSessionConfig();

    public abstract IApplicationConfig getApplicationConfig();
}
