/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.ErrorCode): the error codes an ErrorResult
 * carries.
 */
package com.kakao.auth;

public enum ErrorCode {
    CLIENT_ERROR_CODE(-777),
    INVALID_TOKEN_CODE(-401),
    NOT_REGISTERED_USER_CODE(-101),
    UNKNOWN_ERROR_CODE(-999);

    private final int errorCode;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The code with this number, UNKNOWN_ERROR_CODE when there is none. */
    public static ErrorCode valueOf(int errorCode) {
        for (ErrorCode code : values()) {
            if (code.errorCode == errorCode) {
                return code;
            }
        }
        return UNKNOWN_ERROR_CODE;
    }
}
