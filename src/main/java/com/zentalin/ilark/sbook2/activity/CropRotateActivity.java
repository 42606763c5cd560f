/*
 * Crops and rotates the image held by the editor's currently selected element. onCreate binds a
 * portrait and a landscape copy of each rotate and flip button, reads the group-edit extra, and
 * posts initToolbar and init to run after layout. init converts BookEditor.currentSelectElement
 * into an ImageFrameTag, closes if it has no image, puts an EditSurfaceView in the renderer
 * container, and wires both button sets. Rotation and crop-option calls go to that view, and
 * confirm saves through it before returning RESULT_OK.
 */
package com.zentalin.ilark.sbook2.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.RotateButtonListener;
import com.zentalin.ilark.sbook2.activity.editor.ToolbarUtils;
import com.zentalin.ilark.sbook2.view.EditSurfaceView;
import com.zentalin.stopbook.R;

import album.config.ImageFrameTag;
import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.module.core.ui.book.CropRotateRenderer;
import app.book.core.util.DisplayUtils;

/**
 * Describe: 이미지 크롭 및 로테이션 액티비티
 */
public class CropRotateActivity extends AppCompatActivity {
    /**
     * Boolean intent extra that becomes the crop view's group-edit flag; it is false when absent.
     */
    public static final String ENABLE_GROUP_EDIT = "enableGroupEdit";
    private BookEditor bookControl;
    private View rotateLeftButton;
    private View rotateRightButton;
    private View changeLeftRightButton;
    private View changeTopBottomButton;
    private EditSurfaceView cropView;
    private ImageFrameTag selectedElement;
    private LinearLayout rendererContainer;
    private ViewGroup rotateContainerPortrait;
    private ViewGroup rotateContainerLandscape;
    private View rotateLeftLandscapeButton;
    private View rotateRightLandscapeButton;
    private View changeLeftRightLandscapeButton;
    private View changeTopBottomLandscapeButton;
    /**
     * Set by applyOrientationLayout from the current display mode and used to choose which rotate
     * menu is visible.
     */
    private boolean isPortrait = true;
    private boolean groupEditEnabled = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is set only when BookEditor.Settings.screenOrientation is false, and
        // this happens before setContentView.
        if (!BookEditor.Settings.screenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        setContentView(R.layout.activity_crop_rotate);
        rotateContainerPortrait = (ViewGroup) findViewById(R.id.rotateContentContainer_portrait);
        rotateContainerLandscape = (ViewGroup) findViewById(R.id.rotateContentContainer_landscape);
        rendererContainer = (LinearLayout) findViewById(R.id.rendererContainer);
        rotateLeftButton = findViewById(R.id.btn_rotateLeft);
        rotateRightButton = findViewById(R.id.btn_rotateRight);
        changeLeftRightButton = findViewById(R.id.btn_changeLeftRight);
        changeTopBottomButton = findViewById(R.id.btn_changeTopBottom);

        rotateLeftLandscapeButton = findViewById(R.id.btn_rotateLeft_landscape);
        rotateRightLandscapeButton = findViewById(R.id.btn_rotateRight_landscape);
        changeLeftRightLandscapeButton = findViewById(R.id.btn_changeLeftRight_landscape);
        changeTopBottomLandscapeButton = findViewById(R.id.btn_changeTopBottom_landscape);
        // Read before the posted init runs, because init passes the flag to the crop view.
        readGroupEditExtra();
        rendererContainer.post(new Runnable() {
            @Override
            public void run() {
                // initToolbar must come first, because init ends in applyOrientationLayout, which
                // resizes the toolbar field.
                initToolbar();
                init();
            }
        });

    }


