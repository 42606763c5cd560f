/*
 * Callback that receives a request code, a result code and any result data.
 */
package com.zentalin.ilark.activities.handler.result;

public interface ResultTaskListener {
	void resultTask(int requestCode, int taskResult, Object resultData);
}
