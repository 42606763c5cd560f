/*
 * Runs a fade-in or fade-out on a view, using the fadein or fadeout animation resource with a
 * caller-chosen duration.
 */
package app.image.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zentalin.stopbook.R;

public class AnimationUtil {

    public static void fadeAnimation(final View view, final boolean isOut, int duration) {
        Context context = view.getContext();
        final Animation animation = AnimationUtils.loadAnimation(context, (isOut) ? R.anim.fadeout : R.anim.fadein);
        animation.setDuration(duration);
        // Posting defers the start to the view's message queue. The visibility change follows
        // startAnimation in the same step, so a faded-out view ends INVISIBLE and a faded-in one
        // VISIBLE.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
                view.setVisibility((isOut) ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * Unlike the other overload, this starts at once and never changes visibility; the listener is
     * where callers can react when the fade ends.
     */
    public static void fadeAnimation(final View view, final boolean isOut, int duration, Animation.AnimationListener listener) {
        Context context = view.getContext();
        Animation animation = AnimationUtils.loadAnimation(context, (isOut) ? R.anim.fadeout : R.anim.fadein);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
