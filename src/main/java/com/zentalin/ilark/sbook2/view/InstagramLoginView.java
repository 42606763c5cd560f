/*
 * Runs an OAuth login in a WebView. When the page navigates to the registered redirect URI, this
 * view intercepts the navigation, reads either an authorization code or an error from the query
 * string, and does not load the redirect. A code is exchanged on a background AsyncTask for a
 * short-lived token by a multipart POST, and exchangeLongLivedToken then swaps that token for a
 * long-lived one with a GET. On success the user id and long-lived token go to resultOkFinish on
 * the UI thread. Failures are reported through showErrorDialog, which finishes the activity when
 * the dialog is dismissed. A progress bar follows page start, finish and load errors.
 */
package com.zentalin.ilark.sbook2.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentalin.ilark.sbook2.activity.InstaLoginActivity;

import app.network.ApiClient;
import app.social.instagram.InstagramManager;
import app.module.core.ui.web.SslErrorHelper;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramLoginView extends WebView
{
    /**
     * One client shared by every code exchange this view starts. It is used from the AsyncTask's
     * background thread.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private ApiClient apiClient = new ApiClient();
    /**
     * Each callback below uses this for UI work. Progress and result calls run only when it is an
     * InstaLoginActivity, but the success path casts it to Activity without that check.
     */
    private Context context;

    public InstagramLoginView (Context context)
    {
        super (context);
        this.context = context;
        configureWebView ();
    }

    public InstagramLoginView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
        this.context = context;
        configureWebView ();
    }

    public InstagramLoginView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super (context, attrs, defStyleAttr);
        this.context = context;
        configureWebView ();
    }

    /**
     * The context field must be assigned before this runs, because the database path is built from
     * it. clearCache(true) also removes cached disk files, and form data is not saved. The two
     * file-URL access setters exist only from API 16 (JELLY_BEAN) on, hence the version check.
     */
    private void configureWebView ()
    {
        clearCache (true);
        setWebViewClient (webViewClient);
        getSettings ().setJavaScriptEnabled (true);
        getSettings ().setSaveFormData (false);
        getSettings ().setJavaScriptCanOpenWindowsAutomatically (true);
        getSettings ().setDomStorageEnabled (true);
        getSettings ().setPluginState (WebSettings.PluginState.ON_DEMAND);
        getSettings ().setLoadsImagesAutomatically (true);
        getSettings ().setGeolocationEnabled (true);
        getSettings ().setDatabasePath (context.getFilesDir () + "/databases/");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getSettings ().setAllowFileAccessFromFileURLs(false);
            getSettings ().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * Instance field initialisers run right after the superclass constructor, so this client
     * already exists when configureWebView installs it.
     */
    WebViewClient webViewClient = new WebViewClient ()
    {

        @Override
        public void onPageFinished (WebView view, String url)
        {
            super.onPageFinished (view, url);

            if (context instanceof InstaLoginActivity)
            {
                ((InstaLoginActivity)context).unshowWorkProgressBar();
            }
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted (view, url, favicon);
            if (context instanceof InstaLoginActivity)
            {
                ((InstaLoginActivity)context).showWorkProgressBar();
            }
        }

        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError (view, request, error);
            if (context instanceof InstaLoginActivity)
            {
                ((InstaLoginActivity)context).unshowWorkProgressBar();
            }
        }

        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
        {
            // The whole decision about this SSL error and its handler is left to SslErrorHelper,
            // because super is not called here.
            SslErrorHelper.onReceivedSslError(view, handler, error, context);
        }

        // Only the String overload is overridden. It returns true for a recognised redirect so
        // that the WebView does not load it, and false for every other URL.
        @SuppressLint("StaticFieldLeak")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean res = false;

            if (url.startsWith(InstagramManager.REDIRECTION_URI) == true)
            {
                boolean finded = true;
                boolean successful = true;

                // Matching is by plain substring anywhere in the URL, and "code" is checked first.
                // A redirect containing both words therefore counts as success. A redirect
                // containing neither keeps res false and loads normally.
                if (url.indexOf("code") > -1)
                    successful = true;
                else if (url.indexOf("error") > -1)
                    successful = false;
                else
                    finded = false;

                if (finded == true)
                {
                    Uri redirectUri = Uri.parse(url);

                    if (successful == true)
                    {
                        final String code = redirectUri.getQueryParameter("code");

                        // The token requests are network calls and cannot run on the main thread,
                        // so they run in doInBackground. Results reach the UI only through
                        // runOnUiThread, either here or in showErrorDialog.
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
                        {
                            @Override
                            protected Void doInBackground (Void... voids)
                            {
                                MultipartBody formBody = new MultipartBody.Builder ()
                                            .setType(MultipartBody.FORM)
                                            .addFormDataPart("client_id", InstagramManager.CLIENT_ID)
                                            .addFormDataPart("client_secret", InstagramManager.CLIENT_SECREAT)
                                            .addFormDataPart("code", code)
                                            .addFormDataPart("grant_type", "authorization_code")
                                            .addFormDataPart("redirect_uri", InstagramManager.REDIRECTION_URI)
                                            .build();
                                Request request = new Request.Builder()
                                            .url("https://api.instagram.com/oauth/access_token")
                                            .post(formBody)
                                            .build();

                                String responseString = null;
                                try
                                {
                                    // An IOException shows its message in the error dialog and
                                    // ends the task without a result.
                                    responseString = httpClient.newCall(request).execute().body().string();
                                }
                                catch (IOException e)
                                {
                                    String errMsg = e.getLocalizedMessage();
                                    showErrorDialog(errMsg);
                                    return null;
                                }

                                if (responseString != null)
                                {
                                    JSONObject jsonObj = null;
                                    try
                                    {
                                        jsonObj = new JSONObject(responseString);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        showErrorDialog(" 응답 메세지 파싱 오류 -> " + responseString);
                                        return null;
                                    }

                                    if (jsonObj != null)
                                    {
                                        String access_token = null;
                                        long userId = 0;

                                        // A missing access_token or user_id throws JSONException,
                                        // and the raw response text is then shown as the error.
                                        try
                                        {
                                            access_token = jsonObj.getString("access_token");
                                            userId = jsonObj.getLong("user_id");
                                            // The second request runs synchronously on this same
                                            // background thread, so the UI hears nothing until
                                            // both requests have finished.
                                            String longlivedToken = exchangeLongLivedToken(access_token);

                                            if (longlivedToken != null)
                                            {
                                                // Copied into final locals so that the Runnable can
                                                // capture them.
                                                final String longLivedToken = longlivedToken;
                                                final long nUserId = userId;
                                                ((Activity) context).runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run ()
                                                    {
                                                        if (context instanceof InstaLoginActivity)
                                                        {
                                                            ((InstaLoginActivity) context).resultOkFinish(String.valueOf(nUserId), longLivedToken);
                                                        }
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                showErrorDialog("Long-Lived access_token 발급 실패.");
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            showErrorDialog(responseString);
                                        }
                                    }
                                }
                                else
                                {
                                    showErrorDialog("Instagram 서버의 응답 메세지가 없음");
                                }
                                return null;
                            }
                        };
                        asyncTask.execute();
                    }
                    else
                    {
                        final String error = redirectUri.getQueryParameter("error");
                        final String error_reason = redirectUri.getQueryParameter("error_reason");
                        final String error_description = redirectUri.getQueryParameter("error_description");

                        // error_description is preferred over error. If neither is present, the
                        // dialog shows only the "[오류]" prefix.
                        String errMessage = "";

                        if (error_description != null)
                        {
                            errMessage = error_description;
                        }
                        else if (error != null)
                        {
                            errMessage = error;
                        }

                        showErrorDialog(errMessage);
                    }
                    // Both the success and the error redirect are consumed here.
                    res = true;
                }
            }

            return res;
        }

        // Callable from any thread, because the dialog is posted with runOnUiThread. A null
        // message becomes empty. Dismissing the dialog finishes the activity. If context is not an
        // InstaLoginActivity, the cast throws, and the exception is caught and only logged, so no
        // dialog appears.
        public void showErrorDialog (String errMsg)
        {
            if (errMsg == null)
            {
                errMsg = "";
            }

            final String message = "[오류]" + errMsg;
            try
            {
                ((InstaLoginActivity) context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run ()
                    {
                        ((InstaLoginActivity) context).showMsgDialog(message, new DialogInterface.OnClickListener ()
                        {
                            @Override
                            public void onClick (DialogInterface dialog, int which)
                            {
                                try
                                {
                                    ((InstaLoginActivity) context).finish ();
                                }
                                catch (Exception e)
                                {

                                }
                            }
                        });
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }
        }
    };

    /**
     * Sends the short-lived token and the client_secret as query parameters through
     * apiClient.getNotEncode. It returns the new access_token, or null when the call throws
     * IOException, returns null, cannot be parsed, or has no access_token key.
     */
    private String exchangeLongLivedToken (String token)
    {
        final StringBuilder urlSb = new StringBuilder("https://graph.instagram.com/access_token")
                .append("?grant_type=ig_exchange_token")
                .append("&client_secret=")
                .append(InstagramManager.CLIENT_SECREAT)
                .append("&access_token=")
                .append(token);

        String res = null;
        String resStr = null;
        try
        {
            resStr = apiClient.getNotEncode(urlSb.toString());

            if (resStr != null)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(resStr);

                    if (jsonObject.has("access_token"))
                    {

                        res = jsonObject.getString("access_token");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace ();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace ();
            res = null;
        }

        return res;
    }
}
