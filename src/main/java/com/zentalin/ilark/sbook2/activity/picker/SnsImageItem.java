/*
 * A date item built from an SNS image. It takes its local path from that image, keeps the SNS
 * object in snsImageInfo and copies its EXIF orientation. The SNS type starts null and the
 * original width and height start at 0 until their setters are called.
 */
package com.zentalin.ilark.sbook2.activity.picker;

import app.sns.loader.SnsImageLoader.SnsImage;
import app.base.core.type.SnsType;

public class SnsImageItem extends DateItem {
	private SnsType snsType;
	private int originalImgW = 0;
	private int originalImgH = 0;
	private int exifOrientation = 0;
	public SnsImage snsImageInfo;

	/**
	 * The orientation is copied once here, so later changes must go through setExifOrientation;
	 * changing snsImageInfo does not update it.
	 */
	public SnsImageItem(boolean dateColumn, SnsImage imageInfo) {
		super(dateColumn, imageInfo.getLocalFullPath());
		this.snsImageInfo = imageInfo;
		if (null != imageInfo) {
			this.exifOrientation = imageInfo.getExifOrientation();
		}
	}

	public int getExifOrientation() {
		return exifOrientation;
	}

	public int getOriginalImgH() {
		return originalImgH;
	}

	public int getOriginalImgW() {
		return originalImgW;
	}

	public SnsType getSnsType() {
		return snsType;
	}

	public void setExifOrientation(int exifOrientation) {
		this.exifOrientation = exifOrientation;
	}
	
	public void setOriginalImgH(int originalImgH) {
		this.originalImgH = originalImgH;
	}

	public void setOriginalImgW(int originalImgW) {
		this.originalImgW = originalImgW;
	}

	public void setSnsType(SnsType snsType) {
		this.snsType = snsType;
	}

}
