/*
 * Lets the user set the opacity of the selected image with a 0–100 seek bar while a touch-disabled
 * RestrictedRenderView previews the page. The target is the selected ImageTag2 itself, or the
 * image inside a selected ImageFrameTag. Its opacity is backed up when init runs. Back or the
 * previous button restores the backup; confirm keeps the values already written and returns
 * RESULT_OK. As in the other editors, init is posted to run after onCreate and loads the page
 * bitmap into BitmapLoader slot 0.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.calendar.BookEditor;
import app.lib.core.editor.calendar.bitmap.BitmapLoader;
import app.editor.page.model.PageModel;
import app.book.core.util.DisplayUtils;
import album.config.ImageFrameTag;
import album.config.ImageTag2;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.sbook2.view.RestrictedRenderView;
import com.zentalin.stopbook.R;

public class OpacityActivity extends AppCompatActivity{

    /**
     * One seek bar step equals 0.01 opacity, so 100 means opacity 1.0.
     */
    public static final int OPACITY_SEEKBAR_MAX = 100;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private RestrictedRenderView renderView;
    private SeekBar opacitySeekBar;
    private BitmapLoader bitmapLoader;
    private BookEditor bookControl;
    private GlobalConfig globalConfig;
    private PageModel currentPage;
    private ViewGroup rendererContainer;
    private Sbook2EditActivity.PreviewMode previewMode;

    /**
     * The image whose opacity is edited; it stays null when the selection is neither image type,
     * and init then exits.
     */
    private ImageTag2 opacityItem;
    private boolean portraitMode = true;
    private BookEditor.Side pageDirection;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opacity);
        // When the orientation setting is off, DisplayUtils fixes the orientation.
        if (!BookEditor.Settings.screenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_msg));
        progressDialog.setCancelable(false);
        // The application object must be a GlobalConfig; the editor is fetched here and again in
        // init.
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();

        rendererContainer = (ViewGroup) findViewById(R.id.rendererContainer);
        opacitySeekBar = (SeekBar)findViewById(R.id.opacitySeekbar);
        Intent intent = getIntent();
        previewMode = (Sbook2EditActivity.PreviewMode)intent.getSerializableExtra("previewMode");
        if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE)
            pageDirection = (BookEditor.Side)intent.getSerializableExtra("pageDirection");

        initToolbar();


        // Queues init on the UI thread so it runs after onCreate, once the container is attached.
        rendererContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });


    }

    /**
     * Shows the message and finishes; callers return right after, because finish does not stop the
     * current method.
     */
    public void errorExit(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    private void init(){

        bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        currentPage = bookControl.getCurrentPage();
        if(currentPage == null){

            errorExit("페이지가 선택되지 않음");
            return;
        }

        // ImageFrameTag is checked first and its inner image is used; a null or other selection
        // leaves opacityItem null.
        if(BookEditor.currentSelectDrawTag instanceof ImageFrameTag)
            opacityItem = ((ImageFrameTag)BookEditor.currentSelectDrawTag).getImage();
        else if(BookEditor.currentSelectDrawTag instanceof ImageTag2)
            opacityItem = (ImageTag2)BookEditor.currentSelectDrawTag;

        if(opacityItem == null){
            errorExit("선택한 객체를 찾을 수 없음.");
            return;
        }

        // The backup must be taken before the seek bar can change anything, so that cancel can
        // restore it.
        opacityItem.backupOpacity();

        // Crop points and add UI are hidden and touch is disabled, so the view only previews the
        // page.
        renderView = new RestrictedRenderView(this, bookControl, currentPage, opacityItem, null);
        renderView.setPageDirection(pageDirection);
        renderView.setShowCropPointArea(false);
        renderView.setTouchDisable(true);
        renderView.setShowAddUi(false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        renderView.setLayoutParams(layoutParams);
        rendererContainer.addView(renderView);
        applyLayout();


        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("불러오는 중..");
        loadingDialog.setCancelable(false);

        opacitySeekBar.setMax(OPACITY_SEEKBAR_MAX);
        float curOpacity = opacityItem.getOpacity();
        // Opacity to progress, e.g. 0.75 / 0.01 = 75. The int cast truncates toward zero, so a
        // quotient just below a whole number lands one step lower.
        int opacityProg = (int) (curOpacity/0.01f);

        // The initial progress is set before the listener is attached, so it does not call
        // selectOpacity.
        opacitySeekBar.setProgress(opacityProg);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every progress change, whether from the user or from code, is written straight
                // to the item.
                selectOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The page bitmap goes into slot 0; progressDialog is shown when loading starts and
        // dismissed on completion, after which the renderer gets the buffer if it still exists.
        bitmapLoader = new BitmapLoader(this);
        bitmapLoader.add(0,currentPage);
        bitmapLoader.asyncLoadBitmap(0, new BitmapLoader.BitmapLoadListener() {
            @Override
            public void doInBackground() {

            }

            @Override
            public void onStart() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onColmplete(boolean success) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(renderView != null) {
                    renderView.setImgBuffer(bitmapLoader.get(0));
                    renderView.refresh();
                }
            }
        });
    }

    private void initToolbar(){
        // The previous button goes through onBackPressed, so the backup is restored; the confirm
        // button keeps the current value.
        toolbar = (Toolbar)findViewById(R.id.toolbar_sbook2_opacity);
        View okButton = toolbar.findViewById(R.id.confirm);
        View cancelButton = toolbar.findViewById(R.id.actionPrev);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirm();
            }
        });

    }

    /**
     * The opacity is already set on the item, so confirming only reports success through the
     * OPACITY_CHANGE extra and finishes.
     */
    public void confirm(){

        Intent intent = getIntent();
        intent.putExtra("OPACITY_CHANGE", true);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Puts back the value saved by backupOpacity in init.
     */
    public void cancel(){
        opacityItem.restoreOpacity();
    }


    /**
     * In landscape the toolbar is resized and the status bar hidden; in portrait the reverse.
     */
    private void applyLayout() {

        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        ToolbarUtils.resizeToolbar(this, toolbar, !portraitMode);

        DisplayUtils.hideStatusBar(!portraitMode, this);


    }

    /**
     * Progress to opacity, e.g. 40 × 0.01 = 0.4. It is computed in double and cast to float, and
     * skipped once uninit has cleared the item.
     */
    public void selectOpacity(int progress){
        float selectOp = (float) (progress*0.01);

        if(opacityItem != null){
            opacityItem.setOpacity(selectOp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        applyLayout();
    }

    /**
     * Sizes the renderer to the container's measured size, which is only valid after a measure
     * pass.
     */
    public void fitRendererSize(){
        int width = rendererContainer.getMeasuredWidth();
        int height = rendererContainer.getMeasuredHeight();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        renderView.setLayoutParams(layoutParams);
    }

    /**
     * cancel runs before super, so the opacity is restored before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninit();
    }

    /**
     * Clears references so late callbacks find null fields, and frees bitmap slot 0 before
     * dropping the loader.
     */
    public void uninit(){

        bookControl = null;
        globalConfig = null;
        loadingDialog = null;
        renderView = null;
        opacitySeekBar = null;
        currentPage = null;
        rendererContainer = null;
        opacityItem = null;
        if (bitmapLoader != null) {
            bitmapLoader.removeItem(0);
        }
        bitmapLoader = null;
    }
}
