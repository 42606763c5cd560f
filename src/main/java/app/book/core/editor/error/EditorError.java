/*
 * Passes the code straight to ErrorMessages and returns its text unchanged.
 */
package app.book.core.editor.error;

import app.error.ErrorMessages;

/**
 * The editor's error texts: the app's error messages by code.
 */
public class EditorError {
    public static String getErrorMassage(int errorCode) {
        return ErrorMessages.getErrorMassage(errorCode);
    }
}
