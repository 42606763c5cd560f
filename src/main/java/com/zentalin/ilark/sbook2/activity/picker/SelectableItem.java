/*
 * An album entry with a selection flag that starts false and is changed only through setIsSelect.
 */
package com.zentalin.ilark.sbook2.activity.picker;

import com.zentalin.ilark.bean.AlbumInfo;

import java.io.Serializable;

public class SelectableItem extends AlbumInfo implements Serializable {
	boolean selected=false;

	
	public boolean isSelect() {
		return selected;
	}
	
	public void setIsSelect(boolean select) {
		this.selected = select;
	}
	

}
