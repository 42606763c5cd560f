/*
 * Callback for a result code and an int task type, with the string constant TASK_LOGIN.
 */
package com.zentalin.ilark.activities.listener;

public interface TaskResultListener {
	
	public static final String TASK_LOGIN = "login";
	
	void taskResult(int resultCode, int taskType);
}
