/*
 * Callback a screen implements to show or hide its page-loading spinner.
 */
package com.zentalin.ilark.sbook2.activity;

/**
 * A screen that shows a spinner while page thumbnails or page bitmaps are being built.
 */
public interface PageLoadProgressView {
    public void showPageLoadProgress(boolean visible);
}
