/*
 * Interface the resource group manager uses to reach the host's group strip and item area, and to
 * report a tapped resource.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

public interface ResourceContainer {
	public LinearLayout getmResourceGroupContainer();

	public FrameLayout getmResourceItemContainer();
	
	public void selectResource(Object resource);
}
