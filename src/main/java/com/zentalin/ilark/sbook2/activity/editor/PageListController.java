/*
 * Sets a thumbnail grid of the book's pages on the shared PageNavigationAdapter base: two columns,
 * 72dp thumbnails, and a tap that closes PageListActivity with the page's index.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalin.ilark.sbook2.activity.PageListActivity;
import com.zentalin.ilark.sbook2.activity.PageNavigationAdapter;

/**
 * All pages of the book as a grid of thumbnails; tapping one returns its index to the editor.
 */
public class PageListController extends PageNavigationAdapter {

    public PageListController(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView, true);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two thumbnails per row.
        return new GridLayoutManager(activity, 2);
    }

    @Override
    protected int thumbnailHeight() {
        return dp(72);
    }

    @Override
    protected void onPageClick(int position) {
        // Only PageListActivity is closed; in any other host a tap does nothing.
        if (activity instanceof PageListActivity) {
            ((PageListActivity) activity).finishActivity(position, true);
        }
    }
}
