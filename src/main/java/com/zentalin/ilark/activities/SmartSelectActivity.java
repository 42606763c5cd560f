/*
 * Screen that offers two ways to place photos. The smart button turns on smart placement in the
 * shared BookEditor and prepares its image add/remove handler before closing. The other button
 * just closes and leaves the settings as they are.
 */
package com.zentalin.ilark.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.calendar.BookEditor;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.stopbook.R;

/**
 * 스마트 포토북
 * 원본 그대로
 */
public class SmartSelectActivity extends AppCompatActivity {
    private View smartPutButton;
    private View originalPutButton;


    private void initToolbar(){

    }

    private void initView() {
        smartPutButton = findViewById(R.id.btn_smart_put);
        originalPutButton = findViewById(R.id.btn_original_put);

        smartPutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmartPutEnabled(true);
                finish();
            }
        });

        originalPutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns quietly when the application or its BookEditor is null. The add/remove handler is
     * initialized only when enabling, never when disabling.
     */
    private void setSmartPutEnabled(boolean enabled){
        GlobalConfig app = (GlobalConfig)getApplicationContext();
        if(app == null){
            return;
        }
        BookEditor control = app.getBookControl();
        if(control == null){
            return;
        }
        control.setEnableSmartPutImage(enabled);
        if(enabled){
            control.initImageAddRemoveHandler();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_select);
        initToolbar();
        initView();
    }
}
