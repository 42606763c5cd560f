/*
 * Shared base for the frame renderers: it holds the rotatable bounds, the angle and two lazily
 * built handle rects, and destroy drops them.
 */
package app.render.element;

import android.graphics.RectF;

import app.geometry.AngleBounds;

public class FrameBase {
	protected AngleBounds bounds;
	protected RectF zoomArea;
	protected RectF rotateArea;
	protected float angle=0;

	public void destroy() {
		// 执行清理操作

		bounds = null;
		zoomArea = null;
		rotateArea = null;

	}

	public float getAngle() {
		return angle;
	}

	public RectF getCoord() {
		return bounds;
	}

	/**
	 * Built once, from bounds and angle, on the first call that finds bounds set. Later calls
	 * return that same rect even if dist or angle has changed.
	 */
	public RectF rotateHandleArea(float dist) {

		if (rotateArea == null) {
			if (bounds != null)
				rotateArea = bounds.getRotateHandlePoint(angle).toRectF(dist);
		}
		return rotateArea;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public RectF zoomHandleArea(float dist) {

		if (zoomArea == null) {
			if (bounds != null)
				zoomArea = bounds.getZoomHandlePoint(angle).toRectF(dist);
		}
		return zoomArea;
	}

}
