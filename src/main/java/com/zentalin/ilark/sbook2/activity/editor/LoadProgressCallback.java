/*
 * Host hooks that show and hide loading progress around face detection.
 */
package com.zentalin.ilark.sbook2.activity.editor;

public interface LoadProgressCallback {
    public void showLoadProgress();
    public void dismissLoadProgress();
}
