/*
 * Callback through which a task reports its id, result code and payload.
 */
package com.zentalin.ilark.activities;

public interface TaskResultListener {
    public void taskResult(int id, int result, Object data);
}
