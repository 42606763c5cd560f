/*
 * Stand-in for Play services Tasks (com.google.android.gms.tasks.TaskCompletionSource): the
 * producer side of a Task, used by the other stand-ins to complete the tasks they hand out.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task.Impl<TResult> task = new Task.Impl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.finish(result, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception e) {
        if (!task.finish(null, e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
