/*
 * Stand-in for the Kakao SDK v1 auth library's resources (com.kakao.auth.R). A library's ids are
 * merged into the app's, so the library's id "icon" is the app's R.id.icon.
 */
package com.kakao.auth;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int icon = com.zentalin.stopbook.R.id.icon;

        private id() {
        }
    }
}
