/*
 * Turns an incoming deep-link URI into an editor launch or a page load in the running browser
 * screen. onCreate parses the intent data into a UrlSchemeParam. If that carries a startup URL,
 * the config is first fetched asynchronously through StartupUrlParser, and taskListener stores the
 * result before dispatching; otherwise dispatch happens at once. Dispatch either records the work
 * settings in the GlobalConfig application object and starts an editor activity, or drives the
 * already registered WebBrowserActivity. Every outcome ends by finishing this bridge activity or
 * by showing a dialog that does.
 */
package com.zentalin.ilark.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.activities.fancy.ConfigDownAcitivity;
import com.zentalin.ilark.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.UrlSchemeParam;
import com.zentalin.ilark.sbook2.activity.Sbook2ConfigLoaderActivity;
import com.zentalin.stopbook.R;

import app.shared.core.editor.EditorSupport;
import album.config.ConfigResult;
import app.shared.core.startup.StartupUrlParser;
import app.calendar.TaskListener;
import app.dialog.DialogHelper;
import app.shared.core.config.AppConfig;

public class URLSchemeBridgeActivity extends AppCompatActivity {
    /**
     * Application object cast from getApplicationContext in onCreate, which assumes the app's
     * Application class is GlobalConfig; it is set before any dispatch can run.
     */
    private GlobalConfig globalConfig;
    /**
     * Null when UriParser finds nothing usable in the intent data; dispatchUrlScheme then falls
     * through to the error toast.
     */
    private UrlSchemeParam urlSchemeParams;

    public static final boolean IDPHOTO_TEST_MODE = false;
    public static final boolean FANCY_TEST_MODE = false;
    public static final boolean STOPBOOK_2_MODE = true;
    private String configXmlUrl = null;



