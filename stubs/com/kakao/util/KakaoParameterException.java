/*
 * Stand-in for the Kakao SDK v1 (com.kakao.util.KakaoParameterException): a request with a bad
 * parameter. Unchecked here; the stand-in requests never throw it.
 */
package com.kakao.util;

public class KakaoParameterException extends RuntimeException {
    public KakaoParameterException(String message) {
        super(message);
    }
}
