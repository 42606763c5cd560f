/*
 * Called back when a page's background opacity has been changed.
 */
package com.zentalin.ilark.sbook2.activity.editor;

/**
 * Told after the opacity of a page's background has been changed.
 */
public interface OpacityChangeListener {
    public void changedOpacity();
}
