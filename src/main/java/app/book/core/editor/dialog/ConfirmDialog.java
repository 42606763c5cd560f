/*
 * Builds a non-cancelable dialog in code with no window title: a title view, a content view and
 * two buttons, all hidden at first. setTitle and setContent show their views only for non-null
 * text. The button setters label a button, attach its listener and make it visible; the dialog
 * never closes by itself, so a listener must dismiss it. Back press and outside touch cannot
 * cancel it, so with no button set nothing on screen can close it.
 */
package app.book.core.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a title, a text and up to two buttons (left and right). A button shows only
 * once its label and listener are set; the listener decides whether the dialog closes.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final Button leftButton;
    private final Button rightButton;

    public ConfirmDialog(Context context) {
        super(context);
        // The feature request comes before setContentView, as Android requires for window
        // features; the visible title comes from titleView instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);

        int pad = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is half the rest, so at density 2.0 the three other sides get 40 px and
        // the bottom gets 20 px.
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        leftButton = new Button(context);
        leftButton.setVisibility(View.GONE);
        rightButton = new Button(context);
        rightButton.setVisibility(View.GONE);
        // The row is end-aligned and GONE views take no space, so a single visible button sits at
        // the far end whichever one it is.
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        root.addView(buttons);

        setContentView(root);
    }

    private static int dp(Context context, int value) {
        // Math.round rounds to the nearest pixel: 20 dp at density 1.33 is 26.6, which gives 27
        // px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * An overload of Dialog.setTitle: a String argument lands here and fills titleView, because
     * the window title is turned off. An empty string still shows the view; only null hides it.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
        contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the content colour can be changed; the title stays black.
     */
    public void setContentTextColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * Calling again replaces the label and listener; with a null listener the button still shows
     * but clicking it does nothing.
     */
    public void setLeftButtonClickListener(String label, View.OnClickListener listener) {
        leftButton.setText(label);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonClickListener(String label, View.OnClickListener listener) {
        rightButton.setText(label);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }
}
