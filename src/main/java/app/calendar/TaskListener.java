/*
 * Callbacks reporting a task's start, its progress against a maximum and its completion.
 */
package app.calendar;

public interface TaskListener {
    public void onTaskStart();
    public void onTaskComplete(Object result);
    public void onProgressUpdate(int progress, int max, Object result);
}
