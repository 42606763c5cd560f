/*
 * Sets a toolbar's height to the landscape or portrait dimension resource, depending on the
 * orientation flag passed in.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zentalin.stopbook.R;

public class ToolbarUtils {

	
	/**
	 * A null toolbar returns early. If the toolbar has no layout params, setLayoutParams is still
	 * called, with null.
	 */
	public static void resizeToolbar(Activity activity, View toolbar, boolean isLandscape) {
		if (toolbar == null || toolbar == null) {
			return;
		}
		
		int resId = isLandscape ? R.dimen.toolbar_landscape_height : R.dimen.toolbar_portrait_height;
		int height = activity.getResources().getDimensionPixelSize(resId);
		ViewGroup.LayoutParams params = toolbar.getLayoutParams();
		if (params != null){
			params.height = height;
		} 
		toolbar.setLayoutParams(params);
	
	}
	
}
