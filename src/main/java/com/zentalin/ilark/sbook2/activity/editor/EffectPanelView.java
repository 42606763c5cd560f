/*
 * Contract for the image effect panel: it exposes the seek bars for brightness, contrast,
 * saturation and opacity, the tab text views and column containers for the effect, opacity,
 * retouch and crop-rotate sections, the working bitmap, and setters that apply a filter number or
 * an adjustment.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public interface EffectPanelView {
	public LinearLayout getEffectColumns();
	public void setEffectFilter(int filterNo);
	
	/** 밝기 */
	public SeekBar getBrightnessSeekBar();
	/** 콘트라스트 */
	public SeekBar getContrastSeekBar();
	/** 채도 */
	public SeekBar getSaturationSeekBar();
	public SeekBar getOpacitySeekBar();
	
	public Bitmap getBitmap();
	
	public TextView getOpacityView();
	public void setOpacity(float floatValue);
	public LinearLayout getOpacityColumnContainer();
	public LinearLayout getEffectColumnContainer();
	
	// retouch
	public TextView getEffectView();
	public TextView getRetouchView();
	public LinearLayout getRetouchColumnContainer(); 
	
	public TextView getAutoRetouchView();
	public void setAutoRetouch();
	
	
	// crop view
	public TextView getCropRotateView();
	public LinearLayout getCropRotateColumnContainer();
	/**
	 * The three adjustments take the raw int progress, whereas setOpacity takes a float.
	 */
	public void setBrightness(int progress);
	public void setContrast(int progress);
	public void setSaturation(int progress);
	
}
