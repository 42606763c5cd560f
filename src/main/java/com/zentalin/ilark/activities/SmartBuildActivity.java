/*
 * Progress screen shown after images are picked. It loads the selected images, shows them as a
 * slideshow, optionally runs the BookEditor's smart layout step, then runs face detection, and
 * finally opens Sbook2EditActivity. onCreate turns on face detection in GlobalConfig and then
 * loads the images with one of two callbacks, chosen by the smart-photobook flag. The smart
 * callback runs smartProcess before the shared tail, and the normal callback goes straight to it.
 * That tail either runs detectFaces, which ends in an error or completion dialog, or skips to the
 * edit screen when the static skip flag is set.
 */
package com.zentalin.ilark.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;
import com.zentalin.stopbook.R;

import java.util.ArrayList;

public class SmartBuildActivity extends AppCompatActivity {
    public static final int SMART_BUILD_ACTIVITY_RESULT_CODE = 999;
    private ImageView slideImageView;
    private View cancelButton;
    private TextView descText;
    private TextView progressText;
    private SelectedImagesLoader imageSelector;

    private void initView() {
        slideImageView = findViewById(R.id.slideImageView);
        cancelButton = findViewById(R.id.btn_cancel);
        descText = findViewById(R.id.desc);
        progressText = findViewById(R.id.progress);

        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void nextActivity() {
        Intent intent = new Intent(SmartBuildActivity.this, Sbook2EditActivity.class);
        // The album selector is closed through its static helper before the edit screen starts, so
        // the selector and this screen are both gone once the edit screen opens.
        Sbook2AlbumSelectorActivity.finishImageSelectActivity();
        startActivity(intent);
    }

    private void detectFaces() {
        setDescription("사진을 분석하고 위치를 조정합니다.");

        // Both GlobalConfig casts here require the application object to be a GlobalConfig.
        // Otherwise a ClassCastException is thrown.
        GlobalConfig config = (GlobalConfig) getApplicationContext();
        BookEditor controller = config.getBookControl();
        controller.faceDetectorProcess(this, new TaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onProgressUpdate(int progress, int max, Object data) {
                Log.d("ai", "progress : " + progress + " / max : " + max);
                // The TextView update is sent to the UI thread, so the listener can report
                // progress from any thread.
                SmartBuildActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SmartBuildActivity.this.progress(progress, max);
                    }

                });
            }

