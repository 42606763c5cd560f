/*
 * Lets the user change the background of the shared BookEditor's pages: a pager of copied pages, a
 * group selector filled with downloaded backgrounds, and two extra tabs for a solid color and for
 * opacity. onCreate binds the views and posts init, which checks the editor and the current page,
 * builds the pager adapter at the pager's measured size, builds the opacity controller, and starts
 * the background download. The ResourceLoader callbacks then fill the selector. Picking a resource
 * or a color always applies to the pager's current page: it first makes that page the editor's
 * current page, then changes it. Confirm hands the page list back through changePages, while back
 * only finishes.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.BackgroundGroupSelector;
import com.zentalin.ilark.sbook2.activity.editor.OpacityChangeListener;
import com.zentalin.ilark.sbook2.activity.editor.OpacityController;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.activity.editor.PageRefreshListener;
import com.zentalin.ilark.sbook2.activity.editor.ResourceContainer;
import com.zentalin.ilark.sbook2.activity.editor.ResourceGroupManager;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.sbook2.view.SwifeViewPager;
import com.zentalin.ilark.views.item.ResourceItem;
import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.editor.page.model.PageModel;
import lib.common.app.book.color.ColorPickerDialog;
import lib.common.app.book.color.ColorSelectListener;
import lib.common.app.book.image.ResourceLoader;
import app.download.SkinItem;
import app.book.core.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChangeBackgroundActivity extends AppCompatActivity implements ResourceLoader.Listener, ResourceContainer, PageRefreshListener {
    /**
     * Index 1 names the opacity tab and index 0 the color tab; onTaskComplete also uses index 1 to
     * select the opacity group by name.
     */
    public static final String[] STATIC_GROUPNAME = new String[]{"배경색", "투명도"};
    private ViewGroup opacityView;
    private ResourceGroupManager groupSelector;
    private ProgressDialog downloadDialog;
    /**
     * The editor belongs to the GlobalConfig application object, and every use calls get() and
     * stops if it returns null.
     */
    private WeakReference<BookEditor> bookControl;
    private FrameLayout itemsContainer;
    private LinearLayout resourceGroupContainer;
    private ViewGroup rendererContainer;
    private LinearLayout resourceGroupParent;
    private SwifeViewPager rendererPager;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView frontPageLabel;
    private TextView learPageLabel;
    private TextView totalPageLabel;

    /**
     * Filled from copyPages() in init and indexed by pageAdapter.getCurrentPageIndex() everywhere;
     * confirm passes this same list back to the editor.
     */
    private ArrayList<PageModel> pages;
    private PageEditorController pageAdapter;
    private OpacityController opacityController;
    private ProgressDialog loadingDialog;
    /**
     * Written by applyOrientationLayout and read by setBottomMenuSize to choose the bottom menu
     * height.
     */
    private boolean isPortrait = true;
    private Toolbar toolbar;

    /**
     * Passed to asyncChangeBackground in selectResource; onTaskComplete dismisses the dialog
     * created in onTaskStart, so it relies on onTaskStart running first, then shows the opacity
     * tab again and redraws the pager.
     */
    TaskListener taskListener = new TaskListener() {
        ProgressDialog progressDialog;

        @Override
        public void onProgressUpdate(int current, int max, Object callback) {
        }

        @Override
        public void onTaskStart() {
            progressDialog = new ProgressDialog(ChangeBackgroundActivity.this);
            progressDialog.setMessage("적용 중..");
            progressDialog.setCancelable(false);
        }

        @Override
        public void onTaskComplete(Object object) {
            progressDialog.dismiss();
            if(ChangeBackgroundActivity.this.groupSelector != null){
                ChangeBackgroundActivity.this.groupSelector.setVisibilityOpacity(View.VISIBLE);
            }
            pageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is set only when BookEditor.Settings.screenOrientation is false, and
        // this happens before the layout is inflated.
        if (!BookEditor.Settings.screenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        loadingDialog = new ProgressDialog(this.getApplicationContext());
        loadingDialog.setMessage(getString(R.string.loading_msg));
        loadingDialog.setCancelable(false);

        // The cast requires the application class to be GlobalConfig; any other application object
        // throws ClassCastException here.
        GlobalConfig context = (GlobalConfig) getApplicationContext();
        bookControl = new WeakReference<>(context.getBookControl());

        resourceGroupContainer = (LinearLayout) findViewById(R.id.resourceGroup);
        itemsContainer = (FrameLayout) findViewById(R.id.itemsContainer);
        rendererContainer = (ViewGroup) findViewById(R.id.rendererContainer);
        resourceGroupParent = (LinearLayout) findViewById(R.id.resourceGroupParent);
        rendererPager = (SwifeViewPager) findViewById(R.id.bookRendererPager);
        prevButton = (ImageButton) findViewById(R.id.prevBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);
        frontPageLabel = (TextView) findViewById(R.id.frontPageLabel);
        totalPageLabel = (TextView) findViewById(R.id.totalPageLabel);
        learPageLabel = (TextView) findViewById(R.id.learPageLabel);
        rendererContainer = (ViewGroup) findViewById(R.id.rendererContainer);
        // Inflated without a parent because it is later handed to the group selector as the
        // opacity tab's content, and its seek bar goes to OpacityController.
        opacityView = (ViewGroup) getLayoutInflater().inflate(R.layout.subopacity, null);
        initToolbar();
        // init is posted so it runs after the first layout pass, when rendererPager.getWidth() and
        // getHeight() give real sizes for setAdapter.
        resourceGroupContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void initToolbar(){
        toolbar = findViewById(R.id.toolbar_sbook2_icon);
        View confirm = toolbar.findViewById(R.id.confirm);
        View actionPrev = toolbar.findViewById(R.id.actionPrev);
        actionPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeBackgroundActivity.this.onBackPressed();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeBackgroundActivity.this.confirm();
            }
        });
    }


    /**
     * Each failure (no editor, no current page, a current element that is not a page) shows a
     * toast and finishes before any controller is built. The order after that matters: pageAdapter
     * must exist before setOpacityUi reads its current index, and groupSelector must exist before
     * setOpacityUi calls setVisibilityOpacity.
     */
    private void init() {
        BookEditor mainBookControl = null;
        if (bookControl != null) {
            mainBookControl = bookControl.get();
        }

        if (mainBookControl == null) {
            Toast.makeText(this, "[오류] BookControl 객체가 존재하지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        PageModel currentPage = mainBookControl.getCurrentPage();
        // The copies are taken before the page checks, so pages is set even on the paths that
        // finish early.
        pages = mainBookControl.copyPages();

        if (currentPage == null) {
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Only elements whose isPage() is true can take a background here; anything else closes
        // the activity.
        if (!currentPage.isPage()) {
            Toast.makeText(this, "페이지만 변경할 수 있습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        pageAdapter = new PageEditorController(
                this, rendererPager, mainBookControl, prevButton, nextButton,
                frontPageLabel, totalPageLabel, learPageLabel, null, pages);

        int totalPage = mainBookControl.getPageCount();
        pageAdapter.setTotalPageLabel(totalPage);
        // Renders in IMAGE_SELECTOR work mode with a DOUBLE preview, sized to the pager measured
        // after layout.
        pageAdapter.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, rendererPager.getWidth(), rendererPager.getHeight());

        // indexAt returns -1 when the current page is not among the copies; the pager then stays
        // on its starting page.
        int currentPageIndex = pageAdapter.indexAt(currentPage);
        if (currentPageIndex > -1) {
            pageAdapter.movePage(currentPageIndex);
        }

        // A horizontal bar with max 100, matching the percentage that onTaskUpdate computes.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getResources().getString(R.string.sbook2_resourceload_progress_msg));
        downloadDialog.setCancelable(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(100);
        groupSelector = new BackgroundGroupSelector(this, this, mainBookControl);
        Resources res = getResources();
        // getDimension returns pixel floats, so the column width and spacing are already in pixels
        // for the selector.
        groupSelector.enableInfinityGridColumn(res.getDimension(R.dimen.sbook2_background_column_width), res.getDimension(R.dimen.sbook2_background_column_spacing));
        // Highlights the item whose resource name equals the current page's background file name.
        groupSelector.setSelectedItemResName(mainBookControl.getCurrentPage().getBackgroundFileName());

        // The opacity tab is always offered, so its controller is built in every edit mode.
        setOpacityUi();

        // This activity is the ResourceLoader.Listener, so the download reports back through
        // onTaskStart, onTaskUpdate and onTaskComplete below.
        mainBookControl.startResourceDownloadTask(ResourceLoader.Type.BACKGROUND, this);
        applyOrientationLayout();
    }

    public void cancel() {
        ChangeBackgroundActivity.this.finish();
    }

    /**
     * An index of -1 skips the item highlight but still runs updateOpacityUI. With
     * changeSelectItemIcon set, the item views are invalidated on a post to the pager, so they
     * redraw after the current frame.
     */
    public void updateCurrentSelectItemUI(int pageIndex, boolean changeSelectItemIcon) {

        if (groupSelector == null) return;
        PageModel currentPage = null;
        if (pageIndex > -1) {
            currentPage = pages.get(pageIndex);
        }

        if (currentPage != null) {
            groupSelector.setSelectedItemResName(currentPage.getBackgroundFileName());
            currentPage.getBackgroundColor();
            if (changeSelectItemIcon)
                rendererPager.post(new Runnable() {
                    @Override
                    public void run() {
                        groupSelector.invalidateItemView();
                    }
                });
        }
        updateOpacityUI();
    }

    @Override
    public void onTaskStart() {
        // The check keeps a repeated start callback from calling show() on an already visible
        // dialog.
        if (!downloadDialog.isShowing())
            downloadDialog.show();

    }

    @Override
    public void onTaskUpdate(int current, int totalCount) {
        if (downloadDialog != null) {
            // The counts become a rounded percentage; for example current 3 of totalCount 12 gives
            // 0.25 * 100 = 25.
            int progress = Math.round(((float) current / totalCount) * 100);
            downloadDialog.setProgress(progress);
        }
    }

    @Override
    public void onTaskUpdate(SkinItem skinItem) {
    }

    @Override
    public void onTaskComplete(ResourceLoader loader) {
        // After onDestroy, uninit has nulled both fields, so a download finishing late returns
        // here without touching views.
        if (downloadDialog == null || groupSelector == null)
            return;
        downloadDialog.dismiss();
        ArrayList<String> groupNames = loader.getGroupNames();
        if (groupNames != null) {
            // Each downloaded group with a non-null name gets a selector tab and its thumbnail;
            // groups are added before the two custom tabs.
            for (String groupName : groupNames) {
                if (groupName == null)
                    continue;
                groupSelector.addGroup(groupName, loader.getGroupThumbnail(groupName));
            }
        }
        // The opacity tab carries opacityView as its content. When it is clicked on a
        // color-background page, an alert is shown, but the group is still selected afterwards.
        groupSelector.addCustomGroup(STATIC_GROUPNAME[1], R.drawable.btn_opacity, opacityView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentPageIndex = pageAdapter.getCurrentPageIndex();
                if (currentPageIndex > -1) {
                    PageModel pageModel = pages.get(currentPageIndex);
                    if (pageModel.isColorBackground()) {
                        new AlertDialog.Builder(ChangeBackgroundActivity.this)
                                .setMessage("색상 배경인 경우 투명도를 지정할 수 없습니다.")
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                    groupSelector.selectGroup(STATIC_GROUPNAME[1]);
                }
            }
        });

        // The color tab has no content view; clicking it opens a picker preset to the current
        // page's color as a hex string.
        groupSelector.addCustomGroup(STATIC_GROUPNAME[0], R.drawable.btn_bgcolor, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(ChangeBackgroundActivity.this);

                int currentPageIndex = pageAdapter.getCurrentPageIndex();
                if (currentPageIndex > -1) {
                    PageModel pageModel = pages.get(currentPageIndex);
                    String pageColor = pageModel.getPageColorToHexString();
                    colorPickerDialog.setSelectColor(pageColor);
                    colorPickerDialog.setColorSelectListener(new ColorSelectListener() {
                        @Override
                        public void onSelectColor(int r, int g, int b) {
                            // The three channels are packed in r, g, b order for the int[]
                            // overload of changeBackgroundColor, and then group 0 is selected.
                            int[] rgb = new int[3];
                            rgb[0] = r;
                            rgb[1] = g;
                            rgb[2] = b;
                            changeBackgroundColor(rgb);
                            groupSelector.selectGroup(0);
                        }
                    });
                    colorPickerDialog.show();
                }
            }
        });

        groupSelector.selectGroup(0);
    }

    /**
     * Rebinds the opacity controller to the pager's current page and shows the opacity tab only
     * when the page does not have a color background.
     */
    public void updateOpacityUI() {

        int currentPageIndex = pageAdapter.getCurrentPageIndex();
        if (currentPageIndex < 0) return;

        PageModel pageModel = pages.get(currentPageIndex);
        if (pageModel == null) return;

        opacityController.init(pageModel);
        if (pageModel.isColorBackground()) {
            groupSelector.setVisibilityOpacity(View.GONE);
        } else {
            groupSelector.setVisibilityOpacity(View.VISIBLE);

        }
    }

    /**
     * A PageRefreshListener callback that re-syncs the selector highlight and the opacity state
     * with the pager's current page and forces the item icons to redraw.
     */
    @Override
    public void refreshUI() {
        if (pageAdapter != null) {
            updateCurrentSelectItemUI(pageAdapter.getCurrentPageIndex(), true);
        }
    }

    /**
     * ResourceContainer getter that gives the group selector the layout where it places the group
     * tabs.
     */
    @Override
    public LinearLayout getmResourceGroupContainer() {
        return resourceGroupContainer;
    }

    /**
     * ResourceContainer getter for the frame where the selector shows the items of the chosen
     * group.
     */
    @Override
    public FrameLayout getmResourceItemContainer() {
        return itemsContainer;
    }

    /**
     * The selector hands over a ResourceItem as a plain Object. The editor acts on its own current
     * page, so setCurrentPage must come before asyncChangeBackground; the result arrives through
     * taskListener.
     */
    @Override
    public void selectResource(Object object) {
        BookEditor bookControl = this.bookControl.get();

        if(bookControl == null)
            return;

        ResourceItem resourceItem = (ResourceItem)object;

        int currentPageIndex = pageAdapter.getCurrentPageIndex();

        if(currentPageIndex < 0)
            return;

        PageModel currentPage = pages.get(currentPageIndex);

        if(currentPage == null)
            return;

        bookControl.setCurrentPage(currentPage);
        bookControl.asyncChangeBackground(resourceItem, taskListener);
    }

    /**
     * Clears the background image and skin before setting the RGB color, then redraws the pager's
     * background color. The controller is re-initialised with the page, so it stays bound to that
     * page.
     */
    public void changeBackgroundColor(int[] customColor) {
        int currentPageIndex = pageAdapter.getCurrentPageIndex();

        if(currentPageIndex < 0)
            return;

        PageModel currentPage = pages.get(currentPageIndex);

        if(currentPage == null)
            return;

        BookEditor bookControl = this.bookControl.get();
        if(bookControl == null)
            return;

        bookControl.setCurrentPage(currentPage);
        bookControl.removeBackgroundImage();
        bookControl.removeBackgroundSkin();
        bookControl.changeBackgroundColor2(customColor);
        pageAdapter.refreshBackgroundColor();
        if(opacityController != null)
            opacityController.init(currentPage);
    }

    /**
     * Same steps as the RGB overload, but takes a single color value, hides the opacity tab and
     * resets the controller without a page.
     */
    public void changeBackgroundColor(int selectedColor){
        int currentPageIndex = pageAdapter.getCurrentPageIndex();

        if(currentPageIndex < 0)
            return;

        PageModel pageModel = pages.get(currentPageIndex);

        if(pageModel == null)
            return;

        BookEditor bookControl = this.bookControl.get();
        if(bookControl == null)
            return;

        bookControl.setCurrentPage(pageModel);
        bookControl.removeBackgroundImage();
        bookControl.removeBackgroundSkin();
        bookControl.changeBackgroundColor(selectedColor);
        pageAdapter.refreshBackgroundColor();
        if(groupSelector != null)
            groupSelector.setVisibilityOpacity(View.GONE);

        // 색상배경인 경우 투명도 적용이 되지 않음.
        if(opacityController != null)
            opacityController.init();
    }


    /**
     * uninit runs after super.onDestroy and nulls the fields that late callbacks check before
     * acting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    /**
     * Writes the edited copies back with changePages when the editor is still alive, then returns
     * RESULT_OK with SKIN_CHANGE set to true either way.
     */
    public void confirm() {
        if (pages != null) {
            BookEditor bookControl = null;
            if (this.bookControl != null)
                bookControl = this.bookControl.get();

            if (bookControl != null) {
                bookControl.changePages(pages);
            }
        }
        setResult(RESULT_OK, getIntent().putExtra("SKIN_CHANGE", true));
        finish();
    }

    /**
     * Back goes through cancel, which finishes without calling changePages or setting a result.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Once these fields are null, onTaskComplete and updateCurrentSelectItemUI return early.
     */
    public void uninit() {
        downloadDialog = null;
        resourceGroupContainer = null;
        groupSelector = null;
        itemsContainer = null;
        rendererContainer = null;
        opacityController = null;
    }

    /**
     * Binds a new OpacityController to the seek bar in opacityView for the current page; every
     * opacity change redraws the current renderer. If there is no current page it returns first
     * and opacityController stays null.
     */
    public void setOpacityUi() {
        int currentPageIndex = pageAdapter.getCurrentPageIndex();
        if (currentPageIndex < 0) {
            return;
        }

        PageModel pageModel = pages.get(currentPageIndex);
        if (pageModel == null)
            return;

        opacityController = new OpacityController(this, (SeekBar) opacityView.findViewById(R.id.opacitySeekbar), pageModel);

        opacityController.setOpacityChangeListener(new OpacityChangeListener() {
            @Override
            public void changedOpacity() {
                pageAdapter.invalidateCurrentRenderer(true);
            }
        });

        if (pageModel.isColorBackground()) {
            groupSelector.setVisibilityOpacity(View.GONE);
        } else {
            groupSelector.setVisibilityOpacity(View.VISIBLE);
        }

    }

    /**
     * Resets the controller with no page, and does nothing before setOpacityUi has built one.
     */
    public void initOpacity() {
        if (opacityController != null) {
            opacityController.init();
        }
    }

    /**
     * 화면 가로 세로 모드에 따른 하단 UI 영역 세팅
     */
    public void setBottomMenuSize(boolean isDisplayPort) {

        // The height is taken from the isPortrait field, while the parameter controls whether
        // thumbnails show; applyOrientationLayout passes the same value for both.
        int height = isPortrait ? getResources().getDimensionPixelSize(R.dimen.sbook2_background_activity_bottom_menu_portrait_height) : getResources().getDimensionPixelSize(R.dimen.sbook2_background_activity_bottom_menu_landscape_height);
        LinearLayout.LayoutParams bottomMenuParam = (LinearLayout.LayoutParams) resourceGroupParent.getLayoutParams();
        bottomMenuParam.height = height;
        if (groupSelector != null) {
            groupSelector.setShowThumbnailView(isDisplayPort);
        }

    }

    /**
     * Android calls this only for the configuration changes the activity handles itself; the sizes
     * for the new orientation are then applied again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    /**
     * Reads the current orientation and hides the status bar in landscape. It sets the renderer
     * height from the portrait or landscape dimension, then sizes the bottom menu to match.
     */
    private void applyOrientationLayout() {
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        int height;
        if(isPortrait) {
            height = getResources().getDimensionPixelSize(R.dimen.sbook2_background_activity_renderer_portrait_height);
        }
        else {
            height = getResources().getDimensionPixelSize(R.dimen.sbook2_background_activity_renderer_landscape_height);
        }


        DisplayUtils.hideStatusBar(!isPortrait, this);
        LinearLayout.LayoutParams rendererContainerParam = (LinearLayout.LayoutParams) rendererContainer.getLayoutParams();
        rendererContainerParam.height = height;
        setBottomMenuSize(isPortrait);
    }


}
