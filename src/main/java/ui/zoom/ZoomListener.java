/*
 * Callbacks that receive a focus point and scale at three zoom stages.
 */
package ui.zoom;

/**
 * 图片缩放时状态监听
 */

public interface ZoomListener {

    void onZoomStarted(float focusX, float focusY, float scale);

    void onZooming(float focusX, float focusY, float scale);

    void onZoomEnded(float focusX, float focusY, float scale);
}
