/*
 * Shows a read-only double-page preview of the whole book in a ViewPager whose size is fitted to
 * the first page's proportions. The upload button opens a confirmation dialog. Accepting it first
 * removes blank user image frames, redrawing the preview if any were removed, then saves the book
 * asynchronously. On completion a second dialog offers either the cart web page, which also resets
 * the global config, or continued editing. init is posted so the pager has its laid-out size
 * before it is measured.
 */
package com.zentalin.ilark.sbook2.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.calendar.BookEditor;
import app.book.core.editor.dialog.ConfirmDialog;
import app.book.core.util.DisplayUtils;
import app.webbridge.CompletionCallback;

import com.zentalin.ilark.activities.WebBrowserActivity;
import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.stopbook.R;

public class OrderConfirmActivity extends AppCompatActivity {

    private ViewPager bookPager;
    private View startUploadButton;
    private GlobalConfig globalConfig;
    private BookEditor bookControl;
    private TextView currentPageLabel;
    private TextView maxPageLabel;
    private PageEditorController previewAdapter;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog saveCompleteDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        // The orientation is always set here; there is no settings check as in the other editors.
        DisplayUtils.setScreenOrientation(this, false);

        currentPageLabel = (TextView)findViewById(R.id.tv_current_page);
        maxPageLabel = (TextView)findViewById(R.id.tv_max_page);

        bookPager = (ViewPager)findViewById(R.id.bookRendererPager);
        startUploadButton = findViewById(R.id.btn_startUpload);

        initToolbar();

        // Posting makes init run after layout, so the pager's getWidth and getHeight are no longer
        // zero when fitPreviewContainer reads them.
        bookPager.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });

    }

    private void init(){
        globalConfig = (GlobalConfig)getApplicationContext();
        bookControl = globalConfig.getBookControl();

        // The pager is fitted for DOUBLE mode, the same mode passed to setAdapter below.
        fitPreviewContainer(bookPager, Sbook2EditActivity.PreviewMode.DOUBLE);

        // The adapter updates the current and maximum page labels; page selection is turned off
        // and RENDER_ONLY is used because this screen only previews.
        previewAdapter = new PageEditorController(this, bookPager, bookControl, null, null, currentPageLabel, maxPageLabel, null, null);
        previewAdapter.setPageMargin(30);
        previewAdapter.setPageSelect(false);
        int totalPage = bookControl.getPageCount();
        previewAdapter.setTotalPageLabel(totalPage);
        previewAdapter.setAdapter(BookEditorRenderView.WorkMode.RENDER_ONLY, Sbook2EditActivity.PreviewMode.DOUBLE, bookPager.getWidth(), bookPager.getHeight());


        // "No" only dismisses. "Yes" dismisses, removes blank user image frames and saves; the
        // bookControl null check skips both if it is missing.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(getString(R.string.savequestionCart));
        confirmDialog.setContent(getString(R.string.networkcost_alert));
        confirmDialog.setLeftButtonClickListener(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setRightButtonClickListener(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (bookControl != null) {

                    // The preview is redrawn only when this call returns true.
                    if(bookControl.removeBlankUserImageFrame()){
                        refreshRenderer();
                    }
                    // Saving is asynchronous; the completion callback opens the save-complete
                    // dialog.
                    bookControl.save(OrderConfirmActivity.this, new CompletionCallback() {
                        @Override
                        public void complete(Object responseObj) {

                            showSaveCompleteDialog();
                        }
                    });
                }
            }
        });


        // The left button opens the cart web page and then dismisses; the right button only
        // dismisses, leaving the user on this screen.
        saveCompleteDialog = new ConfirmDialog(this);
        saveCompleteDialog.setTitle(getString(R.string.sbook2_saveCompleteMassage));
        saveCompleteDialog.setLeftButtonClickListener(getString(R.string.sbook2_go_cart_msg), new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                goWebView();

                if (saveCompleteDialog != null)
                    saveCompleteDialog.dismiss();
            }
        });
        saveCompleteDialog.setRightButtonClickListener(getString(R.string.sbook2_edit_continue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveCompleteDialog != null)
                    saveCompleteDialog.dismiss();

            }
        });

        startUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The isShowing check keeps repeated taps from showing the dialog again.
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    confirmDialog.show();
                }
            }
        });

    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar_confirmorder);
        ImageButton prevButton = (ImageButton)toolbar.findViewById(R.id.actionPrev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * 뷰페이저 크기를 책의 비율에 맞게
     * 설정한다.
     */
    public void fitPreviewContainer(ViewPager viewPager, Sbook2EditActivity.PreviewMode previewMode){

        // The container is the pager's current size and the book rect is the first page's size. In
        // SINGLE mode the left and right edges are halved, e.g. 0–800 becomes 0–400. The fitted
        // rect's width and height become the pager's layout params.
        Rect containerRect = new Rect(0, 0, viewPager.getWidth(), viewPager.getHeight());

        RectF bookRect = bookControl.getFirstPageSize();
        if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
            bookRect.left = bookRect.left / 2.0f;
            bookRect.right = bookRect.right / 2.0f;
        }
        if (bookRect != null) {

            Rect newRect = RectUtils.innerFit(containerRect, RectUtils.rectF2Rect(bookRect));

            viewPager.setLayoutParams(new LinearLayout.LayoutParams(newRect.width(), newRect.height()));
        }
    }

    /**
     * The flag makes the adapter rebuild its bitmaps when notifyDataSetChanged redraws the pages.
     */
    public void refreshRenderer() {
        previewAdapter.setRefreshBitmapData(true);
        previewAdapter.notifyDataSetChanged();
    }

    public void showSaveCompleteDialog() {
        if (saveCompleteDialog != null && !saveCompleteDialog.isShowing()) {
            saveCompleteDialog.show();
        }
    }

    /**
     * CLEAR_TOP is added and the cart value passed as the extra; globalConfig.init() runs after
     * the web activity has been started.
     */
    public void goWebView() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(WebBrowserActivity.INTENT_KEY, WebBrowserActivity.INTENT_VALUE_CART);
        startActivity(intent);
        globalConfig.init();

    }
}
