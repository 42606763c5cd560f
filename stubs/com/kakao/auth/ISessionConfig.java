/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.ISessionConfig): the session settings an
 * application gives the SDK.
 */
package com.kakao.auth;

public interface ISessionConfig {
    AuthType[] getAuthTypes();

    boolean isUsingWebviewTimer();

    boolean isSecureMode();

    ApprovalType getApprovalType();

    boolean isSaveFormData();
}
