/*
 * Shows the book's theme list through a ThemeListController bound to the list view, and keeps the
 * current pageset ID, which getCurrentThemeId exposes. prevActivity returns a chosen page ID to
 * the caller with RESULT_OK, while the toolbar back button finishes with no result set. The status
 * bar is hidden in landscape and rechecked on each configuration change. Subclasses replace init
 * to set up their own toolbar behavior and list.
 */
package com.zentalin.ilark.sbook2.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.ThemeListController;
import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.book.core.util.DisplayUtils;

public class ThemeChangeActivity extends AppCompatActivity{
    protected ThemeListController themeAdapter;
    protected ListView themeListView;
    protected ImageButton backButton;
    /**
     * Stays empty when no book editor is available at init.
     */
    private String currentThemeId = "";
    private boolean portraitMode = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!BookEditor.Settings.screenOrientation){
            DisplayUtils.setScreenOrientation(this, false);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_change);
        // init runs after setContentView because it looks up the toolbar and list in that layout.
        init();
    }

    private void updateStatusBar(){

        portraitMode = DisplayUtils.isDisplayPortraitMode(this);

        DisplayUtils.hideStatusBar(!portraitMode, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateStatusBar();
    }

    public void init(){

        updateStatusBar();

        GlobalConfig config = (GlobalConfig)getApplicationContext();
        BookEditor bookControl = config.getBookControl();
        // A missing editor leaves the theme ID empty, but the list is still built.
        if(bookControl != null){
            currentThemeId = bookControl.getCurrentPagesetId();
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_sbook2_themechange);
        backButton =  (ImageButton) toolbar.findViewById(R.id.actionPrev);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        themeListView = (ListView) findViewById(R.id.themeListView);

        themeAdapter = new ThemeListController(this, themeListView);
    }

    /**
     * Puts pageId into the launching intent as PAGE_ID and returns it to the caller with
     * RESULT_OK.
     */
    public void prevActivity(String pageId) {
        Intent intent = getIntent();
        intent.putExtra("PAGE_ID", pageId);
        setResult(AppCompatActivity.RESULT_OK, intent);


        finish();
    }

    @Override
    protected void onDestroy() {

        unInit();

        super.onDestroy();
    }

    /**
     * Called from onDestroy to drop the list and controller references.
     */
    public void unInit(){
        themeListView = null;
        themeAdapter = null;
    }

    public String getCurrentThemeId() {
        return currentThemeId;
    }
}
