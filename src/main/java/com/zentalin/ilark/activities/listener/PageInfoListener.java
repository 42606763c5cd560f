/*
 * Callback told to refresh the page information for a given index.
 */
package com.zentalin.ilark.activities.listener;

public interface PageInfoListener {
	void refreshPageInfo(int index);
}
