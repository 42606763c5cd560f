/*
 * Links a WebView page and WebBrowserActivity in both directions. Methods marked
 * @JavascriptInterface can be called from the page's JavaScript. They either return device and app
 * details or forward UI requests such as toolbar, title, cart badge, popup and orientation to the
 * activity. The unmarked methods go the other way, running page functions through javascript:
 * URLs.
 */
package app.webbridge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.push.PushTokenHelper;
import com.zentalin.ilark.views.file.FileOpener;

import app.book.core.util.DisplayUtils;

public class WebAppInterface {
    private WebView webView;
    private WebBrowserActivity activity;

    public WebAppInterface(WebView webView, WebBrowserActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DisplayUtils.getDeviceId(webView.getContext());
    }

    @JavascriptInterface
    public String getPushToken() {
        return PushTokenHelper.PUSH_TOKEN;
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        return DisplayUtils.getAppVersionCode(activity.getApplication());
    }

    @JavascriptInterface
    public String getAppVersion() {
        return DisplayUtils.getAppVersion(activity.getApplicationContext());
    }


    @JavascriptInterface
    public int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }



    @JavascriptInterface
    public void showToolbar() {
        activity.showToolbar();
    }

    @JavascriptInterface
    public void toolbarVisibility(boolean visible) {
        activity.toobarVisibility(visible);
    }

    /**
     * Bridge calls arrive off the UI thread, so the dialog is built here but shown through
     * runOnUiThread. Its single button only closes it.
     */
    @JavascriptInterface
    public void showDialog(String title, String msg, String btnStr) {
        Context mContext = webView.getContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNeutralButton(btnStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    @JavascriptInterface
    public String retTest() {
        return "abcde";
    }

    @JavascriptInterface
    public void onReceiveCartCount(String count) {
        showCartCount(count);
    }

    /**
     * A null count is ignored, and a non-number is printed and dropped. Otherwise, 3 shows the
     * badge with 3, while 0 or a negative count hides the badge but still passes the text.
     */
    private void showCartCount(String count) {
        if (count == null) return;
        try {
            int i = Integer.parseInt(count);
            int visibility = i > 0 ? View.VISIBLE : View.INVISIBLE;
            activity.showCartNumber(visibility, count);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onReceivePageTitle(String title) {
        applyPageTitle(title);
    }

    /**
     * Null, empty and whitespace-only titles are ignored, so the navigation title keeps its
     * previous value.
     */
    private void applyPageTitle(String title) {
        if (title == null) return;
        if (title.trim().length() < 1) return;

        activity.setNaviTitle(title);
    }

    /**
     * Always returns null to the page; FileOpener does the actual opening.
     */
    @JavascriptInterface
    public Uri openFile(String filePath) {
        FileOpener.getInstance(activity, webView).open(filePath);
        return null;
    }

    @JavascriptInterface
    public void goPopup(String url) {
        if(url == null) return;

        // A null URL or a null activity makes this call do nothing.
        if(activity != null) {
            activity.goEventPopup(url);
        }
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
        applyPageTitle(title);
    }

    /**
     * These methods run named functions in the page. As WebView calls, they must be made on the UI
     * thread.
     */
    public void getPageTitle() {
        webView.loadUrl("javascript:getPageTitle()");
    }

    public void getCartCount() {
        webView.loadUrl("javascript:getCartCount()");
    }

    public void goCartPage() {
        webView.loadUrl("javascript:goCartPage()");
    }

    public void showMenu() {
        webView.loadUrl("javascript:showMenu()");
    }

    @JavascriptInterface
    public void setWebViewLandscapeMode(boolean landscape) {
        if(activity != null) {
            activity.enableLandscapeMode(landscape);
        }
    }

    @JavascriptInterface
    public void setCartCount(String count) {
        // Assumes the application object is a GlobalConfig; otherwise the cast throws.
        GlobalConfig config = (GlobalConfig)webView.getContext().getApplicationContext();
        // An unparsable or null count leaves the stored count unchanged. The badge update below
        // still runs and applies its own checks.
        try {
            int i = Integer.parseInt(count);
            config.setCartCount(i);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        showCartCount(count);
    }
}
