/*
 * Attaches crop-rotate click handlers to groups of views, so every view in a group sends the same
 * request to CropRotateActivity.imageRotate.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.view.View;
import android.view.View.OnClickListener;

import app.module.core.ui.book.CropRotateRenderer;

import com.zentalin.ilark.sbook2.activity.CropRotateActivity;

public class RotateButtonListener {
	
	OnClickListener rotateLeftListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cropRotateActivity.imageRotate(CropRotateRenderer.Rotation.LEFT90);
		}
	};
	OnClickListener rotateRightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cropRotateActivity.imageRotate(CropRotateRenderer.Rotation.RIGHT90);
		}
	};
	OnClickListener changeTopBottomListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cropRotateActivity.imageRotate(CropRotateRenderer.Rotation.CHANGE_TOP_BOOTOM);
		}
	};
	OnClickListener rotateLeftLandscapeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			cropRotateActivity.imageRotate(CropRotateRenderer.Rotation.CHANGE_LEFT_RIGHT);
		}
	};
	private CropRotateActivity cropRotateActivity;

	
	
	/**
	 * Each array may hold several views for one action, and none of the arrays may be null because
	 * the for-each loops dereference them. Views in rotateLeftLandscapeViews request
	 * CHANGE_LEFT_RIGHT rather than a rotation, and changeTopBottomView views request
	 * CHANGE_TOP_BOOTOM.
	 */
	public RotateButtonListener(CropRotateActivity act, View[] rotateLeftViews,
			View[] rotateRightViews,
			View[] rotateLeftLandscapeViews,
			View[] changeTopBottomView) {
		this.cropRotateActivity = act; 
		for (View view : rotateLeftViews) {
			view.setOnClickListener(rotateLeftListener);
		}
		
		for (View view : rotateRightViews) {
			view.setOnClickListener(rotateRightListener);
		}
		
		for (View view : rotateLeftLandscapeViews) {
			view.setOnClickListener(rotateLeftLandscapeListener);
		}
		
		for (View view : changeTopBottomView) {
			view.setOnClickListener(changeTopBottomListener);
		}
	}
	
}
