/*
 * Shows the current book's pages as a thumbnail list and hands the chosen page back to the
 * activity that started it. onCreate binds the views and posts init, which takes the shared
 * BookEditor from the application context, shows the page count and hands the RecyclerView to
 * PageListController in double preview mode. finishActivity returns the selected index and a
 * direction flag as RESULT_OK. onDestroy calls uninit to free the controller's buffered images and
 * drop view references. The status bar is hidden in landscape and shown in portrait, both at start
 * and after each rotation.
 */
package com.zentalin.ilark.sbook2.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.BookEditor;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.PageListController;
import com.zentalin.stopbook.R;
import app.book.core.util.DisplayUtils;

//페이지 썸네일 목록을 보여주는 Activity
public class PageListActivity extends AppCompatActivity implements PageLoadProgressView {

    private TextView pageCountLabel;
    private PageListController adapter;
    private GlobalConfig globalConfig;
    private BookEditor bookControl;
    private Toolbar toolbar;
    private int pageCount;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private boolean portraitMode = true;

    public static String INTENTKEY_PAGE_DIRECTION = "direction";
    public static String INTENTKEY_SELECT_POSITION = "selectPosition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the shared screenOrientation setting is off, the orientation is set through
        // DisplayUtils before the layout is inflated; otherwise it is left alone.
        if (!BookEditor.Settings.screenOrientation) {
            DisplayUtils.setScreenOrientation(this, false);
        }
        setContentView(R.layout.activity_page_list);
        progressBar = findViewById(R.id.pageLoadProgress);
        toolbar = findViewById(R.id.toolbar_sbook2_pagelist);
        pageCountLabel = toolbar.findViewById(R.id.pageCount);
        recyclerView = findViewById(R.id.list);

        //이전으로 버튼 처리 - 이전페이지로 돌아간다.
        ImageButton actionPrev = toolbar.findViewById(R.id.actionPrev);
        actionPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Posting runs init on the main thread after onCreate returns, so the controller is built
        // once the views are attached and queued for layout rather than during creation.
        pageCountLabel.post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    //버퍼 이미지 해제 및 참조 정리
    private void uninit() {
        // The adapter is still null if the activity is destroyed before the posted init has run,
        // so the buffer release is skipped then.
        if (adapter != null)
            adapter.removeAllBufferImage();
        toolbar = null;
        globalConfig = null;
        bookControl = null;
        recyclerView = null;
        pageCountLabel = null;
        adapter = null;
    }

    //선택한 페이지 위치와 방향을 결과로 돌려주고 종료
    public void finishActivity(final int pageIndex, final boolean goPreview) {
        // The starting intent is reused, so the caller receives its own extras back together with
        // the selected position and the direction flag.
        final Intent intent = getIntent();
        intent.putExtra(INTENTKEY_SELECT_POSITION, pageIndex);
        intent.putExtra(INTENTKEY_PAGE_DIRECTION, goPreview);
        setResult(RESULT_OK, intent);
        finish();
    }

    //초기화작업 실행. pagecount 세팅, adapter 세팅, 상태표시줄 갱신
    public void init() {
        // The application object must be GlobalConfig; the same instance supplies the BookEditor
        // whose page count and pages the list shows.
        bookControl = (globalConfig = (GlobalConfig) getApplicationContext()).getBookControl();
        pageCount = bookControl.getPageCount();
        pageCountLabel.setText(String.valueOf(pageCount));
        adapter = new PageListController(this, recyclerView);
        adapter.setAdapter(Sbook2EditActivity.PreviewMode.DOUBLE);
        updateStatusBar();
    }

    //상태표시줄 표시 여부 -> 세로 모드에서만 상태표시줄 보이게 함.
    private void updateStatusBar() {
        portraitMode = DisplayUtils.isDisplayPortraitMode(this);
        // Passing the negated portrait flag hides the status bar only in landscape.
        DisplayUtils.hideStatusBar(!portraitMode, this);
    }

    //화면 전환(세로<->가로) 으로 인해 설정이 달라진 경우 호출되는 메서드
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatusBar();
    }

    @Override
    protected void onDestroy() {
        uninit();
        super.onDestroy();
    }

    @Override
    public void showPageLoadProgress(boolean visiblie) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the list does not
        // shift when loading starts or stops.
        if(progressBar != null)
            progressBar.setVisibility(visiblie ? View.VISIBLE : View.INVISIBLE);
    }
}
