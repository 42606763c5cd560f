package com.zentalin.ilark.sbook2.activity;

import android.view.ViewGroup;

import com.zentalin.ilark.sbook2.activity.editor.BottomMenuControl;

/**
 * The host of the bottom edit menus.
 */
public interface BottomMenuListener {
    public void showEditBottom(BottomMenuControl.BottomMenuMode mode);

    public ViewGroup getBottomMenuParent();
}
