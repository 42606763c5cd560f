/*
 * Lets the user pick a layout skin for the book's current page and applies it to an editable copy
 * of the pages of that kind. onCreate binds the views and posts init, which, once the views are
 * laid out, copies the page data, sets up the page renderer and the skin group selector, then
 * loads the layout catalog and starts downloading skin samples. Choosing a skin reaches
 * selectResource, which asks the book editor to change the layout of the shown page and refreshes
 * the renderer. confirm writes the copy back to the editor and returns RESULT_OK; Back or the
 * toolbar's prev button discards it. Late catalog and layout callbacks are ignored once the
 * activity is destroyed.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.editor.page.model.PageModel;
import app.image.util.SkinDownloader;
import app.download.SkinItem;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.activity.editor.PageRefreshListener;
import com.zentalin.ilark.sbook2.activity.editor.ResourceContainer;
import com.zentalin.ilark.sbook2.activity.editor.SkinGroupSelector;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.views.res.SkinResData;
import com.zentalin.stopbook.R;

import app.storage.AppStorage;
import app.dialog.DialogHelper;
import app.frame.FrameKind;
import app.book.core.util.DisplayUtils;
import app.util.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LayoutActivity extends AppCompatActivity implements ResourceContainer, PageRefreshListener {
    /**
     * Orientation flag refreshed by applyRendererSize; it also decides the bottom menu height.
     */
    private boolean portraitMode = true;
    private PageModel currentPage;  //현재 선택 페이지
    private SkinGroupSelector skinAdapter;   //스킨 그룹 제어 객체
    private PageEditorController renderAdapter;    //렌더러 뷰 제어 객체
    private ProgressDialog progressDialog;
    /**
     * Weak so this screen does not keep the application's book editor alive; each use checks for
     * null.
     */
    private WeakReference<BookEditor> bookControlRef;
    private FrameLayout itemsContainer;
    private LinearLayout resourceGroup;
    private ProgressDialog loadingDialog;

    private ViewGroup resourceGroupParent;
    /**
     * Stays PAGE unless init finds a cover, prolog or epilog page.
     */
    private FrameKind pageType = FrameKind.PAGE; //페이지 종류-표지, 본문...
    private ViewPager rendererPager;
    private ImageButton prevButton, nextButton;
    private TextView frontPageLabel, totalPageLabel, lastPageLabel;
    private ViewGroup rendererContainer;
    private TextView toolbarTitle;
    /**
     * Copy of the editor's pages for pageType; edits go here and reach the editor only in confirm.
     */
    private ArrayList<PageModel> editData;   //페이지 정보 편집용
    private SkinDownloader skinSampleDownloader;
    public static final String INTENT_OPT_ACTIVITY_TITLE_TEXT = "activityTitleText";

    /**
     * Runs once the views are laid out; a missing editor or page ends the screen with a toast and
     * no result.
     */
    private void init() {
        BookEditor bookControl = bookControlRef.get();
        if (bookControl == null) {
            Toast.makeText(this, "BookControl 객체가 존재하지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        //현재 선택 페이지 정보 가져오기
        currentPage = bookControl.getCurrentPage();
        if (currentPage == null) {
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Any other type string keeps the default PAGE kind.
        if (currentPage.getType().equals("cover")) {
            pageType = FrameKind.COVER;
        } else if (currentPage.getType().equals("prolog")) {
            pageType = FrameKind.PROLOG;
        } else if (currentPage.getType().equals("epilog")) {
            pageType = FrameKind.EPILOG;
        }
        bookControl.getCurrentPageSkinsetId();
        // Working on a copy lets Back leave the editor's own data unchanged.
        editData = bookControl.copyEditData(pageType);

        renderAdapter = new PageEditorController(LayoutActivity.this, rendererPager, bookControl
                , prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, null, editData);
        int totalPageCount = bookControl.getPageCount();
        renderAdapter.setTotalPageLabel(totalPageCount);
        // Width and height are measured values here because init is posted from onCreate to run
        // after layout.
        renderAdapter.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, rendererPager.getWidth(), rendererPager.getHeight());

        //렌더러에 현재 선택된 페이지 표시하기- 아무런 선택 없는 경우에는 그냥 첫번째 페이지 표시
        int initPageIndex = renderAdapter.indexAt(currentPage);
        if (initPageIndex > -1) {
            renderAdapter.movePage(initPageIndex);
        }

        //로딩 프로그래스바
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("불러오는 중..");
        progressDialog.setCancelable(false);

        //스킨그룹 제어 객체
        skinAdapter = new SkinGroupSelector(this, this, bookControl);
        skinAdapter.enableInfinityGridColumn(getResources().getDimension(R.dimen.sbook2_skin_column_width), getResources().getDimension(R.dimen.sbook2_skin_column_spacing));
        skinAdapter.setItemColumsResId(R.layout.skin_column);

        // Marks the skin of the initial page as selected without redrawing, since no skin groups
        // are loaded yet.
        updateCurrentSelectItemUI(initPageIndex, false);

        //현재 작업중인 templet 정보 획득
        ProgressDialog init = new ProgressDialog(this);
        init.setMessage("로드 중..");

        bookControl.initLayoutXMLObj(new TaskListener() {
            @Override
            public void onTaskStart() {
                init.show();
            }

            @Override
            public void onProgressUpdate(int i, int i1, Object o) {

            }

            @Override
            public void onTaskComplete(Object data) {
                // The screen may be left (Back dismisses the loading dialog) before the catalog is read.
                if (isDestroyed()) return;
                TaskResult result = (TaskResult) data;

                init.dismiss();
                // A non-negative code means the catalog loaded; only then are skin samples
                // downloaded into the app's layouts directory, with completion reported to
                // skinTaskListener.
                if (result.getResultCode() > -1) {
                    skinSampleDownloader = new SkinDownloader(getApplicationContext()
                            , bookControl.getmConfigXMLObj()
                            , bookControl.getmLayoutXMLObj()
                            , bookControl);
                    skinSampleDownloader.setLocalDownloadPath(AppStorage.getInstance(getApplicationContext()).getAbsolute_dir_layouts());
                    skinSampleDownloader.startSkinDownloadTask(pageType
                            , skinTaskListener
                            , true);
                    //어댑터에 다운로드 작업 반영
                    skinAdapter.setSkinSampleFileDownloader(skinSampleDownloader);
                } else {
                    // On failure the result message is shown and the screen stays open without
                    // skin groups.
                    DialogHelper.resultDialog(LayoutActivity.this, "알림", result.getMsg(), null).show();
                }
            }
        });

        applyRendererSize();
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar_sbook2_skin);
        View confirm = toolbar.findViewById(R.id.confirm);

        View prev = toolbar.findViewById(R.id.actionPrev);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

    }

    /**
     * Sets the renderer and bottom menu heights from dimension resources for the current
     * orientation and hides the status bar in landscape; called from init and again on every
     * configuration change.
     */
    private void applyRendererSize() {
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        int dimenId = 0;
        if (portraitMode) {
            dimenId = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_renderer_portrait_height);
        } else {
            dimenId = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_renderer_landscape_height);
        }
        DisplayUtils.hideStatusBar(!portraitMode, this);
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) rendererContainer.getLayoutParams());
        params.height = dimenId;

        setBottomMenuSize(portraitMode);
    }

    /**
     * Back discards the edited copy, the same as cancel.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void cancel() {
        finish();
    }

    /****
     * 레이아웃 정보 복사하기
     */
    public void confirm() {
        // With the editor gone the screen finishes with no result, dropping the edits.
        BookEditor control = bookControlRef.get();
        if (control == null) {
            finish();
            return;
        }

        if (editData != null) {
            // editData stays null until init has run, and then nothing is written back.
            control.changeEditData(pageType, editData);
        }

        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyRendererSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // When the editor's screenOrientation setting is off, the orientation call is made before
        // super.onCreate.
        if (!BookEditor.Settings.screenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_msg));
        loadingDialog.setCancelable(false);
        GlobalConfig config = (GlobalConfig)getApplicationContext();
        // Only a weak reference to the book control held by the application object is kept.
        bookControlRef = new WeakReference<>(config.getBookControl());

        resourceGroup = findViewById(R.id.resourceGroup);
        itemsContainer = findViewById(R.id.itemsContainer);
        resourceGroupParent = findViewById(R.id.resourceGropParent);

        rendererPager = findViewById(R.id.bookRendererPager);
        prevButton = findViewById(R.id.prevBtn);
        nextButton = findViewById(R.id.nextBtn);
        frontPageLabel = findViewById(R.id.frontPageLabel);
        totalPageLabel = findViewById(R.id.totalPageLabel);
        lastPageLabel = findViewById(R.id.learPageLabel);
        rendererContainer = findViewById(R.id.rendererContainer);

        // initToolbar must run before loadIntent, which writes to toolbarTitle.
        initToolbar();
        loadIntent();
        // Posting delays init until the views have been measured, so the renderer gets real pager
        // dimensions.
        resourceGroup.post(new Runnable() {
            @Override
            public void run() {
                LayoutActivity.this.init();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running sample download is stopped, so its listener never sees the dropped references.
        if (skinSampleDownloader != null) skinSampleDownloader.stopSkinDownloadTask();
        // uninit clears references after super.onDestroy; the catalog and layout callbacks check
        // isDestroyed before touching them.
        uninit();
    }

    /**
     * PageRefreshListener callback that re-marks the selected skin for the shown page and redraws
     * the item list; does nothing before init creates renderAdapter.
     */
    @Override
    public void refreshUI() {
        if (renderAdapter != null)
            updateCurrentSelectItemUI(renderAdapter.getCurrentPageIndex(), true);
    }

    /**
     * Applies the chosen skin to the page shown in the renderer; a negative page index, a null
     * page or a missing editor returns without changes.
     */
    @Override
    public void selectResource(Object resourceItem) {
        SkinResData selectedSkinItem = (SkinResData)resourceItem;
        int pageIndex = renderAdapter.getCurrentPageIndex();
        if (pageIndex < 0) { //편집페이지 아님
            return;
        }
        // pageIndex indexes editData, the same list the renderer was built with.
        final PageModel page = editData.get(pageIndex);
        if (page == null) { //편집 가능한 페이지가 없음
            return;
        }
        BookEditor control =  bookControlRef.get();
        if (control == null) { //bookControl 객체가 없음
            return;
        }
        // The editor's current page is set to this editData entry before changeLayout is called.
        control.setCurrentPage(page);
        control.changeLayout(selectedSkinItem.getSkinTagObj(), new TaskListener() {
            @Override
            public void onTaskStart() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onProgressUpdate(int i, int i1, Object o) {

            }

            @Override
            public void onTaskComplete(Object data) {
                if (isDestroyed()) return;
                Integer result = (Integer) data;
                progressDialog.dismiss();
                // Code 0 is success: the renderer reloads and the selection marker moves to the
                // new skin.
                if (result == 0) {
                    renderAdapter.notifyDataSetChanged();
                    refreshUI();
                    return;
                }
                String msg = "";
                // Only -246 has its own text; every other nonzero code shows the prefix and the
                // number with an empty message.
                switch (result) {
                    case -246:
                        msg = "그룹 아이디가 지정되지 않은 사진틀이 있는 템플릿은 사용할 수 없습니다.";
                        break;
                }
                final String finalMsg = "[오류]" + result + " " + msg;
                DialogHelper.resultDialog(LayoutActivity.this, finalMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
            }
        });
    }

    /**
     * Receives the skin sample download started in init. On completion it rebuilds the group list
     * from the selector's first existing group name followed by one name per key of the
     * downloader's items for pageType, skipping null names, then selects group 0.
     */
    SkinDownloader.SkinDownloadListener skinTaskListener = new SkinDownloader.SkinDownloadListener() {
        @Override
        public void onTaskStart() {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public void onTaskUpdate(SkinItem progress) {

        }

        @Override
        public void onTaskComplete(SkinDownloader downloader) {
            progressDialog.dismiss();

            ArrayList<String> groupNames = new ArrayList<>();
            // Reads index 0 before any group is added here, so the selector is expected to hold at
            // least one group already.
            groupNames.add(skinAdapter.getGroupNames().get(0));
            // A null item map leaves only the first group in the list.
            if (downloader.getTotalSkinItem(pageType) != null) {
                for (String n : downloader.getTotalSkinItem(pageType).keySet()) {
                    groupNames.add(downloader.getGroupName(n));
                }
            }

            for (String n : groupNames) {
                if (n != null) {
                    skinAdapter.addGroup(n);
                }
            }
            if (groupNames.size() > 0) {
                skinAdapter.selectGroup(0);   //기본 그룹선택
            }
        }
    };

    /**
     * ResourceContainer accessors return the container views bound in onCreate; both become null
     * after uninit.
     */
    @Override
    public LinearLayout getmResourceGroupContainer() {
        return resourceGroup;
    }

    @Override
    public FrameLayout getmResourceItemContainer() {
        return itemsContainer;
    }

    /**
     * An absent or empty title extra keeps the toolbar's title from the layout.
     */
    public void loadIntent() {
        Intent intent = getIntent();
        String s = intent.getStringExtra(INTENT_OPT_ACTIVITY_TITLE_TEXT);
        if (s != null && s.length() > 0) {
            toolbarTitle.setText(s);
        }
    }

    /**
     * The height follows the portraitMode field while the thumbnail setting follows the argument;
     * applyRendererSize passes the field, so both agree there.
     */
    public void setBottomMenuSize(boolean portraitMode) {
        int dimenId = 0;
        if (LayoutActivity.this.portraitMode) {
            dimenId = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_bottom_menu_portrait_height);
        } else {
            dimenId = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_bottom_menu_landscape_height);
        }
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) resourceGroupParent.getLayoutParams());
        params.height = dimenId;

        if (skinAdapter != null) {
            skinAdapter.setShowThumbnailView(portraitMode);
        }
    }

    /**
     * Drops held views and helpers once the activity is destroyed.
     */
    public void uninit() {
        progressDialog = null;
        resourceGroup = null;
        skinAdapter = null;
        itemsContainer = null;
        currentPage = null;
    }

    /****
     * 현재 선택 페이지에 설정된 style=X에 일치하는 아이템 선택상태로 표시함
     *
     * @param index 페이지 인덱스
     * @param updateViewFromSearcedIndex 현재 보여지는 선택가능한 스킨 아이템 리스트에 적용할지 설정
     */
    public void updateCurrentSelectItemUI(int index, boolean updateViewFromSearcedIndex) {
        // Returns before init has built the selector, and after uninit.
        if (skinAdapter == null) return;
        PageModel p = null;
        if (index > -1) {
            // Index -1 means no page was found, and no item is marked.
            p = editData.get(index);
        }
        if (p != null) {
            // The file name of the page's layout id is the style name matched against skin items.
            String style = FileUtils.getFileName(p.getLayoutId());
            skinAdapter.setSelectedItemResName(style);
            // The redraw is posted to the pager's queue so it runs after the current call returns.
            if (updateViewFromSearcedIndex) {
                //변경 라우 수동으로 반영
                rendererPager.post(new Runnable() {
                    @Override
                    public void run() {
                        skinAdapter.invalidateItemView();
                    }
                });
            }
        }

    }
}
