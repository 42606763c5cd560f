/*
 * An image file entry for the picker that adds a date-column flag, a selection flag and year,
 * month and day strings, which start as zero-filled text.
 */
package com.zentalin.ilark.sbook2.activity.picker;

import com.zentalin.ilark.bean.ImageFileInfo;

import java.io.Serializable;

public class DateItem extends ImageFileInfo implements Serializable {

	private boolean dateColumn = false;

	
	private boolean selected=false;

	private String year = "0000";
	private String month = "00";
	private String day = "00";

	public DateItem(boolean dateColumn, String localFullPath){
		super(localFullPath);
		this.dateColumn = dateColumn;
	}
	
	
	/**
	 * Joins the parts with no separators, so the defaults give "00000000". The setters do not
	 * check width, so shorter parts give a shorter string.
	 */
	public String getDate() {
		return year + month + day;
	}

	public String getDd() {
		return day;
	}

	public String getMm() {
		return month;
	}

	

	public String getYear() {
		return year;
	}

	public boolean isDateColumn() {
		return dateColumn;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDd(String day) {
		this.day = day;
	}

	public void setIsDateColumn(boolean dateColumn) {
		this.dateColumn = dateColumn;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}

	public void setMm(String month) {
		this.month = month;
	}

	public void setYear(String year) {
		this.year = year;
	}

	/**
	 * True only when the image path ends in jpg, jpeg or png, ignoring case. A null path returns
	 * false. The check is on the suffix only, without the dot.
	 */
	public boolean supportImage() {
		String path = getImageSrcPath();

		if (null != path) {
			String lowerPath = path.toLowerCase();
			if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
				return true;
			}
		}
		return false;
	}

}
