/*
 * Holds the image paths and the index of the image on screen. showImage starts the
 * ImageLoadListener and FadeLoopListener chain, which keeps cycling through the paths.
 */
package com.zentalin.ilark.activities;

import android.content.Context;
import android.widget.ImageView;

import app.image.util.AnimationUtil;

import java.util.ArrayList;

class ImageSlideshow {
  ArrayList<String> imagePaths;

  int currentIndex;

  public int fadeMSec = 5000;

  public ImageSlideshow(ArrayList<String> selectedPaths) {
    imagePaths = selectedPaths;
  }

  final void showImage(Context activity, ImageView view) {
    // A null list or an out-of-range index ends the chain, and an empty list shows nothing at all.
    if (imagePaths == null || currentIndex >= imagePaths.size()) {
      return;
    }

    AnimationUtil.fadeAnimation(view, false, fadeMSec,
        new ImageLoadListener(this, view, activity));
  }

  public void stopAnimation(ImageView view) {}

  public void startAnimation(Context activity, ImageView view) {
    showImage(activity, view);
  }
}
