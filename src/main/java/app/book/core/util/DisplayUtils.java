/*
 * Stateless static helpers that the editor screens call around a book. They read the device id, OS
 * and app version, set the activity's orientation, status bar and soft keyboard, decide when views
 * must draw in software, and log memory use. Each method acts only on the context, activity or
 * view passed in, and nothing is cached between calls. A failure to read package data becomes an
 * empty or zero value, not an exception.
 */
package app.book.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Device, app-version and screen helpers.
 */
public class DisplayUtils {

    /** The device's Android id ("" when there is none). */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null for ANDROID_ID; mapping that to an empty string lets
        // callers compare or concatenate without a null check.
        return id != null ? id : "";
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name ("" when it can't be read). */
    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing package record and a null versionName both give "", so the result is never
        // null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The app's version code (0 when it can't be read). */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is read only when packageInfo found the package; otherwise the caller gets
        // 0.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra sections of the package record, because only the version
            // fields are read. A NameNotFoundException becomes null for both callers.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * landscapeEnabled true lets the screen follow the sensor (portrait or landscape); false fixes
     * it to portrait.
     */
    public static void setScreenOrientation(Activity activity, boolean landscapeEnabled) {
        // SENSOR lets the sensor decide the rotation on every call; PORTRAIT locks it until this
        // is called again.
        activity.setRequestedOrientation(landscapeEnabled
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean isDisplayPortraitMode(Activity activity) {
        // Anything that is not landscape counts as portrait, so an undefined orientation also
        // returns true.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Hides (true) or shows (false) the status bar of the activity's window. */
    public static void hideStatusBar(boolean hide, Activity activity) {
        if (hide) {
            // FLAG_FULLSCREEN stays on this window until it is cleared, so a screen that hides the
            // bar must call this again with false to bring it back.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Closes the soft keyboard opened for view. */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an input method service or a view there is nothing to hide. Flags 0 hides the
        // keyboard whether it was opened implicitly or explicitly.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True where hardware drawing lacks what the page renderer uses (clipping to paths came with
     * Android 4.3), so its views must draw in software.
     */
    public static boolean checkHardwareAccelerationOff() {
        // JELLY_BEAN_MR2 is API level 18, so devices on API 17 and below report true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static void hardwareAccelerationOff(View view) {
        if (view != null) {
            // A software layer makes this view draw through the CPU canvas; the null paint means
            // no paint is applied when the layer is composited.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /** Logs the heap in use and the memory left on the device. */
    public static void showMemoryInfo(Context context) {
        Runtime rt = Runtime.getRuntime();
        // Used heap is the memory the runtime has taken minus the part of it still free, divided
        // by 1024 for kilobytes. Example: 64 MB total with 24 MB free logs 40960KB.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
        // maxMemory is the ceiling the heap may grow to, not what it holds now.
        long max = rt.maxMemory() / 1024;
        Log.d("dev", "heap used " + used + "KB of " + max + "KB");
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // availMem is in bytes and is divided by 1024 as well; lowMemory is the system's
                // own low-memory flag.
                Log.d("dev", "device memory available " + (mi.availMem / 1024) + "KB, low " + mi.lowMemory);
            }
        }
    }
}
