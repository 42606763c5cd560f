/*
 * ConfigDownAcitivity implements this to start ConfigDownloader's open cart file task.
 */
package com.zentalin.ilark.activities.listener;

public interface OpenCartFileListener { 
	void runOpenCartFileTask();
}
