/*
 * Routes taps on five editor buttons to actions on an EditorView. One shared click listener maps
 * the tapped view to an ActionType by identity, and selectAction dispatches it. Image-frame and
 * text-input actions may first switch the edit mode, then open the add-frame dialog; icon,
 * background and skin actions open their own screens. The single-argument constructor registers no
 * listeners and leaves the button fields null, so only direct selectAction calls drive that
 * instance.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.view.View;
import android.view.ViewGroup;

import com.zentalin.ilark.sbook2.activity.EditorView;
import com.zentalin.ilark.sbook2.activity.Sbook2EditActivity;

import app.calendar.BookEditor;

public class EditButtonController {

	
	public EditButtonController(EditorView view) {
		callback = view;
	}
	
	/**
	 * Registers the one clickListener on all five buttons, so every button must be non-null or
	 * setOnClickListener throws a NullPointerException.
	 */
	public EditButtonController(EditorView view, ViewGroup menu, View imageFrameButton, View inputTextButton, 
			View iconButton, View backgroundButton, View skinButton) {
		this.imageFrameButton = imageFrameButton;
		this.inputTextButton = inputTextButton;
		this.iconButton = iconButton;
		this.backgroundButton = backgroundButton;
		this.skinButton = skinButton;
		
		this.callback = view;
		backgroundButton.setOnClickListener(clickListener);
		inputTextButton.setOnClickListener(clickListener);
		iconButton.setOnClickListener(clickListener);
		skinButton.setOnClickListener(clickListener);
		imageFrameButton.setOnClickListener(clickListener);
	}
	
	
	/**
	 * No branch in selectAction handles NONE, so passing it does nothing.
	 */
	public enum ActionType {
		NONE,
		IMAGEFRAME,
		INPUTTEXT,
		ICON,
		BACKGROUND,
		SKINCHANGE
	}
	
	public void selectAction(ActionType action) {
		
		BottomMenuControl.BottomMenuMode menuMode = BottomMenuControl.BottomMenuMode.DEFAULT;
		if (action == ActionType.IMAGEFRAME) {
			Sbook2EditActivity.EditMode nextEditMode = Sbook2EditActivity.EditMode.DETAIL_IMAGEFRAME;
			BookEditor.FrameType frameType = BookEditor.FrameType.IMAGE;
			// With combineEditMode on, the current edit mode is left as it is and only the
			// add-frame dialog opens.
			if (!BookEditor.Settings.combineEditMode) {
				callback.setCurrentEditMode(nextEditMode);
			}
			callback.addFrameDialog(frameType);
			
		} else if (action == ActionType.INPUTTEXT) {
			Sbook2EditActivity.EditMode nextEditMode = Sbook2EditActivity.EditMode.DETAIL_INPUTTEXT;
			BookEditor.FrameType frameType = BookEditor.FrameType.TEXT;
			if (!BookEditor.Settings.combineEditMode) {
				callback.setCurrentEditMode(nextEditMode);
			}
			callback.addFrameDialog(frameType);
		} else if (action == ActionType.ICON) {
			callback.goIconSelectActivity();
		} else if (action == ActionType.BACKGROUND) {
			callback.goBackgroundActivity();
		} else if (action == ActionType.SKINCHANGE) {
			callback.goSkinChangeActivity(false);
		}
	}
	
	/**
	 * As an instance field initializer, this runs before either constructor body, so the listener
	 * already exists when the constructor registers it. Views are compared by reference with the
	 * stored buttons; a view matching none leaves action null and is ignored.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ActionType action = null;
			if (v == imageFrameButton) {
				action = ActionType.IMAGEFRAME;
			} else if (v == inputTextButton) {
				action = ActionType.INPUTTEXT;
			} else if (v == iconButton) {
				action = ActionType.ICON;
			} else if (v == backgroundButton) {
				action = ActionType.BACKGROUND;
			} else if (v == skinButton) {
				action = ActionType.SKINCHANGE;
			}
			if (action != null) {
				selectAction(action);
			}
		}
	};

	private View imageFrameButton;
	private View inputTextButton;
	private View iconButton;
	private View backgroundButton;
	private View skinButton;
	private EditorView callback;
	
}
