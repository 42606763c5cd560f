package com.zentalin.ilark.sbook2.activity.editor;

/**
 * 쪽이 선택되었을 때 화면 갱신을 받는 listener.
 */
public interface PageRefreshListener {
    /**
     * Called after a page selection when the host activity is not an EditorView.
     */
    public void refreshUI();
}
