/*
 * Runs one slide. When the animation started by showImage begins, it makes the view visible and
 * loads the current path into it with Glide, centre-cropped. When that animation ends, it starts a
 * second animation with the flag true, and that animation's FadeLoopListener moves to the next
 * image.
 */
package com.zentalin.ilark.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.image.util.AnimationUtil;

import java.io.File;

class ImageLoadListener implements Animation.AnimationListener {

	final ImageSlideshow slideshow;
	final ImageView view;
	final Context context;

	ImageLoadListener(ImageSlideshow slideshow, ImageView view, Context context) {
		this.slideshow = slideshow;
		this.view = view;
		this.context = context;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		AnimationUtil.fadeAnimation(view, true, slideshow.fadeMSec, new FadeLoopListener(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
		// currentIndex is read when the animation starts, so it must be in range; showImage checks
		// this before it creates this listener.
		RequestBuilder<Drawable> load = Glide.with(context).load(new File(slideshow.imagePaths.get(slideshow.currentIndex)));
		load.centerCrop().into(view);
	}

}
