/*
 * Connects the five buttons of a floating action menu (image frame, text input, icon, background,
 * skin) to the editor. A click first closes the menu, then maps the pressed button either to an
 * edit mode applied through setCurrentEditMode and changeEditMode, or, when isMPOD20Mode() is
 * true, to an action type passed to detailEditAction. The listener is chosen once in the
 * constructor, so a later change of that mode does not rewire the buttons. setContainerBackground
 * dims or clears the container behind the menu.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;

import app.book.core.util.DisplayUtils;

public class FloatingMenuController {
	/**
	 * ARGB colour for the dimmed state; setContainerBackground(false) uses 0, which is fully
	 * transparent.
	 */
	int dimBackgroundColor = 0xB2000000;

	/**
	 * Clicks from any other view return after collapsing, so setCurrentEditMode is never reached
	 * with a null mode.
	 */
	OnClickListener detailEditClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("dev", "floatBtnOnClick..");
			collapse();

			Sbook2EditActivity.EditMode editMode = null;
			if (v == imageFrameButton) {
				editMode = Sbook2EditActivity.EditMode.DETAIL_IMAGEFRAME;
			} else if (v == inputTextButton) {
				editMode = Sbook2EditActivity.EditMode.DETAIL_INPUTTEXT;
			} else if (v == iconButton) {
				editMode = Sbook2EditActivity.EditMode.DETAIL_ICON;
			} else if (v == backgroundButton) {
				editMode = Sbook2EditActivity.EditMode.DETAIL_BACKGROUND;
			} else if (v == skinButton) {
				editMode = Sbook2EditActivity.EditMode.DETAIL_SKIN;

			} else {
				return;
			}
			
			editorView.setCurrentEditMode(editMode);
			editorView.changeEditMode();
		}
	};

	OnClickListener detailActionClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("dev", "floatBtnOnClick..");
			collapse();

			EditButtonController.ActionType mActionType = null;
			if (v == imageFrameButton) {
				mActionType = EditButtonController.ActionType.IMAGEFRAME;
			} else if (v == inputTextButton) {
				mActionType = EditButtonController.ActionType.INPUTTEXT;
			} else if (v == iconButton) {
				mActionType = EditButtonController.ActionType.ICON;
			} else if (v == backgroundButton) {
				mActionType = EditButtonController.ActionType.BACKGROUND;
			} else if (v == skinButton) {
				mActionType =  EditButtonController.ActionType.SKINCHANGE;
			} else {
				return;
			}

			if (mActionType != null) {
				editorView.detailEditAction(mActionType);
			}
		}
	};

	private com.zentalin.ilark.sbook2.activity.EditorView editorView;

	protected ViewGroup containerView;

	private FloatingActionButton iconButton;
	private FloatingActionButton inputTextButton;
	private FloatingActionButton imageFrameButton;
	private FloatingActionButton skinButton;
	private FloatingActionButton backgroundButton;
	private FloatingActionMenu menu;

	public FloatingMenuController(com.zentalin.ilark.sbook2.activity.EditorView editor, Context c, ViewGroup container,
			FloatingActionMenu fam,
			FloatingActionButton imageFrameBtn,
			FloatingActionButton inputTextBtn, FloatingActionButton iconBtn,
			FloatingActionButton bgBtn, FloatingActionButton skinBtn) {

		this.editorView = editor;
		menu = fam;
		containerView = container;
				
		this.imageFrameButton = imageFrameBtn;
		this.inputTextButton = inputTextBtn;
		this.iconButton = iconBtn;
		this.backgroundButton = bgBtn;
		this.skinButton = skinBtn;
		
		// floating action button rendering optimize
		if (DisplayUtils.checkHardwareAccelerationOff()) {
			DisplayUtils.hardwareAccelerationOff(this.menu);
		}

		// editorView must be non-null here, since isMPOD20Mode is called on it without a check.
		OnClickListener clickListener = detailEditClickListener;
		// 2.0 처리
		if (editorView.isMPOD20Mode()) {
			clickListener = detailActionClickListener;
		}
		
		if (this.menu != null) {
			this.menu.setClosedOnTouchOutside(true);
		}
		
		if (this.imageFrameButton != null) {
			this.imageFrameButton.setOnClickListener(clickListener);
		}
		if (this.inputTextButton != null) {
			this.inputTextButton.setOnClickListener(clickListener);
		}
		if (this.iconButton != null) {
			this.iconButton.setOnClickListener(clickListener);
		}
		if (this.backgroundButton != null) {
			this.backgroundButton.setOnClickListener(clickListener);
		}
		if (this.skinButton != null) {
			this.skinButton.setOnClickListener(clickListener);
		}

	}
	
	public void init() {
		
	}

	
	public void setContainerBackground(boolean b) {
		int dimColor = 0;
		if (b) {
			dimColor = dimBackgroundColor;
		}

		// Requires a non-null container, which the constructor stores without checking.
		this.containerView.setBackgroundColor(dimColor);
	}
	
	/**
	 * Closes with animation; unlike the constructor this does not check menu for null, so both
	 * click listeners need a menu to have been supplied.
	 */
	public void collapse() {
		menu.close(true);
	}
}