    /**
     * Closes the activity with a toast unless the selected element converts to an image frame
     * that holds a photo.
     */
    private void init() {
        // Requires the application object to be GlobalConfig; any other class throws
        // ClassCastException.
        GlobalConfig context = (GlobalConfig) getApplicationContext();
        bookControl = context.getBookControl();

        // check selected element
        selectedElement = BookEditController.bookRendererImpl2ImageFrameTagObj(BookEditor.currentSelectElement);

        if (selectedElement == null || selectedElement.getImage() == null) {
            Toast.makeText(this, "현재 선택된 객체가 이미지가 아님.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // create crop view
        cropView = new EditSurfaceView(this, bookControl, selectedElement);
        // Applies the flag read from ENABLE_GROUP_EDIT in readGroupEditExtra.
        cropView.setGroupEdit(groupEditEnabled);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cropView.setLayoutParams(params);

        // add crop view to container
        rendererContainer.addView(cropView);

        // init rotate buttons
        new RotateButtonListener(this,
                new View[] {rotateLeftButton, rotateLeftLandscapeButton},
                new View[] {rotateRightButton, rotateRightLandscapeButton},
                new View[] {changeLeftRightButton, changeLeftRightLandscapeButton},
                new View[] {changeTopBottomButton, changeTopBottomLandscapeButton});

        applyOrientationLayout();
    }

    private void initToolbar(){
        toolbar = findViewById(R.id.toolbar_sbook2_croprotate);
        View confirm = toolbar.findViewById(R.id.confirm);
        View actionPrev = toolbar.findViewById(R.id.actionPrev);
        actionPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropRotateActivity.this.onBackPressed();
            }
        });
        // The edit is saved before the result is set and the activity finishes; back skips
        // cropRotateSave entirely.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropRotateSave();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * In landscape it hides the status bar and resizes the toolbar for landscape, then shows the
     * matching rotate menu.
     */
    private void applyOrientationLayout() {
        isPortrait = DisplayUtils.isDisplayPortraitMode(this);
        boolean isLandscape = !isPortrait;
        DisplayUtils.hideStatusBar(isLandscape, this);
        ToolbarUtils.resizeToolbar(this, toolbar, isLandscape);
        setBottomMenuMode(isPortrait);
    }

    private void readGroupEditExtra() {
        Intent intent = getIntent();
        groupEditEnabled = intent.getBooleanExtra(ENABLE_GROUP_EDIT, false);
    }

    @Override
    protected void onDestroy() {
        // Frees the crop view's bitmap through unInit before the activity is torn down.
        unInit();
        super.onDestroy();
    }

    // Shows only the rotate menu matching the current orientation
    public void setBottomMenuMode(boolean isDisplayPort) {
        // Both menus are hidden first, so only the one matching isDisplayPort ends up visible.
        rotateContainerPortrait.setVisibility(View.GONE);
        rotateContainerLandscape.setVisibility(View.GONE);
        (isDisplayPort ? rotateContainerPortrait : rotateContainerLandscape).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    /**
     * Does nothing until init has created the crop view, or after unInit has cleared it.
     */
    public void imageRotate(CropRotateRenderer.Rotation direction){
        if(cropView == null)
            return;

        cropView.rotate(direction);
    }

    /**
     * save crop rotate
     */
    public void cropRotateSave() {

        if (cropView == null) {
            return;
        }

        // After the crop view saves, the shared selected element is re-initialised when it is
        // still set.
        cropView.save();
        if (BookEditor.currentSelectElement != null) {
            BookEditor.currentSelectElement.init();
        }
    }

    public void unInit() {
        if (cropView != null) {
            cropView.removeBitmap();
        }
        bookControl = null;
        rotateLeftButton = null;
        rotateRightButton = null;
        changeLeftRightButton = null;
        changeTopBottomButton = null;
        cropView = null;
        selectedElement = null;
        rendererContainer = null;
        cropView = null;
    }

    /**
     * Forwards the crop option to the crop view; this is a no-op before init or after unInit.
     */
    public void selectCropOption(CropRotateRenderer.CropOption cropOption) {
        if (cropView != null) {
            cropView.selectCropOption(cropOption);
        }
    }

}
