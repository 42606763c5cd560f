/*
 * Builds one line of the form "package version (Android release; model)" from the package manager
 * and Build.
 */
package com.zentalin.ilark.activities.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The creator stamp written into exported edit data: which app (package and version) made it on
 * which platform.
 */
public class CreatorHelper {

    public static String getCreator(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package or a null versionName leaves version empty, which gives two spaces
            // after the package name.
            version = info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // leaves the version empty
        }
        return context.getPackageName() + " " + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
