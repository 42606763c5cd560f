/*
 * Theme list variant that asks before leaving. It replaces the parent's init to give the list
 * controller a selection question and to build a confirm dialog, and it turns the back key into
 * showing that dialog. Confirming finishes with RESULT_CANCELED, while cancelling only dismisses
 * the dialog. This init skips the parent's status bar update and theme ID lookup, so
 * getCurrentThemeId returns an empty string here.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.ThemeListController;
import com.zentalin.stopbook.R;

import app.book.core.editor.dialog.ConfirmDialog;

public class ThemeSelectActivity extends ThemeChangeActivity {
    private ConfirmDialog confirmDialog;

    @Override
    public void init(){

        ((GlobalConfig) getApplicationContext()).getBookControl();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sbook2_themechange);
        TextView mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        backButton = (ImageButton) toolbar.findViewById(R.id.actionPrev);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeSelectActivity.this.onBackPressed();
            }
        });


        themeListView = (ListView) findViewById(R.id.themeListView);

        themeAdapter = new ThemeListController(this, themeListView);
        themeAdapter.setSelectQuastionMsg(getString(R.string.sbook2_themeselectactivity_themeSelectQuestion));

        confirmDialog = new ConfirmDialog(this);
        ConfirmDialog dialog = confirmDialog;
        dialog.setTitle(getString(R.string.app_name));
        dialog.setContent(getString(R.string.close_edit_message));
        dialog.setLeftButtonClickListener(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Leaving after confirmation reports RESULT_CANCELED, so the caller sees no theme chosen.
        dialog.setRightButtonClickListener(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                Intent intent = getIntent();

                ThemeSelectActivity.this.setResult(ThemeSelectActivity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * super is not called, so back never closes the activity directly; pressing back while the
     * dialog is showing does nothing.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = confirmDialog;
        if(dialog != null && dialog.isShowing() == false){
            confirmDialog.show();
        }
    }

}
