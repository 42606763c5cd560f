package com.zentalin.ilark.sbook2.activity;

/**
 * A photo-selection screen that FrameImageManager updates after adding or removing a photo.
 */
public interface EditorActivity {
    public void setCurrentSelectCount(int count);

    public void refreshImageLocker();
}
