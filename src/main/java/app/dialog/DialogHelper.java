/*
 * Builds the app's alert dialogs on AlertDialog.Builder. The retry and error forms build on one
 * another, and every dialog except the exit question is set so that only a button can close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import album.config.UploadResponse;

/**
 * The app's standard alert dialogs. Each returns the builder, so the caller can still change it
 * before calling show(). A null listener just closes the dialog.
 */
public class DialogHelper {

    private static final String OK = "확인";
    private static final String RETRY = "재시도";
    private static final String CANCEL = "취소";
    private static final String NOTICE = "알림";
    private static final String ERROR = "오류";

    /** A message with one OK button. */
    public static AlertDialog.Builder resultDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        // Uses the notice title and leaves the building to the four-argument form.
        return resultDialog(context, NOTICE, msg, listener);
    }

    /** A titled message with one OK button. */
    public static AlertDialog.Builder resultDialog(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable: the back key and outside taps do nothing, so the dialog closes only
        // through OK, which calls the listener if there is one.
        builder.setCancelable(false);
        builder.setPositiveButton(OK, listener);
        return builder;
    }

    /** An error message whose only button retries (calls the listener). */
    public static AlertDialog.Builder retryDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ERROR);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(RETRY, listener);
        return builder;
    }

    /** An error message with a retry button (the listener) and a cancel button that only closes. */
    public static AlertDialog.Builder taskRetryDialog_addCancelBtn(Context context, String msg, DialogInterface.OnClickListener listener) {
        // Starts from retryDialog, so it inherits the error title, the retry button and the
        // non-cancelable setting.
        AlertDialog.Builder builder = retryDialog(context, msg, listener);
        // A null listener still dismisses the dialog when the button is tapped.
        builder.setNegativeButton(CANCEL, null);
        return builder;
    }

    /**
     * The shop server's refusal of a request: its result code and message, with retry (the
     * listener) and cancel.
     */
    public static AlertDialog.Builder resErrorDialog(Context context, UploadResponse response, DialogInterface.OnClickListener listener) {
        String msg;
        if (response == null) {
            msg = "서버 응답이 없습니다.";
        } else {
            // Puts the code in brackets before the message: code 3 with message busy gives [3]
            // busy, and a null message leaves just [3] and a space.
            msg = "[" + response.getResCode() + "] " + (response.getMessage() != null ? response.getMessage() : "");
        }
        return taskRetryDialog_addCancelBtn(context, msg, listener);
    }

    /** Asks whether to leave the app; OK calls the listener, cancel only closes. */
    public static AlertDialog.Builder createExitDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(NOTICE);
        builder.setMessage("앱을 종료하시겠습니까?");
        builder.setPositiveButton(OK, listener);
        // Unlike the others, cancelable stays at the builder's default, so the back key also
        // closes this dialog.
        builder.setNegativeButton(CANCEL, null);
        return builder;
    }
}
