/*
 * Shows a read-only, full-screen, landscape preview of the current book in a ViewPager. onCreate
 * locks the orientation, binds the views and posts init, which reads the starting page from the
 * currentPage extra and sizes the pager to the first page's proportions. init then builds
 * PageEditorController in RENDER_ONLY and double mode, giving it the navigation buttons and page
 * labels. onDestroy calls unInit to release the controller's bitmaps and drop references.
 */
package com.zentalin.ilark.sbook2.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.calendar.BookEditor;
import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.PageEditorController;
import com.zentalin.ilark.sbook2.view.BookEditorRenderView;
import com.zentalin.stopbook.R;

public class PreviewActivity extends AppCompatActivity implements PageLoadProgressView {

    private ViewPager pager;
    private TextView frontPageLabel;
    private TextView totalPageLabel;
    private TextView lastPageLabel;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private BookEditor bookControl;
    private PageEditorController pagerAdapter;
    private Toolbar toolbar;
    private GlobalConfig globalConfig;
    private int initialPage = 0;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SENSOR_LANDSCAPE allows either landscape direction but never portrait, which suits the
        // double-page preview.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.activity_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//status bar 제거

        pager = (ViewPager) findViewById(R.id.bookRendererPager);
        prevButton = (ImageButton) findViewById(R.id.prevBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);
        frontPageLabel = (TextView) findViewById(R.id.frontPageLabel);
        totalPageLabel = (TextView) findViewById(R.id.totalPageLabel);
        lastPageLabel = (TextView) findViewById(R.id.learPageLabel);
        progressBar = findViewById(R.id.pageLoadProgress);
        initToolbar();
        // Posted so init runs after onCreate returns and the pager is queued for layout, because
        // init reads the pager's width and height.
        pager.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_sbook2_preview);
        View actionPrev = toolbar.findViewById(R.id.actionPrev);
        actionPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        initialPage = intent.getIntExtra("currentPage", 0);
        globalConfig = (GlobalConfig) getApplicationContext();
        bookControl = globalConfig.getBookControl();
        fitPreviewContainer(pager,Sbook2EditActivity.PreviewMode.DOUBLE);

        pagerAdapter = new PageEditorController(this, pager, bookControl, prevButton, nextButton, frontPageLabel, totalPageLabel, lastPageLabel, null);
        pagerAdapter.setPageMargin(30);
        pagerAdapter.setPageSelect(false);
        int pageCount = bookControl.getPageCount();
        pagerAdapter.setTotalPageLabel(pageCount);
        pagerAdapter.setAdapter(BookEditorRenderView.WorkMode.RENDER_ONLY, Sbook2EditActivity.PreviewMode.DOUBLE, pager.getWidth(), pager.getHeight());
        // The extra defaults to 0, and 0 leaves the controller on its first page.
        if(initialPage != 0){
            pagerAdapter.movePage(initialPage);
        }
    }

    /**
     * Fits the first page's rectangle inside the pager's current bounds with RectUtils.innerFit
     * and gives the pager that size. In SINGLE mode the horizontal edges are halved first, so a
     * rectangle from 0 to 2000 becomes 0 to 1000 before fitting.
     */
    public void fitPreviewContainer(ViewPager pager, Sbook2EditActivity.PreviewMode previewMode) {
        Rect pagerRect = new Rect(0, 0, pager.getWidth(), pager.getHeight());
        RectF pageSize = bookControl.getFirstPageSize();
        if (previewMode == Sbook2EditActivity.PreviewMode.SINGLE) {
            pageSize.left  = pageSize.left / 2;
            pageSize.right = pageSize.right / 2;
        }
        if (pageSize != null) {
            Rect inner = RectUtils.innerFit(pagerRect, RectUtils.rectF2Rect(pageSize));
            // New LinearLayout parameters replace the pager's existing ones, so any margins or
            // weight set in the layout file are not kept.
            pager.setLayoutParams(new LinearLayout.LayoutParams(inner.width(), inner.height()));
        }
    }

    @Override
    protected void onDestroy() {
        unInit();
        super.onDestroy();
    }


    @Override
    public void showPageLoadProgress(boolean visiblie) {
        if(progressBar != null)
            progressBar.setVisibility(visiblie ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Bitmaps are released through the controller before it is dropped. The null check covers a
     * destroy that happens before the posted init has created the controller.
     */
    public void unInit() {
        if (pagerAdapter != null)
            pagerAdapter.removeAllBitmap();
        frontPageLabel = null;
        lastPageLabel = null;
        totalPageLabel = null;
        bookControl = null;
        pagerAdapter = null;
        prevButton = null;
        nextButton = null;
        toolbar = null;
    }
}
