/*
 * Turns a WebView certificate error into a yes/no dialog and settles the pending load by calling
 * proceed or cancel on the handler. The error's primary kind picks the message. The positive
 * button proceeds, while the negative button, backing out of the dialog and any failure to show it
 * all cancel.
 */
package app.module.core.ui.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Asks the user whether to go on to a page whose certificate is not trusted. Without an answer
 * (or with no window to ask in) the load is cancelled.
 */
public class SslErrorHelper {

    public static void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error, Context context) {
        // With no context no dialog can be built, so the load is refused at once rather than left
        // waiting.
        if (context == null) {
            handler.cancel();
            return;
        }
        String message;
        // A null error maps to -1, which no case matches, so it gets the general message.
        switch (error != null ? error.getPrimaryError() : -1) {
            case SslError.SSL_UNTRUSTED:
                message = "신뢰할 수 없는 인증서입니다.";
                break;
            case SslError.SSL_EXPIRED:
                message = "만료된 인증서입니다.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "인증서의 호스트 이름이 일치하지 않습니다.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "아직 유효하지 않은 인증서입니다.";
                break;
            default:
                message = "인증서 오류가 발생했습니다.";
                break;
        }
        message += " 계속하시겠습니까?";
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("SSL");
            builder.setMessage(message);
            builder.setPositiveButton("계속", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            // The back key or a touch outside closes the dialog without a button, and that counts
            // as a refusal.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            builder.show();
        } catch (RuntimeException e) {
            handler.cancel();
        }
    }
}
