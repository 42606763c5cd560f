/*
 * Shows the Instagram sign-in page in an InstagramLoginView and exposes public methods that store
 * the returned user id and access token, show a message dialog, and show or hide a non-cancelable
 * progress dialog.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.social.instagram.InstagramManager;

import com.zentalin.ilark.sbook2.view.InstagramLoginView;
import com.zentalin.stopbook.R;

import app.dialog.DialogHelper;

public class InstaLoginActivity extends AppCompatActivity {

    private InstagramLoginView loginView;
    private InstagramManager authManager;
    /**
     * Read when the activity object is constructed, before onCreate runs.
     */
    private String authUrl = InstagramManager.AUTHENTICATION_URL();
    private ProgressDialog progressDialog;

    public static final String INTENT_KEY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_login);
        loginView = findViewById(R.id.instagramLoginView);
        authManager = InstagramManager.getInstance(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("로드 중..");
        progressDialog.setCancelable(false);
        loginView.loadUrl(authUrl);
    }

    /**
     * Saves both values through the shared InstagramManager before returning RESULT_OK with the
     * launching intent and finishing.
     */
    public void resultOkFinish(String userId, String accessToken){

        authManager.saveUserId(userId);
        authManager.saveAccessToken(accessToken);

        setResult(RESULT_OK, getIntent());

        finish();
    }

    public void showMsgDialog(String msg, DialogInterface.OnClickListener click){
        // Any exception from building or showing the dialog is dropped, so a failed dialog does
        // not reach the caller.
        try {
            DialogHelper.resultDialog(this, msg, click).create().show();
        }catch (Exception e){

        }
    }

    /**
     * Both progress methods check isShowing first, so repeated calls change nothing.
     */
    public void showWorkProgressBar(){
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    public void unshowWorkProgressBar(){
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
