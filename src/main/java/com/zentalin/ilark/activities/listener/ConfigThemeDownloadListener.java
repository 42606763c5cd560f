/*
 * Callback asked to start downloading the config from a given URL.
 */
package com.zentalin.ilark.activities.listener;

public interface ConfigThemeDownloadListener {
	void runConfigThemeDownload(String configUrl);
}