            @Override
            public void onTaskComplete(Object result) {
                TaskResult r = (TaskResult) result;
                // For face detection, any nonzero code is an error. smartProcess below treats only
                // -1 as an error.
                if (r.getResultCode() != 0) {
                    showErrorDialog(r.getMsg());
                    return;
                }
                showCompleteDialog();
            }
        });
    }

    private void onCancelClicked(View view) {
        // Cancelling is best effort: any failure is swallowed, and the screen stays open.
        try {
            GlobalConfig config = (GlobalConfig) getApplication();
            BookEditor controller = config.getBookControl();
            controller.cancelFaceDetector();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_build);
        GlobalConfig globalConfig = (GlobalConfig) getApplication();
        // Set before loadSelectedImages so that the BookEditor's later steps see face detection
        // enabled.
        globalConfig.setEnableFaceDetector(true);

        initView();
        loadSelectedImages();
    }

    TaskListener normalSelectCallback = new TaskListener() {
        @Override
        public void onTaskStart() {
        }

        @Override
        public void onProgressUpdate(int progress, int max, Object data) {

        }

        @Override
        public void onTaskComplete(Object result) {
            // The slideshow starts only if the result is an ArrayList. Processing continues even
            // when it is not.
            if (result instanceof ArrayList) {
                ArrayList bitmapList = (ArrayList) result;
                ImageSlideshow slideshow = new ImageSlideshow(bitmapList);
                slideshow.startAnimation(SmartBuildActivity.this, slideImageView);
            }

            // When the static skip flag is set, face detection and the completion dialog are
            // skipped, and the edit screen opens at once.
            if (!BookEditor.skipFaceDetectorForSmartBuilderActivity) {
                detectFaces();
            } else {
                nextActivity();
                finish();
            }
        }
    };

    TaskListener smartSelectCallback = new TaskListener() {
        @Override
        public void onTaskStart() {
            showBuildProgress();
        }

        @Override
        public void onProgressUpdate(int progress, int max, Object data) {
        }

        @Override
        public void onTaskComplete(Object result) {
            if (result instanceof ArrayList) {
                ArrayList bitmapList = (ArrayList) result;
                ImageSlideshow slideshow = new ImageSlideshow(bitmapList);
                slideshow.startAnimation(SmartBuildActivity.this, slideImageView);
            }

            GlobalConfig globalConfig = (GlobalConfig) getApplicationContext();
            BookEditor controller = globalConfig.getBookControl();
            controller.smartProcess(SmartBuildActivity.this, new TaskListener() {
                @Override
                public void onTaskStart() {
                    showBuildProgress();
                }

                @Override
                public void onProgressUpdate(int progress, int max, Object data) {

                }

                @Override
                public void onTaskComplete(Object result) {
                    dismissBuildProgress();
                    TaskResult r = (TaskResult) result;
                    // Only -1 counts as failure here. Any other code continues to face detection
                    // or the edit screen.
                    if (r.getResultCode() != -1) {
                        if (!BookEditor.skipFaceDetectorForSmartBuilderActivity) {
                            detectFaces();
                        } else {
                            nextActivity();
                            finish();
                        }
                    } else {
                        showErrorDialog(r.getMsg());
                    }
                }
            });
        }
    };

    private void loadSelectedImages() {
        // The loader is created lazily and kept, so later calls reuse the same instance.
        if (imageSelector == null) {
            imageSelector = new SelectedImagesLoader();
        }
        GlobalConfig globalConfig = (GlobalConfig) getApplication();
        // The smart-photobook flag chooses the whole processing path: smartProcess followed by
        // detection, or detection alone.
        TaskListener callback = (globalConfig.isSmartPhotobookEditor()) ? smartSelectCallback : normalSelectCallback;
        imageSelector.getSelectedImages(this, callback);
    }

    public void progress(int progress, int total) {
        int percent = 0;
        if (total > 0) {
            // Example: progress 3 and total 4 give 3 / 4 * 100 = 75, shown as "75%". When total is
            // 0 or less, the raw progress value is shown as the percent.
            percent = (int) Math.abs(((float) progress) / (float) total * 100);
        } else {
            percent = progress;
        }
        progressText.setText(percent + "%");
    }

    public void showBuildProgress() {
    }

    public void dismissBuildProgress() {
    }

    public void showErrorDialog(String msg) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // This dialog cannot be cancelled, and its only button finishes the activity. A null
        // message is shown as empty text.
        b.setTitle("오류")
                .setCancelable(false)
                .setMessage(msg == null ? "" : msg)
                .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        b.create().show();
    }

    public void showCancelDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("알림");
        b.setMessage("취소 하시겠습니까?");
        b.setCancelable(false);
        b.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        b.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.create().show();
    }

    public void showCompleteDialog() {
        GlobalConfig config = (GlobalConfig) getApplicationContext();
        boolean isSmartEditor = config.isSmartPhotobookEditor();
        // The first sentence depends on the mode, and the same check reminder is always appended
        // to it.
        String warningMessage = (isSmartEditor) ? "포토북이 완성되었습니다. \n" : "편집 화면으로 이동합니다. \n";
        warningMessage += "주문 하시기 전 상품에 이상이 없는지 편집 상태를 확인해 주세요.";

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("알림");
        b.setMessage(warningMessage);
        b.setCancelable(false);
        b.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming is the only way out of the normal success path: it opens the edit
                // screen and closes this one.
                nextActivity();
                finish();
            }
        });
        b.create().show();
    }

    private void setDescription(String desc) {
        // Looks up the view again if initView has not assigned it yet, so the text is never set on
        // a null field.
        if (descText == null) {
            descText = findViewById(R.id.desc);
        }
        descText.setText(desc);
    }

    /**
     * Not calling super means Back does nothing here, so the screen can only be left through its
     * dialogs or the skip path.
     */
    @Override
    public void onBackPressed() {

    }
}
