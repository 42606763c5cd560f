package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * Outcome of a task: a result code (0 when fine, negative on failure), a message for the user
 * and any data the task hands back.
 */
public class TaskResult implements Serializable {

    private int resultCode;
    private String msg;
    private Object data;

    public TaskResult() {
        this.resultCode = 0;
        this.msg = "";
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
