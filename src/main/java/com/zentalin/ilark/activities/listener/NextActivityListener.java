/*
 * Callback interface that declares one no-argument method, nextActivity.
 */
package com.zentalin.ilark.activities.listener;

public interface NextActivityListener {
	void nextActivity();
}
