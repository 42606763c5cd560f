/*
 * Stand-in for the Kakao SDK v1 (com.kakao.auth.IApplicationConfig): the application's context.
 */
package com.kakao.auth;

import android.content.Context;

public interface IApplicationConfig {
    Context getApplicationContext();
}
