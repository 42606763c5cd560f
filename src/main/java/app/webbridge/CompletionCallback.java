/*
 * Callback that receives a finished operation's result as an untyped Object.
 */
package app.webbridge;

public interface CompletionCallback {
    void complete(Object data);
}
