/*
 * Gives image selection code the host screen's lists, tabs and album grid, and opens a
 * sub-selector capped at an image count.
 */
package com.zentalin.ilark.sbook2.activity;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

public interface ImageSelectorView {
    public ListView getExternalImageList();
    public TextView getTabExternal();
    public TextView getTabPhone();

    public void goSubImageSelectorActivity(int imageMaxCount);

    public GridView getAlbumListGridView();
}
