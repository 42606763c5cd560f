/*
 * Main storefront screen: an IlarkWebView loads the home URL, or the cart URL when launched with
 * loadpage=cart, and exposes a JavaScript bridge to the page under the name android. Toolbar
 * buttons, a bottom navigation bar and a floating menu call goMainPage, goCartPage, refreshPage
 * and the bridge. The activity registers itself in GlobalConfig's activity map so
 * URLSchemeBridgeActivity can later load pages into the same web view. onActivityResult routes
 * file chooser, file opener and image picker results back to the web view's pending upload
 * callbacks. onBackPressed replaces normal back handling with page-dependent rules. A hidden test
 * button runs a random stress test of StoryPlanner photo grouping.
 */
package com.zentalin.ilark.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionMenu;
import com.zentalin.ilark.activities.fullscreen.StopTodayPrefs;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.views.file.FileOpener;
import com.zentalin.ilark.views.IlarkWebView;
import com.zentalin.stopbook.R;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import app.webbridge.WebAppInterface;
import app.startup.task.EventInfoTask;
import app.geo.cluster.PhotoGrouper;
import app.geo.cluster.StoryPlanner;
import app.geo.cluster.TimePoint;
import app.model.event.EventInfo;
import app.dialog.DialogHelper;
import app.util.ConfigDownloader;
import app.image.util.DateUtils;
import app.book.core.util.DisplayUtils;
import app.shared.core.config.AppConfig;
import picker.common.image.model.PickedImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class WebBrowserActivity extends Activity implements View.OnClickListener, TaskResultListener {
    public static final String TAG = "[WebBrowserActivity] ";

    /**
     * Intent extra read by isCartLaunch; only the value cart, compared case-insensitively, changes
     * the start page and the back behaviour.
     */
    public static String INTENT_KEY = "loadpage";
    public static String INTENT_VALUE_HOME = "home";
    public static String INTENT_VALUE_CART = "cart";

    public static String INTENT_VALUE_CUSTOM = "custom";
    public static String INTENT_KEY_URL = "URL";

    private IlarkWebView webView;
    private ImageButton actionMenuButton;
    private ImageView cartButton;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private FloatingActionMenu floatMenu;
    private TextView cartNumView;
    private RelativeLayout cartNumContainer;
    private TextView titleView;
    private EventInfoTask eventInfoTask;
    private StopTodayPrefs popupHelper;

    private ViewGroup  navContainer;
    private View mainButton, cartPageButton, refreshButton;

    /**
     * Created in onCreate after the views are set up; toggleFloatMenu, getCartCount and
     * getPageTitle go through it, so they need onCreate to have run.
     */
    private WebAppInterface jsBridge;


    /**
     * Needs toolbar to be assigned first, because the cart and menu views are looked up inside it;
     * onCreate keeps that order.
     */
    private void initViews() {
        ViewGroup cartBtnContainer = (ViewGroup) findViewById(R.id.cart_btn_Container);
        webView = (IlarkWebView) findViewById(R.id.baseWebView);

        cartButton = (ImageView) toolbar.findViewById(R.id.btn_cart);
        actionMenuButton = (ImageButton) toolbar.findViewById(R.id.actionMenu);
        cartNumContainer = (RelativeLayout) toolbar.findViewById(R.id.cart_num_view_container);
        cartNumView = (TextView)toolbar.findViewById(R.id.cart_num_view);
        navContainer = (ViewGroup)this.findViewById(R.id.webview_nav);
        mainButton = this.findViewById( R.id.btnMain);
        cartPageButton = this.findViewById(R.id.btnCart);
        refreshButton = this.findViewById(R.id.btnRefresh);

        mainButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                goMainPage();
            }
        });

        cartPageButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                goCartPage();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                refreshPage();
            }
        });



        // CART Button
        cartButton.setOnClickListener(this);

        // Float Menu Button
        actionMenuButton.setOnClickListener(this);
        floatMenu = (FloatingActionMenu) findViewById(R.id.floatMenu);
        findViewById(R.id.fabSetup).setOnClickListener(this);

        // Runs last because it hides navContainer, which is assigned above.
        applyNavigationVisibility();
    }


    /**
     * True when the current page URL contains the configured exit URL as a substring; any
     * exception, such as a null URL before the first load, counts as false.
     */
    private boolean isExitAppUrl() {
        boolean result = false;
        try {
            String url = webView.getUrl();
            String exitUrl = getResources().getString(R.string.backpress_exit_app_url);
            result = url.contains(exitUrl);
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    private boolean isCurrentUrl(String url) {
        if(webView != null) {
            String webViewUrl = webView.getUrl();
            if(webViewUrl != null) {
                if(webViewUrl.endsWith("/")){
                    webViewUrl = webViewUrl.substring(0,webViewUrl.length()-1);
                }

                Log.d("dev", "param url : " + url);
                Log.d("dev", "current webViewUrl : " + webViewUrl);


                if(webViewUrl.equalsIgnoreCase(url)) {
                    return true;
                }
            }
        }
        return false;
    }




    /**
     * Runs 100000 random trials of StoryPlanner on a background AsyncTask and logs each outcome
     * under the tag TestMeans; the only trigger is the btntest button, which onCreate hides.
     */
    private void runTestSelection(View v){

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");


        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                for(int i=0; i<100000; i++) {
                    Random random = new Random();
                    // maxFrame falls in 1..14 and framePhotoNum in 10..99, and half of the trials
                    // then reset framePhotoNum to 0.
                    int maxFrame =  1+random.nextInt(14);
                    int framePhotoNum = 10 + random.nextInt(90);

                    if (new Random().nextInt(2) == 0) {
                        framePhotoNum = 0;
                    }
                    boolean isEvenPhoto = new Random().nextInt(2) == 0;
                    int conTest = new Random().nextInt(2) == 0 ? 2 : 1;
                    StoryPlanner storyPlanner = new StoryPlanner(10, 100,
                            maxFrame, isEvenPhoto, framePhotoNum);


                    int targetNum, rangeNum;
                    // The target count is drawn from min inclusive to max exclusive; with min 20
                    // and max 30 it is 20..29, and when max equals min it stays at min.
                    targetNum = storyPlanner.getMinPhotos();
                    rangeNum = storyPlanner.getMaxPhotos() - targetNum;
                    if(rangeNum > 0) {
                        targetNum = targetNum + new Random().nextInt(rangeNum);
                    }

                    // Planners that want an even count round an odd target down; for example, 27
                    // becomes 26.
                    if(storyPlanner.isEvenPhotos()) {
                        if( (targetNum % 2) != 0) {
                            targetNum--;
                        }
                    }

                    Vector<TimePoint> userData = new Vector<TimePoint>();
                    int finalNum = targetNum;

                    int totalYear = 5;

                    int yearBase = 2010;
                    // Fills userData in bursts: each outer pass picks one day between 2011 and
                    // 2015, days 1..28, and adds 1..20 timestamps on it. Every pass adds at least
                    // one point, so exactly finalNum points are produced.
                    for ( int x=0; x<finalNum; x++) {
                        if( userData.size() >= finalNum) {
                            break;
                        }

                        int year = new Random().nextInt(totalYear);
                        int month = new Random().nextInt(12);
                        int day = new Random().nextInt(28);
                        int diff = 1 + new Random().nextInt(20);

                        year = yearBase + 1 + year;
                        month = month + 1;
                        day = (day%28) + 1;

                        for ( int y=0; y<diff; y++ ) {

                            if( userData.size() >= finalNum) {
                                break;
                            }

                            int hour = new Random().nextInt(24);
                            int minute = new Random().nextInt(60);
                            int sec = new Random().nextInt(60);

                            // Hour becomes 1..24; because Calendar is lenient by default, hour 24
                            // rolls over to 00 on the following day.
                            hour = 0         + hour + 1;

                            Calendar cl = Calendar.getInstance();
                            cl.set(Calendar.YEAR, year);
                            cl.set(Calendar.MONTH, month-1);
                            cl.set(Calendar.DAY_OF_MONTH, day);
                            cl.set(Calendar.HOUR_OF_DAY, hour);
                            cl.set(Calendar.MINUTE, minute);
                            cl.set(Calendar.SECOND, sec);

                            long tick = cl.getTimeInMillis();
                            TimePoint data = new TimePoint();
                            data.date = sdf.format(cl.getTime());
                            data.tick = cl.getTimeInMillis();
                            userData.add (data);
                        }
                    }


                    Vector<TimePoint> groups = new Vector<TimePoint>();
                    Vector<Integer> groupNums = new Vector<Integer>();

                    // run fills two output vectors: groups holds the selected points in one flat
                    // list and groupNums holds how many consecutive entries of it belong to each
                    // group.
                    PhotoGrouper.Status result = storyPlanner.run(userData,
                            0,
                            groups,
                            groupNums);

                    Vector<Vector<TimePoint>> groupedList = new Vector<Vector<TimePoint>>();
                    int sumPhotosTemp = 0;
                    for(int k = 0; k<groupNums.size(); k++) {
                        sumPhotosTemp += groupNums.get(k);
                    }



                    // Statuses compare by numeric value; Best or above counts as success, and
                    // anything lower is only logged as an error.
                    if(result.getValue() >= PhotoGrouper.Status.Best.getValue()) {
                        if(conTest >= 2) {
                            // Half of the successful trials also call splitTwo with 0.5 * 60 * 60,
                            // which evaluates to 1800.0.
                            storyPlanner.splitTwo(groups, groupNums, 0.5 * 60 * 60);
                        }

                        Log.d("TestMeans", "resultType  : " + result);
                        Log.d("TestMeans", "maxFrames  : " + maxFrame);
                        Log.d("TestMeans", "selPhotos  : " + finalNum);
                        Log.d("TestMeans", "groupCount  : " + groupNums.size());

                        int index = 0;

                        // Rebuilds nested groups from the flat list with a running offset; with
                        // groupNums [3, 2], group 1 takes entries 0..2 and group 2 takes entries
                        // 3..4.
                        for(int g=0; g < groupNums.size(); g++) {
                            Log.d("TestMeans", "group " + (g+1) + " / " + groupNums.size());
                            Vector<TimePoint> subGroup = new Vector<TimePoint>();
                            groupedList.add(subGroup);
                            for (int k = 0; k < groupNums.get(g); k++) {
                                Log.d("TestMeans", groups.get(index + k).date);
                                subGroup.add(groups.get(index + k));

                            }
                            index += groupNums.get(g);
                        }

                        Log.d("TestMeans", "========");
                    } else {
                        Log.d("TestMeans", "errorType  : " + result);
                        Log.d("TestMeans", "maxFrames  : " + maxFrame);
                    }
                }
                return null;
            }
        };
        task.execute();
    }



    /**
     * The bar is hidden only when the string resource reads true, ignoring case; any other value
     * keeps the layout's own visibility.
     */
    private void applyNavigationVisibility() {
        String showNavigation = getResources().getString(R.string.disableWebviewNavigation);

        if(showNavigation != null && showNavigation.equalsIgnoreCase("true")) {
            navContainer.setVisibility(View.GONE);
        }
    }


    private void toggleFloatMenu() {
       jsBridge.showMenu();
    }

    public void closeFloatMenu() {
        if (floatMenu != null) {
            floatMenu.close(true);
        }
    }

    /**
     * onCreate calls this with false before super.onCreate, so the screen starts in the
     * orientation DisplayUtils applies for false.
     */
    public void enableLandscapeMode(boolean isEnable) {
        if(isEnable) {
            DisplayUtils.setScreenOrientation(this, true);
        } else {
            DisplayUtils.setScreenOrientation(this, false);
        }
    }

    /**
     * Every finish stops the event info task and ConfigDownloader's session maintain task first;
     * the exit dialog in onBackPressed relies on this.
     */
    @Override
    public void finish() {
        stopEventInfoTask();
        ConfigDownloader.stopSessionMaintainTask();
        super.finish();
    }

    /**
     * Returns null after onDestroy; URLSchemeBridgeActivity.goPage checks for that before loading.
     */
    public IlarkWebView getBaseWebView() {
        return webView;
    }

    public void getCartCount() {
        jsBridge.getCartCount();
    }

    public void getPageTitle() {
        jsBridge.getPageTitle();
    }

    public ProgressBar getmWebLoadProgress() {
        return progressBar;
    }

    public void goCartPage() {
        webView.loadUrl(AppConfig.getmConnectionInfo().getmCartUrl());
    }

    /**
     * Skips the popup only when stop today is set and the stored day string equals today's
     * yyyy-MM-dd string; a stop stored on an earlier day no longer matches, so the popup shows
     * again.
     */
    public void goEventPopup(String url) {
        if(url == null) {
            return;
        }

        if(popupHelper.getIsStop()) {
            String stopdDayString = popupHelper.getStopDay();
            if(stopdDayString != null) {
                String todayString = DateUtils.Time("yyyy-MM-dd");
                if(todayString != null && stopdDayString.equals(todayString)) {
                    return;
                }
            }
        }

        Intent goPopup_i = new Intent(WebBrowserActivity.this, WebPopupActivity.class);
        // The key URL is the one WebPopupActivity reads in onCreate.
        goPopup_i.putExtra("URL", url);
        startActivity(goPopup_i);
    }

    public void goMainPage() {
        webView.loadUrl(AppConfig.getmConnectionInfo().getmHomeUrl());
    }

    boolean isCartLaunch() {
        String type = getIntent().getStringExtra(INTENT_KEY);
        if (type != null && type.equalsIgnoreCase(INTENT_VALUE_CART)) {
            return true;
        }
        return false;
    }

    public boolean noBackpressUrl(String url) {
        if (url == null) {
            return false;
        }
        // back navigation is blocked on inicis payment pages
        return url.indexOf("inicis") != -1;
    }

    /**
     * Each branch hands exactly one value, possibly null, to the web view's pending upload
     * callback and then clears it; a null tells the page that nothing was picked, and clearing
     * lets the page open a chooser again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == IlarkWebView.REQUEST_FILE_CHOOSER) {
            ValueCallback<Uri> mFilePathCallback = webView.getmUploadMessage();
            if( null == mFilePathCallback ) return;
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            mFilePathCallback.onReceiveValue(result);
            webView.setmUploadMessage(null);
        }

        else if ( requestCode == FileOpener.REQUEST_PICK_FILE ) {
            // On cancel, FileOpener still receives updateContent(null).
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            FileOpener openFileHelper = FileOpener.getInstance(this, webView);
            openFileHelper.updateContent(result);
        }

        else if( requestCode == IlarkWebView.REQUEST_FILE_CHOOSER_LOLLIPOP ) {
            // Multiple selections arrive as ClipData and are copied item by item without checking
            // resultCode; a single result goes through FileChooserParams.parseResult, which
            // returns null for a cancelled pick.
            ValueCallback<Uri[]> mFilePathCallbackLollipop = webView.getmUploadMessageLollipop();
            if( null == mFilePathCallbackLollipop ) return;
            ClipData clipData = null;
            Uri data = null;
            if ( intent != null ) {
                clipData = intent.getClipData();
                data = intent.getData();
            }
            Uri[] result = null;
            if ( clipData != null ) {
                result = new Uri[ clipData.getItemCount() ];
                for ( int i = 0; i < clipData.getItemCount(); i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            }
            else if( data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                result = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            }
            mFilePathCallbackLollipop.onReceiveValue(result);
            webView.setmUploadMessageLollipop(null);
        }

        else if( requestCode == IlarkWebView.REQUEST_IMAGE_PICKER) {
            // The picked images are converted to URIs in list order; when the picker result does
            // not apply but a callback is waiting, null is delivered so the page is not left
            // waiting.
            if (ImagePicker.shouldHandleResult(requestCode, resultCode, intent, IlarkWebView.REQUEST_IMAGE_PICKER)
                    && webView.getmUploadMessageLollipop() != null) {
                ArrayList<PickedImage> images = ImagePicker.getImages(intent);

                int i = 0;
                Uri[] result = new Uri[images.size()];
                Iterator<PickedImage> itr = images.iterator();
                while(itr.hasNext()) {
                    result[i] = itr.next().getUri();
                    i++;
                }
                webView.getmUploadMessageLollipop().onReceiveValue(result);
            } else if (webView.getmUploadMessageLollipop() != null) {
                webView.getmUploadMessageLollipop().onReceiveValue(null);
            }
            // Cleared on every path, including when no callback was set.
            webView.setmUploadMessageLollipop(null);
        }
    }

    /**
     * Checked in priority order: payment pages show a blocking dialog, the exit URL asks before
     * closing, a cart launch turns back on the cart page into going home, and everything else is
     * web history back. super.onBackPressed is never called, so back closes the activity only
     * through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        String currentUrl = webView.getUrl();
        Log.i("dev", "current Url : " + currentUrl);

        if (noBackpressUrl(currentUrl)) {
            webView.notBackMovePageDialog();
        } else if (isExitAppUrl()) {
            DialogHelper.createExitDialog(WebBrowserActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebBrowserActivity.this.finish();
                        }
                    }).show();
        } else if (isCartLaunch()) {
            //앱 시작시 cart url 진입일 경우
            if (isCurrentUrl(AppConfig.getmConnectionInfo().getmCartUrl())) {
                //back으로 이동한 페이지가 ressurce/cart일 경우
                webView.loadUrl(AppConfig.getmConnectionInfo().getmHomeUrl());
            } else {
                //ressurce/cart가 아닌 경우 기존 back처리
                webView.goBack();
            }
        } else {
            //cart url 진입이 아닌 경우 기존 back처리
            webView.goBack();
        }
    }

    /**
     * Shared handler for the toolbar cart button, the action menu button and the floating setup
     * button; other views are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_cart:
                goCartPage();
                break;
            case R.id.actionMenu:
                toggleFloatMenu();
                break;
            case R.id.fabSetup:
                closeFloatMenu();
                startActivity(new Intent(this, SetupActivity.class));
                break;
        }
    }

    /**
     * The order matters: the views must exist before the bridge is built, the bridge must be
     * attached before the first loadUrl, and popupHelper must be set before an event info result
     * can call goEventPopup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableLandscapeMode(false);
        super.onCreate(savedInstanceState);
        GlobalConfig globalConfig = (GlobalConfig)this.getApplicationContext();
        // The key WebbrowserActivity must match the lookup in
        // URLSchemeBridgeActivity.dispatchUrlScheme.
        globalConfig.getActivities().put("WebbrowserActivity", this);
        setContentView(R.layout.activity_web_browser);
        ViewGroup rootContainer = (ViewGroup) findViewById(R.id.rootContainer);
        toolbar = (Toolbar) findViewById(R.id.toolbar_webbrower);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        titleView = (TextView)toolbar.findViewById(R.id.toolbar_title);
        initViews();
        popupHelper = StopTodayPrefs.getInstanse(this);

        // chrome inspect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of the web view is turned on only for debuggable builds on KitKat
            // and later.
            webView.setWebContentsDebuggingEnabled(true);
        }

        jsBridge = new WebAppInterface(webView, this);

        webView.getSettings().setJavaScriptEnabled(true);
        // setJavaScriptEnabled is needed for the bridge to be reachable; page scripts call
        // jsBridge's methods through the name android.
        webView.addJavascriptInterface(jsBridge, "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String loadURL = AppConfig.getmConnectionInfo().getmHomeUrl();

        // A cart launch loads the cart directly and never starts the event info task; otherwise
        // only the com.zentalin.jumbo package starts it.
        if (isCartLaunch()) {
            loadURL = AppConfig.getmConnectionInfo().getmCartUrl();
        } else {
            if (getPackageName().equalsIgnoreCase("com.zentalin.jumbo")) {
                //jumbo use EventInfo Popup
                runEventInfoTask();
            }
        }
        webView.loadUrl(loadURL);

        // Cookies, and on Lollipop and later also third-party cookies, are accepted so that the
        // web view's sessions keep working.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cm.setAcceptThirdPartyCookies(webView, true);
        }

        // The test button is hidden, but its listener is still attached to runTestSelection.
        findViewById(R.id.btntest).setVisibility(View.GONE);
        findViewById(R.id.btntest).setOnClickListener( v-> {
            runTestSelection(v);
        });

    }

    /**
     * The web view is destroyed and nulled here, so later calls that use webView without a check,
     * such as goMainPage, cannot run after this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Empty: a new intent does not replace getIntent(), so isCartLaunch keeps reading the original
     * launch intent and the loaded page stays as it is.
     */
    @Override
    public void onNewIntent(Intent intent){
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void refreshPage() {
        webView.reload();
    }


    /**
     * Cancels any running task first, so at most one EventInfoTask runs at a time.
     */
    public void runEventInfoTask() {
        stopEventInfoTask();
        eventInfoTask = new EventInfoTask(this);
        eventInfoTask.execute();
    }

    /**
     * Posts to the title view so it can be called off the UI thread, for example from the bridge;
     * a null title is ignored.
     */
    public void setNaviTitle(final String title) {
        if(title == null) {
            return;
        }
        if(titleView != null) {
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText("");
                    titleView.setText(title);
                }
            });
        }
    }

    /**
     * visibility is a View visibility constant applied to the badge container; the count text is
     * set whether the badge is shown or not.
     */
    public void showCartNumber(final int visibility, String cartNum) {
        final String _cartNum = cartNum;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (cartNumContainer != null) {
                    cartNumContainer.setVisibility(visibility);
                }
                cartNumView.setText(_cartNum);
            }
        });
    }

    /**
     * Posted to the toolbar so it can be called from a non-UI thread.
     */
    public void showToolbar() {
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * cancel(true) also interrupts the task's worker thread if it is running.
     */
    public void stopEventInfoTask() {
        if(eventInfoTask != null) {
            eventInfoTask.cancel(true);
            eventInfoTask = null;
        }
    }

    /**
     * Only id 114 is handled, and only with result 0 and an EventInfo payload, in which case its
     * URL goes to goEventPopup; every other id is ignored.
     */
    @Override
    public void taskResult(int id, int result, Object data) {
        switch (id) {
            case 114:
                if(result == 0 && data instanceof EventInfo) {
                    goEventPopup (((EventInfo)data).getUrl());
                }
                break;
        }
    }

    /**
     * Posted to the toolbar so it can be called from a non-UI thread; false uses GONE, so the
     * toolbar also gives up its layout space.
     */
    public void toobarVisibility( final boolean isVisible) {
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                if(toolbar != null) {
                    if(isVisible) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.GONE);
                    }
                }
            }
        });


    }
}
