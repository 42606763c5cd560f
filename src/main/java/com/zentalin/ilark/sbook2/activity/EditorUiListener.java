package com.zentalin.ilark.sbook2.activity;

/**
 * The edit screen as its controllers see it: the EditorView they are handed, and the page-load
 * spinner the page lists report to.
 */
public interface EditorUiListener extends EditorView, PageLoadProgressView {
}
