/*
 * Turns a flag word into two sets of system UI flags when it is constructed, and show() and hide()
 * apply those sets to the anchor view. The visible field mirrors the last state that was applied
 * or observed, and each change of it goes to the listener, which does nothing until one is set.
 * setup() must be called for changes made outside show() and hide() to be followed. With
 * FLAG_FULLSCREEN, the window's own fullscreen flag is also set and cleared.
 */
package com.zentalin.ilark.activities.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the system UI (status bar and, with FLAG_HIDE_NAVIGATION, the navigation bar)
 * of an activity, and tells a listener when its visibility changes.
 */
public class FullscreenController {

    /** Also hide the status bar even where the navigation bar cannot be hidden. */
    public static final int FLAG_FULLSCREEN = 0x2;
    /** Hide the navigation bar too; includes FLAG_FULLSCREEN. */
    public static final int FLAG_HIDE_NAVIGATION = FLAG_FULLSCREEN | 0x4;

    public interface VisibilityListener {
        void onVisibilityChange(boolean visible);
    }

    /**
     * Stands in for a missing listener, so setVisible never has to check for null.
     */
    private static final VisibilityListener NO_LISTENER = new VisibilityListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    private final Activity activity;
    private final View anchorView;
    private final int flags;
    private final int showFlags;
    private final int hideFlags;
    private VisibilityListener listener = NO_LISTENER;
    /**
     * Starts true, so the system UI counts as shown until hide() runs or the system reports
     * otherwise.
     */
    private boolean visible = true;

    public static FullscreenController getInstance(Activity activity, View anchorView, int flags) {
        return new FullscreenController(activity, anchorView, flags);
    }

    protected FullscreenController(Activity activity, View anchorView, int flags) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.flags = flags;

        // The LAYOUT flags go into both sets, so the content keeps the same layout whether the
        // bars are shown or hidden. hideFlags adds the flags that actually hide the bars.
        int show = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int hide = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((flags & FLAG_FULLSCREEN) != 0) {
            show |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hide |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Both bits must be set here. FLAG_HIDE_NAVIGATION is 0x6, so 0x4 alone adds nothing, and
        // FLAG_FULLSCREEN (0x2) hides only the status bar. With flags 0, hiding uses only
        // LOW_PROFILE.
        if ((flags & FLAG_HIDE_NAVIGATION) == FLAG_HIDE_NAVIGATION) {
            show |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hide |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        this.showFlags = show;
        this.hideFlags = show | hide;
    }

    public void setup() {
        anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                // hideFlags & ~showFlags leaves only the hide bits, and the UI counts as visible
                // when none of them is set. A change equal to the current state is not reported
                // again.
                boolean nowVisible = (vis & (hideFlags & ~showFlags)) == 0;
                if (nowVisible != visible) {
                    setVisible(nowVisible);
                }
            }
        });
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        anchorView.setSystemUiVisibility(hideFlags);
        if ((flags & FLAG_FULLSCREEN) != 0) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Reports to the listener even when already hidden, whereas the system callback path
        // reports only real changes.
        setVisible(false);
    }

    public void show() {
        anchorView.setSystemUiVisibility(showFlags);
        if ((flags & FLAG_FULLSCREEN) != 0) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setVisible(true);
    }

    public void toggle() {
        if (visible) {
            hide();
        } else {
            show();
        }
    }

    public void setOnVisibilityChangeListener(VisibilityListener listener) {
        // Passing null restores the listener that does nothing.
        this.listener = listener != null ? listener : NO_LISTENER;
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        listener.onVisibilityChange(visible);
    }
}
