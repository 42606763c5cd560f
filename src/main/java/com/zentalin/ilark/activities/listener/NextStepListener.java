/*
 * Callback that declares one no-argument nextActivity method, the same as NextActivityListener.
 */
package com.zentalin.ilark.activities.listener;

public interface NextStepListener {
	void nextActivity();
}
