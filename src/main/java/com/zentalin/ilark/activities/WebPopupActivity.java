/*
 * Shows an event page, taken from the URL extra, in a popup with a close button and a "stop
 * showing today" checkbox. The checkbox stores its state together with today's yyyy-MM-dd date in
 * StopTodayPrefs, and WebBrowserActivity.goEventPopup compares that date to suppress the popup for
 * the rest of the day. The activity registers under PopupActivity so the URL-scheme gopage command
 * can close it.
 */
package com.zentalin.ilark.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.activities.fullscreen.StopTodayPrefs;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.views.IlarkWebView;
import com.zentalin.stopbook.R;

import app.image.util.DateUtils;

public class WebPopupActivity extends AppCompatActivity {
    private StopTodayPrefs popupHelper;
    private IlarkWebView webView;
    private String url;
    private CheckBox stopTodayCheckBox;
    private Button closeButton;


    /**
     * Loads the url field rather than the argument; onCreate passes that same field.
     */
    public void goUrl(String url) {
        webView.loadUrl(this.url);
    }

    public void initView() {
        webView = (IlarkWebView) findViewById(R.id.ilarkWebView);
        stopTodayCheckBox = (CheckBox) findViewById(R.id.checkBox_stopShowToday);
        closeButton = (Button) findViewById(R.id.btn_close);

        // Unchecking also writes today's date, with false, so the popup appears again next time.
        stopTodayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String todayString = DateUtils.Time("yyyy-MM-dd");
                popupHelper.putStopTodayPopup(b, todayString);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_popup);
        popupHelper = StopTodayPrefs.getInstanse(this);
        GlobalConfig globalConfig = (GlobalConfig)this.getApplicationContext();
        // The key PopupActivity must match the lookup in
        // URLSchemeBridgeActivity.dispatchUrlScheme.
        globalConfig.getActivities().put("PopupActivity", this);

        Intent intent = this.getIntent();
        url = intent.getStringExtra("URL");

        // initView must run before goUrl because it assigns webView.
        initView();
        goUrl(url);
    }

}
