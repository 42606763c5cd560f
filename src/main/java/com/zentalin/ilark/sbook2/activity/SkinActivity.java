/*
 * Lets the user pick a skin for the book's current page: a pager shows page previews while a group
 * selector lists skin samples that the book editor builds asynchronously. onCreate binds views and
 * defers init until the layout has been posted. init takes the edit data, builds the pager and
 * selector and starts the sample list, whose progress and result come back through the
 * SkinDownloader listener methods. Picking a sample applies its skin to the pager's current page
 * through the editor. confirm writes the edit list back and returns RESULT_OK with SKIN_CHANGE,
 * while back or cancel finishes without writing.
 */
package com.zentalin.ilark.sbook2.activity;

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

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.activity.editor.ResourceContainer;
import com.zentalin.ilark.sbook2.activity.editor.SkinGroupSelector;
import com.zentalin.ilark.sbook2.activity.editor.PageRefreshListener;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.ilark.views.res.SkinResData;
import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.calendar.CalendarBook;
import app.calendar.TaskListener;
import app.editor.page.model.PageModel;
import app.image.util.SkinDownloader;
import app.frame.FrameKind;
import app.download.SkinItem;
import app.dialog.DialogHelper;
import app.book.core.util.DisplayUtils;
import app.util.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SkinActivity extends AppCompatActivity
        implements SkinDownloader.SkinDownloadListener, ResourceContainer, PageRefreshListener {
    /**
     * Intent extra for an optional toolbar title; loadIntent keeps the layout's title when it is
     * missing or empty.
     */
    public static final String INTENT_OPT_ACTIVITY_TITLE_TEXT = "activityTitleText";

    private TextView toolbarTitle;

    private LinearLayout resourceGroupContainer;
    private FrameLayout resourceItemContainer;
    private ViewGroup resourceGroupParent;
    private ViewPager bookRendererPager;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView frontPageLabel;
    private TextView totalPageLabel;
    private TextView lastPageLabel;
    private ViewGroup rendererContainer;

    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    /**
     * Held weakly, so init, confirm and selectResource each re-read it and stop or skip when the
     * editor is gone.
     */
    private WeakReference<BookEditor> bookControlRef;
    private PageModel currentPage;

    /**
     * editDataList is what confirm hands back to the editor. pagerDataList is what the pager shows
     * and what updateCurrentSelectItemUI indexes; it is the same list except for calendar books.
     */
    private ArrayList<PageModel> editDataList;
    private ArrayList<PageModel> pagerDataList;

    /**
     * Replaced in init by the current page's skin type; confirm passes it to changeEditData.
     */
    private FrameKind skinType = FrameKind.PAGE;
    /**
     * Written by updateRendererHeight and read by setBottomMenuSize for the menu height.
     */
    private boolean portraitMode = true;

    private SkinGroupSelector groupAdapter;
    private PageEditorController pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!BookEditor.Settings.screenOrientation){
            DisplayUtils.setScreenOrientation(this, false);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_msg));
        loadingDialog.setCancelable(false);

        GlobalConfig config = (GlobalConfig)getApplicationContext();

        bookControlRef = new WeakReference<BookEditor>(config.getBookControl());

        resourceGroupContainer = (LinearLayout)findViewById(R.id.resourceGroup);
        resourceItemContainer = (FrameLayout)findViewById(R.id.itemsContainer);
        resourceGroupParent = (ViewGroup)findViewById(R.id.resourceGropParent);
        bookRendererPager = (ViewPager)findViewById(R.id.bookRendererPager);
        prevButton = (ImageButton)findViewById(R.id.prevBtn);
        nextButton = (ImageButton)findViewById(R.id.nextBtn);
        frontPageLabel = (TextView)findViewById(R.id.frontPageLabel);
        totalPageLabel = (TextView)findViewById(R.id.totalPageLabel);
        lastPageLabel = (TextView)findViewById(R.id.learPageLabel);
        rendererContainer = (ViewGroup)findViewById(R.id.rendererContainer);

        // initToolbar must run before loadIntent, which writes into the title view that
        // initToolbar looks up.
        initToolbar();
        loadIntent();

        // Posted to the view's queue so init runs after onCreate returns, once layout can have
        // measured the pager; setAdapter reads the pager's width and height.
        resourceGroupContainer.post(new Runnable() {
            @Override
            public void run() {
                SkinActivity.this.init();
            }
        });
    }

    public void loadIntent(){
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_OPT_ACTIVITY_TITLE_TEXT);

        if((title != null) && (title.length() > 0)){
            toolbarTitle.setText(title);
        }
    }

    public void uninit(){

        progressDialog = null;

        resourceGroupContainer = null;
        groupAdapter = null;
        resourceItemContainer = null;
        currentPage = null;
    }


    private void init(){

        BookEditor bookControl = bookControlRef.get();

        // Without a live editor there is nothing to edit, so the activity shows a toast and
        // closes.
        if(bookControl == null){
            Toast.makeText(this, "BookControl 객체가 존재하지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        currentPage = bookControl.getCurrentPage();
        bookControl.getCurrentPageSkinsetId();

        if(currentPage == null){
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // For an object that is not a page, a true result from designChangePageOnly makes the
        // activity refuse and close.
        if (!currentPage.isPage() ) {
            boolean isMPOD = bookControl.designChangePageOnly();
            if (isMPOD) {
                Toast.makeText(this, getString(R.string.dontSkinChange), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

        }


        // The edit list for the current page's skin type; confirm later returns this same list
        // through changeEditData.
        editDataList = bookControl.copyEditData(currentPage.getSkinType());
        pagerDataList = editDataList;

        // Calendar books edit only the current page. With 12 models and the current page fifth,
        // pagerDataList holds just that one model at index 0, while editDataList keeps all 12.
        if(bookControl instanceof CalendarBook) {
            // only the current page is edited for calendar books
            ArrayList<PageModel> calendarEditDataList = new ArrayList<>();
            pagerDataList = calendarEditDataList;
            // Stops at the first model whose object ID matches the current page, ignoring case, so
            // at most one model is kept; a model whose comparison throws is passed over.
            for (PageModel modelData : editDataList) {
                try {
                    if (!modelData.getObjectID().equalsIgnoreCase(currentPage.getObjectID())) {
                        continue;
                    }
                    else{
                        calendarEditDataList.add(modelData);
                        break;
                    }
                }
                catch (Exception e){

                }

            }

            pageAdapter = new PageEditorController(this, bookRendererPager,
                    bookControl, prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, null,calendarEditDataList);
        }
        else {
            pageAdapter = new PageEditorController(this, bookRendererPager,
                    bookControl, prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, null,editDataList);
        }
        // The total label shows the book's page count, not the size of the pager list, so for a
        // calendar book the two differ.
        int pageCount = bookControl.getPageCount();
        pageAdapter.setTotalPageLabel(pageCount);
        pageAdapter.setAdapter(BookEditorRenderView.WorkMode.IMAGE_SELECTOR, Sbook2EditActivity.PreviewMode.DOUBLE, bookRendererPager.getWidth(), bookRendererPager.getHeight());

        // A result of -1 means the page isn't in the pager list; the pager then stays where
        // setAdapter left it, and nothing is highlighted below.
        int pagePos = pageAdapter.indexAt(currentPage);
        if (pagePos > -1) {
            pageAdapter.movePage(pagePos);
        }

        // Created before startMakeSkinSampleList, because onTaskStart and onTaskComplete show and
        // dismiss this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("불러오는 중..");
        progressDialog.setCancelable(false);

        skinType = bookControl.getCurrentPage().getSkinType();

        // NOTE 그룹 어답터 설정하기.
        groupAdapter = new SkinGroupSelector(this, this, bookControl);
        groupAdapter.enableInfinityGridColumn(getResources().getDimension(R.dimen.sbook2_skin_column_width),
                getResources().getDimension(R.dimen.sbook2_skin_column_spacing));
        groupAdapter.setItemColumsResId(R.layout.skin_column);

        // Highlights the current page's skin right away, without the delayed redraw.
        updateCurrentSelectItemUI(pagePos, false);
        String pageString = null;
        // The calendar date from the page's skin tag. If there is no tag, the value stays null and
        // the sample list is started without a date.
        try {
             pageString = currentPage.getSkinTagObj().getCalDate();
        }
        catch (NullPointerException e){

        }

        // Progress and the finished list arrive through this activity's onTaskStart and
        // onTaskComplete.
        bookControl.startMakeSkinSampleList(skinType, pageString, this);

        // Sizes the renderer and the bottom menu for the current orientation;
        // onConfigurationChanged repeats this.
        updateRendererHeight();
    }

    private void initToolbar(){
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_sbook2_skin);

        View confrimBtn = toolBar.findViewById(R.id.confirm);
        View cancelBtn = toolBar.findViewById(R.id.actionPrev);
        toolbarTitle = (TextView)toolBar.findViewById(R.id.toolbar_title);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinActivity.this.onBackPressed();
            }
        });

        confrimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinActivity.this.confirm();
            }
        });
    }

    /**
     * Finishes without setResult, so the caller sees RESULT_CANCELED and the edit list is never
     * handed back.
     */
    public void cancel() {

        finish();
    }

    /**
     * Writes the edit list back only while the editor is alive. With no editor, the activity still
     * finishes, but without a result.
     */
    public void confirm() {
        BookEditor bookControl = bookControlRef.get();
        if(bookControl != null){

            if(editDataList != null){
                bookControl.changeEditData(skinType, editDataList);
            }


            Intent intent = getIntent();
            intent.putExtra("SKIN_CHANGE", true);

            setResult(AppCompatActivity.RESULT_OK, intent);
        }

        finish();
    }


    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateRendererHeight();
    }

    /**
     * The assignment inside the condition stores the orientation in portraitMode before
     * setBottomMenuSize reads it. Landscape hides the status bar, and the height is written into
     * the container's existing layout params.
     */
    private void updateRendererHeight(){

        int height;

        if(portraitMode = DisplayUtils.isDisplayPortraitMode(this)){
            height = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_renderer_portrait_height);
        }
        else{
            height = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_renderer_landscape_height);
        }

        DisplayUtils.hideStatusBar(!portraitMode, this);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rendererContainer.getLayoutParams();
        params.height = height;
        setBottomMenuSize(portraitMode);
    }

    @Override
    public LinearLayout getmResourceGroupContainer() {

        return resourceGroupContainer;
    }

    @Override
    public FrameLayout getmResourceItemContainer() {
        return resourceItemContainer;
    }

    @Override
    public void onTaskStart() {

        // Guarded so that repeated start callbacks don't show the dialog twice.
        if(!progressDialog.isShowing())
            progressDialog.show();

    }

    @Override
    public void onTaskUpdate(SkinItem progress) {
    }

    /**
     * Builds the group order from either every name the selector already holds, or only its first
     * name when the downloader has no frame count list. The keys of the downloader's group item
     * map follow. For example, names A and B plus keys X and Y give A, B, X, Y. Null entries are
     * skipped when adding, and the first group is selected whenever the list isn't empty.
     */
    @Override
    public void onTaskComplete(final SkinDownloader downloader) {

        progressDialog.dismiss();

        ArrayList sortedList = new ArrayList<Object>();

        if (downloader.isExistFrameCountList()) {
            for (String string : groupAdapter.getGroupNames()) {
                sortedList.add(string);
            }
        }
        else {
            ArrayList<String> groupNames = groupAdapter.getGroupNames();
            sortedList.add(groupNames.get(0));
        }

        if (downloader.getGroupItemList() != null) {
            for (Object key : downloader.getGroupItemList().keySet()) {
                sortedList.add(key);
            }
        }

        for(String theme : (ArrayList<String>)sortedList) {
            if(theme != null) {
                groupAdapter.addGroup(theme);
            }
        }


        if(sortedList.size() > 0)
            groupAdapter.selectGroup(0);
    }

    /**
     * Applies the chosen sample to the page the pager shows. It returns early when there is no
     * current index, no current item or no editor. The editor's current page is pointed at that
     * model before changeSkin is called.
     */
    @Override
    public void selectResource(Object userItem) {

        SkinResData skinItem = (SkinResData)userItem;

        int index = pageAdapter.getCurrentPageIndex();

        if(index < 0)
            return;

        PageModel pageModel = pageAdapter.getCurrentItem();

        if(pageModel == null)
            return;

        BookEditor bookControl =bookControlRef.get();
        if(bookControl == null)
            return;

        bookControl.setCurrentPage(pageModel);

        bookControl.changeSkin(skinItem.getSkinTagObj(), new TaskListener() {
            @Override
            public void onTaskStart() {

                if(progressDialog.isShowing() == false)
                    progressDialog.show();
            }

            @Override
            public void onProgressUpdate(int currentValue, int max, Object msg) {

            }

            @Override
            public void onTaskComplete(Object data) {
                // A code of 0 refreshes the pager and the highlight. A negative code shows an
                // error dialog with the code, plus a text for the one code the switch lists.
                // Positive codes do nothing.
                Integer retCode = (Integer)data;
                progressDialog.dismiss();

                if(retCode == 0){
                    pageAdapter.notifyDataSetChanged();
                    refreshUI();
                }
                else if(retCode < 0){
                    String name = "";

                    switch(retCode){
                        case -246:
                            name = "그룹 아이디가 지정되지 않은 사진틀이 있는 템플릿은 사용할 수 없습니다.";
                            break;
                    }


                    String msg = "[오류]" + retCode + " " + name;
                    DialogHelper.resultDialog(SkinActivity.this, msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void refreshUI(){
        // Does nothing until init has built the pager controller; otherwise it re-highlights for
        // the pager's current page with the delayed redraw.
        if(pageAdapter == null)
            return;

        updateCurrentSelectItemUI(pageAdapter.getCurrentPageIndex(), true);
    }

    /**
     * The index points into the pager's list, and -1 selects nothing. The highlighted item is matched
     * by the file name of the page's XML. With anim, the item views are redrawn after the pending
     * frame.
     */
    public void updateCurrentSelectItemUI(int currentPageIndex, boolean anim){


        if(groupAdapter == null)
            return;


        PageModel currentPageModel = null;
        if (currentPageIndex > -1) {
            // The index must fall within pagerDataList; for a calendar book only 0 does.
            currentPageModel = pagerDataList.get(currentPageIndex);
        }
        if(currentPageModel != null) {
            String xml = currentPageModel.getXML();
            String name = FileUtils.getFileName(xml);
            groupAdapter.setSelectedItemResName(name);

            if (anim) {
                bookRendererPager.post(new Runnable() {
                    @Override
                    public void run() {
                        groupAdapter.invalidateItemView();
                    }
                });
            }
        }
    }

    /**
     * The height follows the portraitMode field, while the thumbnail switch follows the argument.
     * updateRendererHeight passes that same field, so there the two agree.
     */
    public void setBottomMenuSize(boolean portrateMode){

        int height;

        if(this.portraitMode){
            height = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_bottom_menu_portrait_height);
        }
        else{
            height = getResources().getDimensionPixelSize(R.dimen.sbook2_skin_activity_bottom_menu_landscape_height);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resourceGroupParent.getLayoutParams();
        params.height = height;

        if(groupAdapter != null){
            groupAdapter.setShowThumbnailView(portrateMode);
        }
    }
}
