/*
 * Sets up a WebView with JavaScript and DOM storage on and its own page and chrome clients. The
 * page client sends every URL through handleExternalUrl, so only web, about, javascript, file and
 * data URLs load in place. Everything else becomes an Intent to another app, falling back to the
 * page's fallback URL or the store. The chrome client starts a file chooser and keeps the page's
 * callback in a field; the host activity answers it when its result arrives under the matching
 * request code. In WebBrowserActivity both clients also drive its progress bar.
 */
package com.zentalin.ilark.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.zentalin.ilark.activities.WebBrowserActivity;

import java.net.URISyntaxException;

/**
 * The app's WebView. Web pages load in place; the app's own deep links, intent:, market:, tel:,
 * mailto: and payment-app URLs go to the system. File inputs open a chooser whose result the
 * hosting activity hands back through the upload callbacks (request 10001 for a single Uri,
 * 20000 for the system chooser, 20001 for the image picker when only images are accepted). In WebBrowserActivity it also drives the load progress bar and
 * asks the page for its title and cart count after each load.
 */
public class IlarkWebView extends WebView {

    public static final int REQUEST_FILE_CHOOSER = 10001;
    public static final int REQUEST_FILE_CHOOSER_LOLLIPOP = 20000;
    public static final int REQUEST_IMAGE_PICKER = 20001;

    /**
     * The pending callback from the older single-file chooser; it stays set until the host
     * activity answers it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The pending callback from onShowFileChooser; answering it with null cancels the page's pick.
     */
    private ValueCallback<Uri[]> mUploadMessageLollipop;

    public IlarkWebView(Context context) {
        super(context);
        init();
    }

    public IlarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IlarkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Layout previews skip WebView setup, which needs a running WebView.
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new IlarkWebViewClient());
        setWebChromeClient(new IlarkChromeClient());
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.mUploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadMessageLollipop() {
        return mUploadMessageLollipop;
    }

    public void setmUploadMessageLollipop(ValueCallback<Uri[]> uploadMessageLollipop) {
        this.mUploadMessageLollipop = uploadMessageLollipop;
    }

    /**
     * Shown when back is pressed on a payment page, which must not be left halfway.
     */
    public void notBackMovePageDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage("결제 진행 중에는 이전 페이지로 이동할 수 없습니다.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Null in any other host, where progress is not shown.
     */
    private ProgressBar getLoadProgress() {
        Context context = getContext();
        if (context instanceof WebBrowserActivity) {
            return ((WebBrowserActivity) context).getmWebLoadProgress();
        }
        return null;
    }

    /**
     * True when the URL was handed to another app (or dropped because none takes it).
     */
    boolean handleExternalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Returning false lets the WebView load the URL itself; a URL without a scheme is treated
        // the same way.
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("about") || scheme.equalsIgnoreCase("javascript")
                || scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("data")) {
            return false;
        }

        Intent intent;
        if (scheme.equalsIgnoreCase("intent")) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.e("IlarkWebView", "bad intent url " + url);
                // A malformed intent: URL is consumed and nothing opens, so the WebView never
                // tries to load it as a page.
                return true;
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The page cannot name a component or selector; only activities that accept BROWSABLE
            // intents can match.
            intent.setComponent(null);
            intent.setSelector(null);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        if (!(getContext() instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A payment app that is not installed: its store page, or the fallback page.
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (fallback != null) {
                // The page stays in this WebView and shows the fallback URL.
                loadUrl(fallback);
            } else if (intent.getPackage() != null) {
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + intent.getPackage()));
                    getContext().startActivity(market);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        }
        // Also true when nothing could be opened, so the WebView never loads such a URL.
        return true;
    }

    static boolean acceptsImagesOnly(String[] acceptTypes) {
        if (acceptTypes == null || acceptTypes.length == 0) {
            return false;
        }
        boolean any = false;
        for (String type : acceptTypes) {
            // Blank entries are skipped; when every entry is blank, the result is false.
            if (type == null || type.trim().isEmpty()) {
                continue;
            }
            // One accept entry may list several types separated by commas, so each part is
            // checked.
            for (String part : type.split(",")) {
                String accept = part.trim().toLowerCase();
                if (accept.isEmpty()) {
                    continue;
                }
                // matches must match the whole part, so ".png" passes but "photo.png" does not;
                // one non-image part, such as "application/pdf", makes the result false.
                if (!accept.startsWith("image/") && !accept.matches("\\.(jpe?g|png|gif|bmp|webp)")) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    class IlarkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleExternalUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer WebViews call this form; both forms go through the same check.
            return handleExternalUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            ProgressBar progressBar = getLoadProgress();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ProgressBar progressBar = getLoadProgress();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            Context context = getContext();
            if (context instanceof WebBrowserActivity) {
                WebBrowserActivity activity = (WebBrowserActivity) context;
                // Both run after every finished load, including loads inside the same page.
                activity.getPageTitle();
                activity.getCartCount();
            }
        }
    }

    class IlarkChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ProgressBar progressBar = getLoadProgress();
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        /**
         * Older WebViews call this hidden method for a file input.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (!(getContext() instanceof Activity)) {
                // Without an Activity no result can come back, so the pick is cancelled at once.
                uploadMsg.onReceiveValue(null);
                return;
            }
            if (mUploadMessage != null) {
                // An earlier pick still waiting is cancelled first, so that page is not left
                // waiting for an answer.
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // With no accept type, any file can be picked.
            intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
            try {
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
            } catch (ActivityNotFoundException e) {
                // With no app to pick files, the page's pick is cancelled and nothing stays
                // pending.
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (!(getContext() instanceof Activity)) {
                // False means the WebView handles the chooser itself, and this callback must then
                // not be called.
                return false;
            }
            if (mUploadMessageLollipop != null) {
                mUploadMessageLollipop.onReceiveValue(null);
            }
            mUploadMessageLollipop = filePathCallback;
            // The page's multiple attribute sets the picker's multiple mode.
            boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
            if (acceptsImagesOnly(fileChooserParams.getAcceptTypes())) {
                // Images-only inputs use the image picker library, whose result comes back under
                // REQUEST_IMAGE_PICKER and must be turned into Uris for mUploadMessageLollipop.
                ImagePicker.with((Activity) getContext())
                        .setMultipleMode(multiple)
                        .setRequestCode(REQUEST_IMAGE_PICKER)
                        .start();
                return true;
            }
            Intent intent = fileChooserParams.createIntent();
            if (multiple) {
                // The extra asks the chooser app to let several files be picked.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            try {
                ((Activity) getContext()).startActivityForResult(intent, REQUEST_FILE_CHOOSER_LOLLIPOP);
            } catch (ActivityNotFoundException e) {
                // The callback is dropped without being called, because returning false hands it
                // back to the WebView.
                mUploadMessageLollipop = null;
                return false;
            }
            return true;
        }
    }
}