    /**
     * Receives the outcome of StartupUrlParser.parse; only onTaskComplete acts, and it is the only
     * path that dispatches when a startup URL is present.
     */
    TaskListener taskListener = new TaskListener() {
        @Override
        public void onTaskStart() {

        }

        @Override
        public void onProgressUpdate(int progress, int max, Object data) {

        }

        @Override
        public void onTaskComplete(Object o) {
            ConfigResult configResult = (ConfigResult)o;
            // A non-zero result code means the config fetch failed; the retry button reruns the
            // same parse with this same listener, so retries can repeat until one succeeds.
            if(configResult.getResult() != 0) {
                DialogHelper.retryDialog(URLSchemeBridgeActivity.this, configResult.getErrorMsg(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StartupUrlParser.parse(urlSchemeParams.getStartupUrl(), taskListener);
                            }
                        }).show();
            } else {
                // The config URL and JSON from the fetch overwrite whatever the deep link carried,
                // so dispatchUrlScheme and the editors see the downloaded values.
                urlSchemeParams.setConfigUrl(configResult.getConfigUrl());
                globalConfig.setConfigJSON(configResult.getConfigJson());

                dispatchUrlScheme(urlSchemeParams);
            }
        }
    };

    public static boolean isStopbook(Context context) {
        if(context != null) {
            return context.getPackageName().equalsIgnoreCase("com.zentalin.stopbook");
        } else {
            return false;
        }
    }


    private void showMessageDialog(String msg) {
        DialogHelper.resultDialog(URLSchemeBridgeActivity.this,
                msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        URLSchemeBridgeActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Handles only two commands, matched case-insensitively: newwork/openwork start an editor and
     * gopage loads a URL in the browser screen; a null param or any other command shows a toast
     * and closes this activity.
     */
    private void dispatchUrlScheme(UrlSchemeParam params) {
        String command;

        if( params != null) {
            command = params.getCommand();

            if (command.equalsIgnoreCase("newwork") || command.equalsIgnoreCase("openwork")) {
                // Resets the shared config before the new work's values are stored, so nothing
                // from an earlier work carries over.
                globalConfig.init();
                boolean isNewwork = false;
                try {
                    isNewwork = command.contains("newwork");
                } catch (Exception ex) {
                    isNewwork = false;
                }

                configXmlUrl = params.getConfigUrl();
                String editorType = params.getEditorType();

                // An unsupported editor type stops here with a dialog whose button finishes the
                // activity; nothing is written to globalConfig in that case.
                if(!EditorSupport.isSupport( editorType )) {
                    showMessageDialog(getString(R.string.notSupportEditor));
                    return;
                }

                globalConfig.setEditorNum(editorType);
                globalConfig.setIsNewwork(isNewwork);
                globalConfig.setConfigXMLUrl(configXmlUrl);
                globalConfig.setUrlSchemeParamObj(params);

                // isNewwork only matters for editors 3010 and 3011, where it chooses between the
                // config download screen and the prints list.
                goActivity(editorType, isNewwork);
                return;
            } else if( command.equalsIgnoreCase("gopage")) {
                // Both activities are looked up by the keys WebBrowserActivity and
                // WebPopupActivity put themselves under in onCreate; either may be missing if that
                // screen was never opened.
                Activity webactivity = globalConfig.getActivities().get("WebbrowserActivity");
                Activity popup = globalConfig.getActivities().get("PopupActivity");
                if (webactivity != null && webactivity instanceof WebBrowserActivity) {
                    goPage(params.getUrl(), (WebBrowserActivity)webactivity);
                }
                // Closes an open event popup so the newly loaded page is visible.
                if (popup != null) {
                    popup.finish();
                }
                finish();
                return;
            }
        }

        Toast.makeText(this, "URLScheme param error", Toast.LENGTH_LONG).show();
        finish();
    }
    /**
     * Maps the editor number to a target screen: 3010 and 3011 split on isNewWork, and every other
     * value, including 3030 and 3041, opens Sbook2ConfigLoaderActivity.
     */
    public void goActivity(String editorNum, boolean isNewWork) {
        Intent intent = null;

        if (editorNum.equalsIgnoreCase("3010") || editorNum.equalsIgnoreCase("3011")) {
            if (isNewWork) {
                intent = new Intent(this, ConfigDownAcitivity.class);
            } else {
                intent = new Intent(this, PrintsSelectListActivity.class);
            }
        } else if (editorNum.equalsIgnoreCase("3030")) {
            intent = new Intent(this, Sbook2ConfigLoaderActivity.class);
        } else if (editorNum.equalsIgnoreCase("3041")) {
            intent = new Intent(this, Sbook2ConfigLoaderActivity.class);
        } else {
            intent = new Intent(this, Sbook2ConfigLoaderActivity.class);
        }

            // Finishing right after starting the editor takes the bridge out of the back stack, so
            // back from the editor does not return here.
            startActivity(intent);
            finish();
    }

    /**
     * Silently ignores a null URL, a missing browser screen, a URL outside the home site and a
     * browser whose web view has already been destroyed.
     */
    public void goPage(String url, WebBrowserActivity webBrowserActivity) {
        if (url == null || webBrowserActivity == null) {
            return;
        }

        if (!isHomeSiteUrl(url)) {
            return;
        }

        WebView webView = webBrowserActivity.getBaseWebView();
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private static boolean isHomeSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // A URI without a scheme, such as a bare path, yields a null scheme and is rejected here.
        if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        String homeUrl = AppConfig.getmConnectionInfo().getmHomeUrl();
        if (homeUrl == null) {
            return false;
        }
        String homeHost = Uri.parse(homeUrl).getHost();
        String host = uri.getHost();
        return host != null && homeHost != null && host.equalsIgnoreCase(homeHost);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        boolean showLoading = false;
        Intent intent = getIntent();
        Uri appLinkUri = intent.getData();
        // appLinkUri is the deep-link URI that launched this activity; UriParser turns it into the
        // command and its parameters.
        urlSchemeParams = UriParser.parseUri(appLinkUri);

        // The asynchronous config fetch is used only when a non-empty startup URL is present.
        showLoading = urlSchemeParams != null && !TextUtils.isEmpty(urlSchemeParams.getStartupUrl());

        globalConfig = (GlobalConfig)getApplicationContext();
        if (urlSchemeParams != null)
            globalConfig.setmSelectFrameCount(urlSchemeParams.getFrameCount());
        // Clears config JSON left over from an earlier launch; in the async path taskListener
        // fills it again before dispatching.
        globalConfig.setConfigJSON(null);

        if ( showLoading ) {
            StartupUrlParser.parse( urlSchemeParams.getStartupUrl(), taskListener);
        } else {
            dispatchUrlScheme(urlSchemeParams);
        }

    }
}
