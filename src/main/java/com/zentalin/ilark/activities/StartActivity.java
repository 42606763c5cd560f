package com.zentalin.ilark.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.zentalin.ilark.activities.fullscreen.FullscreenController;
import com.zentalin.stopbook.R;

/**
 * A full-screen activity that shows and hides the system UI (i.e. status bar and navigation/system bar) with user interaction.
 */
public class StartActivity extends Activity {
    private FullscreenController visibilityController;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.fullscreen_content);
        // These button fields are declared further down in the class.
        baseBrowserButton = (Button) findViewById(R.id.go_basebrowser);
        imageSelectorButton = (Button) findViewById(R.id.go_imageselector);
        startButton = (Button) findViewById(R.id.go_start);
        baseBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, WebBrowserActivity.class);
                startActivity(intent);
            }
        });
        imageSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, AppStartActivity.class);
                startActivity(intent);
            }
        });

        // Set up the fullscreen controller to control the system UI for this activity.
        visibilityController = FullscreenController.getInstance(this, contentView, 6);
        visibilityController.setup();
        visibilityController.setOnVisibilityChangeListener(new FullscreenController.VisibilityListener() {
            // Cached values.
            int mControlsHeight;
            // A value of 0 means "not read yet", so each value is fetched on first use.
            int mShortAnimTime;

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            public void onVisibilityChange(boolean visible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    // If the ViewPropertyAnimator API is available
                    // (Honeycomb MR2 and later), use it to animate the
                    // in-layout UI controls at the bottom of the
                    // screen.
                    if (mControlsHeight == 0) {
                        // Before the first layout pass getHeight() returns 0, so the height is
                        // read here rather than in onCreate.
                        mControlsHeight = controlsView.getHeight();
                    }
                    if (mShortAnimTime == 0) {
                        mShortAnimTime = getResources().getInteger(
                                android.R.integer.config_shortAnimTime);
                    }
                    // When hidden, the controls slide down by their own height, off the bottom
                    // edge.
                    controlsView
                            .animate()
                            .translationY(visible ? 0 : mControlsHeight)
                            .setDuration(mShortAnimTime);
                } else {
                    // If the ViewPropertyAnimator APIs aren't
                    // available, simply show or hide the in-layout UI
                    // controls.
                    controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                // Each time the controls are shown, they hide again 3000 ms later.
                if (visible) {
                    // Schedule a hide().
                    scheduleHide(3000);
                }
            }
        });

        // Set up the user interaction to manually show or hide the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visibilityController.toggle();
            }
        });

    }

    /**
     * Created during construction on the main thread, so hideRunnable runs on the UI thread.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            visibilityController.hide();
        }
    };

    /**
     * Removing first keeps at most one pending hide. A new call replaces the earlier delay, for
     * example the initial 100 ms one.
     */
    private void scheduleHide(int delayMillis) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, delayMillis);
    }

    private Button baseBrowserButton;
    private Button imageSelectorButton;
    private Button startButton;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        scheduleHide(100);
    }

}
