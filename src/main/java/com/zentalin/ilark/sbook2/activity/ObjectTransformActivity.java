/*
 * Hosts a full-size PageSurfaceView of the shared BookEditor's current page so the selected object
 * can be repositioned, and in combine edit mode moved to the front or rear of the stacking order.
 * Setup is split in two: onCreate reads the intent and builds the toolbar, and init runs after a
 * posted callback to build the renderer and start the page bitmap load. The loaded bitmap goes
 * into BitmapLoader slot 0 and then into the renderer. The confirm button writes the coordinates
 * back through save and returns RESULT_OK; back or cancel leaves without saving. startOption, read
 * once in onCreate, decides both which extra screen init opens and how onActivityResult refreshes
 * afterwards.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.calendar.BookEditor;
import app.lib.core.editor.calendar.bitmap.BitmapLoader;
import app.editor.page.model.PageModel;
import app.book.core.util.DisplayUtils;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.sbook2.view.PageSurfaceView;
import com.zentalin.stopbook.R;

public class ObjectTransformActivity extends AppCompatActivity implements TextEditNavigator {
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private PageSurfaceView renderView;
    private BitmapLoader bitmapLoader;
    private BookEditor bookControl;
    private PageModel currentPage;
    /**
     * Read from the intent; only SINGLE causes pageDirection to be read as well.
     */
    private Sbook2EditActivity.PreviewMode previewMode;
    private LinearLayout rendererContainer;

    private boolean portraitMode = true;

    /**
     * 0 (also the value when the extra is absent) opens nothing extra, 1 takes the text-edit path,
     * 2 opens image selection; onActivityResult branches on the same value.
     */
    private int startOption;
    /**
     * Stays null unless previewMode is SINGLE, and is passed to the renderer either way.
     */
    private BookEditor.Side pageDirection;
    private Button frontPortraitButton;
    private Button rearPortraitButton;
    private View frontLandscapeButton;
    private View rearLandscapeButton;
    private ViewGroup bottomMenuPortrait;
    private ViewGroup bottomMenuLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the orientation setting is off, DisplayUtils sets the orientation before the layout
        // is inflated.
        if (!BookEditor.Settings.screenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        setContentView(R.layout.activity_object_transform);
        rendererContainer = (LinearLayout) findViewById(R.id.rendererContainer);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_msg));
        progressDialog.setCancelable(false);

        initToolbar();

        Intent intent = getIntent();
        previewMode = (Sbook2EditActivity.PreviewMode)intent.getSerializableExtra("previewMode");
        if(previewMode == Sbook2EditActivity.PreviewMode.SINGLE)
            pageDirection = (BookEditor.Side)intent.getSerializableExtra("pageDirection");

        // The key must match the sender's spelling exactly, otherwise the default 0 is used.
        startOption =  intent.getIntExtra("ActivityStratOption", 0);

        // Queues init on the UI thread instead of calling it inside onCreate, so the container is
        // attached when the renderer is added to it.
        rendererContainer.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the editor, page and view references and frees bitmap slot 0.
        uninit();
    }

    private void init() {

        // The editor is shared through the application object, which must be a GlobalConfig.
        bookControl = ((GlobalConfig) getApplicationContext()).getBookControl();
        currentPage = bookControl.getCurrentPage();
        // Without a current page there is nothing to render, so a toast is shown and the activity
        // finishes; the return keeps the rest of init from running.
        if(currentPage == null){
            Toast.makeText(this, "페이지가 선택되지 않음", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        renderView = new PageSurfaceView(this, bookControl, currentPage, null);
        renderView.setPageDirection(pageDirection);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        renderView.setLayoutParams(layoutParams);
        rendererContainer.addView(renderView);

        bottomMenuPortrait = (ViewGroup) findViewById(R.id.bottomMenuContainer_portrait);
        bottomMenuLandscape = (ViewGroup) findViewById(R.id.BottomMenuContainer_landscape);
        frontPortraitButton = (Button) findViewById(R.id.btnFront_portrait);
        rearPortraitButton = (Button) findViewById(R.id.btnRear_portrait);
        frontLandscapeButton = findViewById(R.id.btnFront_landscape);
        rearLandscapeButton = findViewById(R.id.btnRear_landscpae);

        // Only in combine edit mode are the front and rear buttons wired, all four to the one
        // listener; updateLayout below then sets the two menus' visibility by orientation.
        if(BookEditor.Settings.combineEditMode){
            ///컴바인 편집일때 앞뒤 이동버튼가시화
            bottomMenuPortrait.setVisibility(View.VISIBLE);
            frontPortraitButton.setOnClickListener(layerClickListener);
            rearPortraitButton.setOnClickListener(layerClickListener);
            frontLandscapeButton.setOnClickListener(layerClickListener);
            rearLandscapeButton.setOnClickListener(layerClickListener);

        }

        // This must come after the menu containers are looked up, because setBottomMenuMode
        // dereferences both of them.
        updateLayout();

        if(startOption == 1){
            goTextEditInputActivity();
        }else if(startOption == 2){
            bookControl.goSimpleImageSelectActivity(this);
        }


        // The page bitmap goes into slot 0; on completion it is handed to the renderer. The null
        // check covers a load that finishes after uninit has cleared renderView.
        bitmapLoader = new BitmapLoader(this);
        bitmapLoader.add(0,currentPage);
        bitmapLoader.asyncLoadBitmap(0, new BitmapLoader.BitmapLoadListener() {
            @Override
            public void doInBackground() {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onColmplete(boolean success) {
                if(renderView != null) {
                    renderView.setImgBuffer(bitmapLoader.get(0));
                    renderView.refresh();
                }
            }
        });
    }

    private void initToolbar() {
        // Cancel goes through onBackPressed so that cancel runs before finishing; confirm saves
        // first and then returns the launching intent with RESULT_OK.
        toolbar = (Toolbar) findViewById(R.id.toolbar_sbook2_objecttransform);
        View okButton = toolbar.findViewById(R.id.confirm);
        View cancelButton = toolbar.findViewById(R.id.actionCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save();
                Intent intent = getIntent();
                // The result carries a boolean extra whose key is the string "true".
                intent.putExtra("true", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Only RESULT_OK is handled and requestCode is ignored. startOption 1 reloads the text
     * attributes; any other value refreshes the renderer, with the flag true only for image
     * selection (option 2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if(startOption == 1)
                reloadText();
            else
                refreshRenderer(startOption == 2);
        }
    }
    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Landscape resizes the toolbar, hides the status bar and shows the landscape bottom menu;
     * portrait does the opposite. It runs on first layout and on every configuration change.
     */
    private void updateLayout() {

        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        ToolbarUtils.resizeToolbar(this, toolbar, !portraitMode);

        DisplayUtils.hideStatusBar(!portraitMode, this);

        setBottomMenuMode(portraitMode);
    }

    /**
     * Either orientation's front button maps to FRONT and either rear button to REAR; any other
     * view returns early. After the editor reorders, loadDrawElement reloads the elements so the
     * new order is drawn.
     */
    View.OnClickListener layerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            BookEditor.ZOrder direction = null;
            if(view == frontPortraitButton || view == frontLandscapeButton){
                direction = BookEditor.ZOrder.FRONT;
            }else if (view == rearPortraitButton || view == rearLandscapeButton){
                direction = BookEditor.ZOrder.REAR;
            }else {
                return;
            }
            bookControl.moveObject(direction);
            renderView.loadDrawElement();
        }

    };

    @Override
    public void goTextEditInputActivity() {

    }

    /**
     * Sizes the renderer to the container's measured size, so it is only meaningful after a
     * measure pass and while renderView is set.
     */
    public void fitRendererSize(){
        int width = rendererContainer.getMeasuredWidth();
        int height = rendererContainer.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        renderView.setLayoutParams(layoutParams);
    }

    public void reloadText(){
        if(renderView != null)
            renderView.loadTextAttribute();
    }

    /**
     * The canvas thread is stopped before the elements are reloaded and restarted afterwards, so
     * drawing does not run during the reload.
     */
    public void refreshRenderer() {
        if(renderView!=null) {
            renderView.stopCanvasThread();
            renderView.loadDrawElement();
            renderView.runCanvanThread();
        }
    }

    /**
     * Stops drawing, reloads bitmap slot 0, and on completion reloads the elements and children,
     * centres the frame, records child coordinates and restarts the canvas thread. It relies on
     * init having created bitmapLoader.
     */
    public void refreshRenderer(boolean reBitmapLoad) {


        if(renderView != null) {
            renderView.stopCanvasThread();
        }

        bitmapLoader.asyncLoadBitmap(0, new BitmapLoader.BitmapLoadListener() {
            @Override
            public void doInBackground() {

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onColmplete(boolean success) {
                if(renderView != null) {

                    renderView.loadDrawElement();
                    renderView.loadChildElement();
                    renderView.centerFitFrame();
                    renderView.saveCoordinateChild();
                    renderView.runCanvanThread();
                }
            }
        });
    }

    /**
     * Fields are nulled so late callbacks see null renderView; slot 0 is removed before the loader
     * reference is dropped.
     */
    public void uninit(){
        bookControl = null;
        currentPage = null;
        rendererContainer = null;
        renderView = null;
        if (bitmapLoader != null) {
            bitmapLoader.removeItem(0);
        }
        bitmapLoader = null;
    }

    /**
     * Both menus are hidden first, so exactly one ends up visible: the portrait menu when portrait
     * is true, otherwise the landscape one.
     */
    public void setBottomMenuMode(boolean portrait){

        bottomMenuLandscape.setVisibility(View.GONE);
        bottomMenuPortrait.setVisibility(View.GONE);
        ViewGroup visibleContainer = portrait ? bottomMenuPortrait : bottomMenuLandscape;
        visibleContainer.setVisibility(View.VISIBLE);
    }

    public void cancel(){

    }

    /**
     * Writes the renderer's coordinates back; it needs init to have created renderView.
     */
    public void save(){

        renderView.saveCoord();
    }
}
