/*
 * Shows a grid of candidate images for the picture frame that the book editor has selected, filled
 * either from a local album or from an SNS source chosen by the integer "location" extra. onCreate
 * builds the views and toolbar, and onResume queues prepareContent on the grid. On the first pass,
 * prepareContent runs init to read the shared GlobalConfig and BookEditor state and build the
 * ImageSelector adapter; then loadImagesForLocation starts the matching loader, whose callbacks
 * hand the list to the adapter. The face-detector question is shown only while a GlobalConfig flag
 * allows it, and the answer is stored back there. onDestroy nulls the shared references, so every
 * async callback checks isDestroyed before touching them.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.editor.ImageSelector;
import com.zentalin.ilark.sbook2.activity.editor.LoadProgressCallback;
import com.zentalin.stopbook.R;

import app.base.core.type.SnsType;
import app.dialog.DialogHelper;
import app.book.core.editor.dialog.ConfirmDialog;
import app.book.core.util.DisplayUtils;
import app.common.core.util.ProgressDialogUtils;
import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.social.facebook.FacebookManager;
import app.sns.loader.SnsImageLoader;
import album.config.ImageFrameTag;
import album.config.ImageTag2;

import java.util.ArrayList;

import org.json.JSONObject;

public class Sbook2SubImageSelector2 extends AppCompatActivity implements LoadProgressCallback {
    /**
     * Extra set to true on the result intent when the user cancels, so the caller can tell a full
     * exit apart from a plain back.
     */
    public static String INTENT_KEY_IMAGE_SELECT_EXIT = "imageselectExit";
    /**
     * Set after the first prepareContent that gets past init, so init runs once while loading can
     * run again on later resumes.
     */
    boolean initialized = false;
    private GridView gridView;
    private GlobalConfig globalConfig;
    private AlbumInfo selectedAlbum;
    private ImageSelector imageAdapter;
    private Toolbar toolbar;
    private BookEditor bookControl;
    private ImageFrameTag selectImageFrame;
    private ProgressDialog progressDialog;
    /**
     * Frame size comes from the IMG_FRAME_W and IMG_FRAME_H extras, defaults to 0 when absent, and
     * is handed to ImageSelector.
     */
    private float imageFrameWidth;
    private float imageFrameHeight;
    private SnsType snsType = SnsType.NONE;
    private boolean portraitMode = true;
    private ConfirmDialog faceDetectorDialog = null;
    /**
     * Last source code loaded; loadImagesForLocation compares against it to skip reloading the
     * same SNS source on resume. It starts at 0, which matches none of the handled codes.
     */
    int location;

    /**
     * Adds work only when the adapter knows the path: a null path or a position of -1 does
     * nothing.
     */
    private void addImage(String imgPath) {
        if (imgPath != null) {
            int position = imageAdapter.getItemPosition(imgPath);
            if (position > -1) {
                imageAdapter.runImagAddWork(position);
            }
        }
    }

    /**
     * GlobalConfig is the Application object itself. If no frame is selected, the activity
     * finishes and imageAdapter stays null, which prepareContent treats as the signal to stop.
     */
    private void init() {
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();
        selectImageFrame = bookControl.getmSelectImageFrame();

        if (selectImageFrame == null) {
            Toast.makeText(this, "사용자가 선택한 사진틀 정보가 존재하지 않음 ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        imageFrameWidth = intent.getFloatExtra("IMG_FRAME_W", 0);
        imageFrameHeight = intent.getFloatExtra("IMG_FRAME_H", 0);

        // The activity is passed as the LoadProgressCallback, so the adapter drives
        // showLoadProgress and dismissLoadProgress. gridView must already be set by onCreate.
        imageAdapter = new ImageSelector(this, gridView, bookControl.getImgAddRemoveControl(), imageFrameWidth, imageFrameHeight, this);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_sbook2_imageselector);
        View actionPrev = toolbar.findViewById(R.id.actionPrev);
        View actionCancel = toolbar.findViewById(R.id.actionCancel);
        actionPrev.setOnClickListener(view -> onPrevClicked(view));
        actionCancel.setOnClickListener(view -> onCancelClicked(view));
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Goes through normal back handling, without the exit flag that cancel adds.
     */
    private void onPrevClicked(View v) {
        onBackPressed();
    }

    private void onCancelClicked(View v) {
        // The launching intent is reused as result data, so the caller gets its own extras back
        // plus the exit flag.
        Intent intent = getIntent();
        intent.putExtra(INTENT_KEY_IMAGE_SELECT_EXIT, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void prepareContent() {
        if (!initialized) {
            init();
            // A null adapter here means init has already called finish, so no loading or dialog
            // follows.
            if (imageAdapter == null) {
                return;
            }
        }
        loadImagesForLocation();
        showFaceDetectorDialog();
        if (!initialized) {
            initialized = true;
        }
    }

    private void disableFaceDetector(View v) {
        if (faceDetectorDialog != null)
            faceDetectorDialog.dismiss();

        globalConfig.setEnableFaceDetector(false);
    }

    private void enableFaceDetector(View v) {
        if (faceDetectorDialog != null)
            faceDetectorDialog.dismiss();

        globalConfig.setEnableFaceDetector(true);
    }


    /**
     * The "location" extra must be present as an Integer, because the cast unboxes it.
     */
    private void loadImagesForLocation() {
        Intent intent = getIntent();
        BookEditor.ImageSource imgSource = BookEditor.ImageSource.INTERNAL_STORAGE;

        int location = (Integer) intent.getSerializableExtra("location");
        // Code 100 (local album) reloads on every resume, while other codes load only when they
        // differ from the last one. For example, resuming with 102 after 102 does nothing, but 100
        // after 100 reloads.
        if (this.location != location || location == 100) {
            this.location = location;
            if (location == 100) {
                selectedAlbum = (AlbumInfo) intent.getSerializableExtra("selectedAlbum");
                selectedAlbum.getSeachParam();
                // The dialog is not cancelable; it is shown on task start, given max and progress
                // on each update, and dismissed on completion.
                final ProgressDialog loadDialog = ProgressDialogUtils.buildProgressHorizontalDialog(this, null, "사진을 불러 오는 중..");
                loadDialog.setCancelable(false);

                globalConfig.getCrImgLoader().loadImageList(getApplicationContext(), selectedAlbum, new TaskListener() {
                    @Override
                    public void onTaskStart() {
                        loadDialog.show();
                    }

                    @Override
                    public void onProgressUpdate(int progress, int max, Object data) {
                        loadDialog.setMax(max);
                        loadDialog.setProgress(progress);
                    }

                    @Override
                    public void onTaskComplete(Object data) {
                        // The load can finish after onDestroy has run unInit and nulled
                        // imageAdapter, so it returns before using it.
                        if (Sbook2SubImageSelector2.this.isDestroyed()) {
                            return;
                        }
                        loadDialog.dismiss();
                        imageAdapter.setAdapter((ArrayList) data);
                    }
                });

                // Type NONE makes both SNS loading paths below skip, leaving only the album loader
                // running.
                snsType = SnsType.NONE;

            } else if (location == 101) {
                imgSource = BookEditor.ImageSource.KAKAOSTORY;
                snsType = SnsType.KAKAOSTORY;
            } else if (location == 102) {
                imgSource = BookEditor.ImageSource.FACEBOOK;
                snsType = SnsType.FACEBOOK;

            } else if (location == 103) {
                imgSource = BookEditor.ImageSource.INSTARGRAM;
                snsType = SnsType.INSTARGRAM;
            } else if (location == 200) {
                imgSource = BookEditor.ImageSource.WEBALBUM;
                snsType = SnsType.WEB_ALBUM;
            }

            // The SNS loader is shared through bookControl. It is initialized with the current
            // type even for album loads and stored back below.
            SnsImageLoader snsImageLoader = bookControl.getSnsImageManager();
            snsImageLoader.init(this, snsType);
            snsImageLoader.setSnsType(snsType);
            snsImageLoader.setFacebookLoginResultCallback(new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {

                }
            });
            // The type is captured when the request is made, so the Graph callback loads images
            // only if Facebook was selected at that moment.
            final SnsType snsTypeCopy = this.snsType;
            // For Facebook, image loading waits until the user-info request has completed.
            FacebookManager.getUserInfo(new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (snsTypeCopy == SnsType.FACEBOOK) {

                        snsImageLoader.startImageLoad(new TaskListener() {
                            @Override
                            public void onTaskStart() {

                            }

                            @Override
                            public void onProgressUpdate(int progress, int max, Object data) {

                            }

                            @Override
                            public void onTaskComplete(Object data) {
                                if (Sbook2SubImageSelector2.this.isDestroyed()) {
                                    return;
                                }
                                TaskResult taskResult = (TaskResult) data;
                                viewImageList(taskResult.getData());
                                // A negative result code marks an error: whatever list came back
                                // is still shown, then a dialog gives the message.
                                if (taskResult.getResultCode() < 0) {
                                    DialogHelper.resultDialog(Sbook2SubImageSelector2.this, taskResult.getMsg(), null).show();
                                }
                            }
                        });
                    }
                }
            });


            // SNS sources other than Facebook start loading at once; Facebook waits for the
            // callback above, and NONE uses the album loader.
            if (this.snsType != SnsType.FACEBOOK && this.snsType != SnsType.NONE) {
                snsImageLoader.startImageLoad(new TaskListener() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onProgressUpdate(int progress, int max, Object data) {

                    }

                    @Override
                    public void onTaskComplete(Object data) {
                        if (Sbook2SubImageSelector2.this.isDestroyed()) {
                            return;
                        }
                        TaskResult taskResult = (TaskResult) data;
                        viewImageList(taskResult.getData());
                        if (taskResult.getResultCode() < 0) {
                            DialogHelper.resultDialog(Sbook2SubImageSelector2.this, taskResult.getMsg(), null).show();
                        }
                    }
                });
            }


            // Publishes the loader, source and last SNS type for other editor code to read.
            bookControl.setSnsImageManager(snsImageLoader);
            bookControl.setImageSelectorSrcLocation(imgSource);
            globalConfig.setLastSelectSnsType(snsType);
        }
    }

    // 얼굴 감지기 사용여부를 결정하기 위해서 보여주는 다이얼로그
    private void showFaceDetectorDialog() {
        // The flag is cleared before showing, so the question appears at most once until something
        // sets the flag again. The dialog object is built once and reused.
        if (globalConfig.isEnableShowFaceDetectorDialog()) {
            globalConfig.setEnableShowFaceDetectorDialog(false);
            if (faceDetectorDialog == null) {
                faceDetectorDialog = new ConfirmDialog(this);
                faceDetectorDialog.setTitle("사진 자동 조정 기능을 사용하겠습니까?");
                faceDetectorDialog.setContent("이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
                faceDetectorDialog.setLeftButtonClickListener("아니오", view -> disableFaceDetector(view));
                faceDetectorDialog.setRightButtonClickListener("예", view -> enableFaceDetector(view));
            }

            faceDetectorDialog.show();
        }
    }

    /**
     * Created on first use and reused, so repeated calls show the same dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("잠시만 기다려 주세요.");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
        }
        progressDialog.show();
    }

    @Override
    public void dismissLoadProgress() {
        hideProgressDialog();
    }

    /**
     * An overload taking a String, not Object.equals. It compares case-insensitively with the file
     * name of the frame's current image and returns false if the name, frame or image is null.
     */
    public boolean equals(String lastFileName) {
        if (lastFileName != null) {
            if (selectImageFrame != null) {
                ImageTag2 imageTag = selectImageFrame.getImage();
                if (imageTag != null) {
                    return lastFileName.equalsIgnoreCase(imageTag.getFileName());
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the Facebook login flow sees results for every request code.
        FacebookManager.onActivityResult(requestCode, resultCode, data);
        // Request 5000 with RESULT_OK carries the picked path in "selectImgPath"; any other result
        // is ignored here.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            String imgPath = data.getStringExtra("selectImgPath");
            addImage(imgPath);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed on rotation: the status bar is hidden in landscape and shown in portrait.
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        DisplayUtils.hideStatusBar(!portraitMode, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        setContentView(R.layout.activity_sbook2__grid_image_selector);
        gridView = (GridView) findViewById(R.id.gridview);
        DisplayUtils.hideStatusBar(!portraitMode, this);
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        unInit();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Queued on the main thread to run after onResume returns, so loading starts once the grid
        // is in place.
        gridView.post(() -> prepareContent());
        super.onResume();
    }

    @Override
    public void showLoadProgress() {
        showProgressDialog();
    }

    // 소멸자
    public void unInit() {
        // Drops references to shared state and views; async callbacks rely on isDestroyed, not on
        // these nulls.
        gridView = null;
        globalConfig = null;
        selectedAlbum = null;
        imageAdapter = null;
        toolbar = null;
        bookControl = null;
    }

    /// 불러온 이미지 리스트를 어탭터에 설정
    public void viewImageList(Object data) {
        // Loaders must deliver an ArrayList here, or the cast throws.
        ArrayList imageList = (ArrayList) data;
        imageAdapter.setAdapter(imageList);
    }
}
