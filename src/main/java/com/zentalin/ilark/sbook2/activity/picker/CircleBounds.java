/*
 * An ImagePoint with a fixed radius of 15 that can build its bounding square in image coordinates.
 */
package com.zentalin.ilark.sbook2.activity.picker;

import android.graphics.RectF;

import app.shared.core.book.image.ImagePoint;

public class CircleBounds extends ImagePoint {
	public static final int RADIUS_DEFAULT = 15;
	final public int RADIUS = 15;
	
	public CircleBounds(){
		super();
	}
	
	/**
	 * The radius is divided by scale so the square keeps the same on-screen size; a scale of 0
	 * counts as 1. For example, a point at (100, 50) with scale 3 gives left 95, right 105, top
	 * 45, bottom 55.
	 */
	public RectF toRectF(float scale) {
		float x = this.x, y = this.y;
		float s = scale == 0 ? 1 : scale;
		
		RectF rect = new RectF();
		
		rect.left = x - (float)RADIUS/s;
		rect.top = y - (float)RADIUS/s;
		rect.right = x + (float)RADIUS/s;
		rect.bottom = y + (float)RADIUS/s;
		
		return rect;
	}

}
