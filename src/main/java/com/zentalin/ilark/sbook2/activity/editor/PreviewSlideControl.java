/*
 * Page preview slider that adds nothing to PageEditorController: its only constructor forwards the
 * activity, pager, book editor, previous and next views, page text view arrays and controller
 * unchanged.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.calendar.BookEditController;
import app.calendar.BookEditor;

public class PreviewSlideControl extends PageEditorController {

	public PreviewSlideControl(Activity activity, ViewPager pager,
			BookEditor bookEditor, View previewPrev, View previewNext,
			TextView[] tvFrontPages, TextView[] tvTotalPages,
			TextView[] tvPagesLeft, BookEditController bookControl) {
		super(activity, pager, bookEditor, previewPrev, previewNext,
				tvFrontPages, tvTotalPages, tvPagesLeft, bookControl);

	}
}
