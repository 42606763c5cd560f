/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.AuthType): which Kakao login an app offers.
 */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK,
    KAKAO_STORY,
    KAKAO_ACCOUNT,
    KAKAO_LOGIN_ALL
}
