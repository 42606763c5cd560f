/*
 * Advances the slideshow when the animation started with the flag true ends, then restarts the
 * cycle with showImage on the next image.
 */
package com.zentalin.ilark.activities;

import android.view.View;
import android.view.animation.Animation;

class FadeLoopListener implements Animation.AnimationListener {

	final ImageLoadListener listener;

	FadeLoopListener(ImageLoadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		listener.slideshow.currentIndex++;
		// The index wraps to 0 past the last path, so a 3-image list shows 0, 1, 2, 0 and so on.
		if (listener.slideshow.currentIndex >= listener.slideshow.imagePaths.size()) {
			listener.slideshow.currentIndex = 0;
		}
		listener.view.setVisibility(View.INVISIBLE);
		listener.slideshow.showImage(listener.context, listener.view);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

}
