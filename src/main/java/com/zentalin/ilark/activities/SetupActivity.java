/*
 * Settings screen that keeps the push-notification preference in AppSettings, shows the app and OS
 * versions, and shows one row each for Kakao, Facebook and Instagram whose text reflects the
 * current login state. Tapping a row logs in or out. Each row's text is changed only by that
 * service's callbacks: Facebook through the login callback and a Graph user-info request,
 * Instagram through getUserInfo after an activity result or a click, and Kakao through the
 * KakaoLoginListener methods, which checkLogin in onResume triggers. All text changes go through
 * the show*Text helpers, which call the null-tolerant set*Text methods.
 */
package com.zentalin.ilark.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.calendar.TaskListener;
import app.common.core.settings.AppSettings;
import app.social.facebook.FacebookManager;
import app.social.instagram.InstagramManager;
import app.social.kakao.KakaoLoginListener;
import app.social.kakao.KakaoManager;
import app.book.core.util.DisplayUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;
import com.zentalin.ilark.activities.test.KakaoSignupActivity;
import com.zentalin.stopbook.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends AppCompatActivity implements KakaoLoginListener {
    private ViewGroup instaLoginContainer;
    private ViewGroup kakaoLoginContainer;
    private ViewGroup facebookLoginContainer;
    private TextView kakaoLoginText, kakaoLoginSubText;
    private TextView facebookLoginText, facebookLoginSubText;
    private TextView instaLoginText, instaLoginSubText;
    private KakaoManager kakaoLoginManager;
    private InstagramManager instaLoginManager;
    private FacebookManager facebookLoginManager;
    private TextView versionLabel;

    private boolean facebookLoggedIn;
    private boolean instaLoggedIn;
    /**
     * Drives the Kakao row's click: false opens the signup screen and true logs out. Only
     * onLoginSuccess sets it and only onCompleteLogout clears it.
     */
    private boolean kakaoLoggedIn = false;
    private TextView openSourceLicenseButton;
    private TextView osVersionLabel;
    private Switch pushSwitch;
    private AppSettings settings;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_setup);

        ImageButton actionPrev = (ImageButton) toolbar.findViewById(R.id.actionPrev);
        actionPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must run after settings is created in onCreate, because getPushOnOff reads it.
     */
    private void updateViews() {
        boolean isReceivePush = getPushOnOff();
        // setChecked fires pushSwitchListener only when the state actually changes, and then it
        // writes the same value back to settings.
        pushSwitch.setChecked(isReceivePush);
        // The Facebook and Instagram rows are hidden only when their string resource equals
        // "true", ignoring case; any other value leaves the row visible.
        boolean hideFacebook = getString(R.string.hide_facebook).equalsIgnoreCase("true");
        facebookLoginContainer.setVisibility(hideFacebook ? View.GONE : View.VISIBLE);
        boolean hideInstagram = getString(R.string.hide_instagram).equalsIgnoreCase("true");
        instaLoginContainer.setVisibility(hideInstagram ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves each toggle at once, so the stored preference always matches the switch without any
     * explicit save step.
     */
    CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("dev", "isChecked : " +isChecked);
            savePushOnOff(isChecked);
        }
    };

    /**
     * Each view is null-checked, so calling this before onCreate has found the views leaves the
     * text unchanged instead of failing.
     */
    private void setFacebookText(String text, String subText) {
        if (facebookLoginSubText != null) {
            facebookLoginSubText.setText(subText);
        }
        if (facebookLoginText != null) {
            facebookLoginText.setText(text);
        }
    }

    private void setInstaText(String text, String subText) {
        if (instaLoginSubText != null) {
            instaLoginSubText.setText(subText);
        }
        if (instaLoginText != null) {
            instaLoginText.setText(text);
        }
    }

    private void setKakaoText(String text, String subText) {
        if (kakaoLoginSubText != null) {
            kakaoLoginSubText.setText(subText);
        }
        if (kakaoLoginText != null) {
            kakaoLoginText.setText(text);
        }
    }

    /**
     * Called from onCreate to show a session that already exists, and from the login callback's
     * onSuccess after a new login.
     */
    public void facebookUserinfo() {
        FacebookManager.getUserInfo(new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d("dev", "페이스북 로그인 결과" + response.toString());
                // Any exception, such as a missing "name" key or a null object, is caught, and the
                // row keeps its current text.
                try {
                    String name = object.getString("name");
                    Log.d("dev", "페이스북 이름 -> " + name);
                    facebookLoggedIn = true;
                    showFacebookLogoutText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean getPushOnOff() {
        return settings.isReceivePush();
    }

    public void goOpensourceLicenseActivity() {
        Intent intent = new Intent(this, OpensourceLicenseActivity.class);
        startActivity(intent);
    }

    public void instaUserInfo() {
        instaLoginManager.getUserInfo(new InstagramManager.UserInfoCallback() {
            @Override
            public void onComplete(JSONObject object) {
                // A null object changes nothing. An object without "username" resets the row to
                // its login prompt.
                if (object != null) {
                    if (object.has("username")) {

                        String name = null;
                        try {
                            name = object.getString("username");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If reading "username" throws, name stays null and a fixed placeholder
                        // name is shown instead.
                        showInstaLogoutText(name == null ? "이름없음" : name);
                    } else {
                        showInstaLoginText();
                    }

                }

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Facebook manager so that facebookLoginCallback can fire.
        // Instagram reacts only to its own request code with RESULT_OK, by fetching the user info
        // again.
        FacebookManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == InstagramManager.INTENT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                instaUserInfo();
            }
        }
    }

    @Override
    public void onCompleteLogout() {
        kakaoLoggedIn = false;
        // Posting to the row's view runs the text change on the UI thread, whatever thread
        // delivers the logout callback.
        kakaoLoginContainer.post(new Runnable() {
            @Override
            public void run() {
                showKakaoLogintText();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        versionLabel = findViewById(R.id.tv_versionLabel);

        pushSwitch = findViewById(R.id.pushSwitch);
        pushSwitch.setOnCheckedChangeListener(pushSwitchListener);

        String version = DisplayUtils.getAppVersion(this);
        versionLabel.setText(version);
        settings = new AppSettings(this);


        kakaoLoginContainer = findViewById(R.id.kakaologinContainer);
        facebookLoginContainer = findViewById(R.id.facebookLoginContainer);
        instaLoginContainer = findViewById(R.id.instaloginContainer);

        kakaoLoginText = findViewById(R.id.kakaologinText);
        kakaoLoginSubText = findViewById(R.id.kakaologinSubText);

        facebookLoginText = findViewById(R.id.facebookloginText);

        facebookLoginSubText = findViewById(R.id.faebookloginSubText);

        instaLoginText = findViewById(R.id.instaloginText);
        instaLoginSubText = findViewById(R.id.instaloginSubText);

        openSourceLicenseButton = findViewById(R.id.btnOpensourceLicense);
        osVersionLabel = findViewById(R.id.os_version_label);
        // The version label prefixes the platform release string with "Android", for example
        // "Android 13".
        osVersionLabel.setText("Android " + DisplayUtils.getOSVersion());

        initToolbar();
        updateViews();


        instaLoginManager = InstagramManager.getInstance(getApplicationContext());
        // These managers must be assigned in onCreate because onResume, which runs after it, calls
        // kakaoLoginManager.checkLogin.
        kakaoLoginManager = new KakaoManager();
        facebookLoginManager = new FacebookManager(this, facebookLoginCallback);

        openSourceLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOpensourceLicenseActivity();
            }
        });

        kakaoLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Kakao row decides from the local flag, while the Facebook row asks its
                // manager directly through isLogin.
                if (!kakaoLoggedIn) {
                    Intent intent = new Intent(SetupActivity.this, KakaoSignupActivity.class);
                    startActivity(intent);
                } else {
                    if (kakaoLoginManager != null) {
                        Log.d("dev", "logout onClick");
                    }
                    kakaoLoginManager.logout(SetupActivity.this);
                }
            }
        });

        facebookLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!facebookLoginManager.isLogin()) {
                    facebookLoginManager.login(SetupActivity.this);
                } else {
                    // Facebook logout resets the row right away, without waiting for a callback.
                    facebookLoginManager.logout();
                    facebookLoggedIn = false;
                    showFacebookLoginText();
                }
            }
        });

        instaLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the displayed Instagram name before the asynchronous login check below
                // decides whether to log in or out.
                instaUserInfo();
                instaLoginManager.isLogin(new TaskListener() {
                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onProgressUpdate(int progress, int max, Object message) {
                    }

                    @Override
                    public void onTaskComplete(Object result) {
                        // 0 means a user is currently logged in
                        int errorCode = (int) result;
                        // The cast requires the result to be an Integer. Any value other than 0
                        // starts login; a later RESULT_OK with
                        // InstagramManager.INTENT_REQUEST_CODE then refreshes the row through
                        // onActivityResult.
                        if (errorCode != 0) {
                            instaLoginManager.login(SetupActivity.this);
                        } else {
                            instaLoginManager.logout(new InstagramManager.UserInfoCallback() {
                                @Override
                                public void onComplete(JSONObject object) {
                                    instaLoggedIn = false;
                                    showInstaLoginText();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                });
            }
        });

        // Fetches user info once at startup so that rows for sessions that already exist show the
        // user's name instead of the login prompt.
        facebookUserinfo();
        instaUserInfo();
    }

    FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            facebookUserinfo();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
        }
    };

    @Override
    public void onLoginFailure(ErrorResult errorResult) {
    }

    @Override
    public void onLoginSuccess(MeV2Response meV2Response) {
        // The nickname becomes the row's main text, and the flag switches the next click to
        // logout.
        showKakaoLogoutText(meV2Response.getNickname());
        kakaoLoggedIn = true;
    }

    @Override
    public void onNotSignedUp() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from KakaoSignupActivity, so the Kakao row is
        // refreshed through the listener callbacks.
        kakaoLoginManager.checkLogin(this);
    }

    @Override
    public void onSessionClosed(ErrorResult errorResult) {
    }

    public void savePushOnOff(boolean isReceive) {
        settings.setIsReceivePush(isReceive);
    }

    public void showFacebookLoginText() {
        // The sub text is a single space rather than empty, while the logged-in state shows a
        // fixed logout label instead.
        setFacebookText(getText(R.string.facebook_link).toString(), " ");
    }

    public void showFacebookLogoutText(String userName) {
        setFacebookText(userName, "로그아웃");
    }

    public void showInstaLoginText() {
        setInstaText(getText(R.string.insta_link).toString(), " ");

    }

    public void showInstaLogoutText(String userName) {
        setInstaText(userName, "로그아웃");

    }

    public void showKakaoLogintText() {
        setKakaoText(getText(R.string.kakao_link).toString(), " ");
    }

    public void showKakaoLogoutText(String userName) {
        setKakaoText(userName, "로그아웃");
    }
}
