/*
 * Picks a resource group for the background screen. When the name matches the second entry of
 * ChangeBackgroundActivity.STATIC_GROUPNAME (ignoring case) and the context is that activity, it
 * calls initOpacity before the base selection.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Context;

import com.zentalin.ilark.sbook2.activity.ChangeBackgroundActivity;

import app.calendar.BookEditor;

public class BackgroundGroupSelector extends ResourceGroupManager {
 
	
	public BackgroundGroupSelector(Context ctx, ResourceContainer container, BookEditor bookEditor) {
		super(ctx, container, bookEditor);
	}

	@Override
	public void selectGroup(String name) {
		
		Context ctx = null;
		// If contextRef is null or yields no context, the method returns before super.selectGroup,
		// so no group is selected at all.
		if (contextRef != null) {
			ctx = contextRef.get();
		}
		if (ctx == null) {
			return;
		}
		
		if (ChangeBackgroundActivity.STATIC_GROUPNAME[1].equalsIgnoreCase(name) && ctx instanceof ChangeBackgroundActivity) {
			((ChangeBackgroundActivity)ctx).initOpacity();
		}
		super.selectGroup(name);
	}
	
	
}
