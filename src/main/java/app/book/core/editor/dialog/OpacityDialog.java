/*
 * Builds a one-row bar of title, slider and percent label in code, and makes the dialog window a
 * full-width, undimmed strip at the bottom. The slider's own listener always refreshes the label
 * first, then forwards each event to the one listener set through setOnSeekBarChangeListener. That
 * listener can be set or replaced at any time, before or after show. destroy drops it and closes
 * the window.
 */
package app.book.core.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A small non-modal bar at the bottom of the screen with a 0..100 opacity slider. The page
 * stays touchable behind it, so the change shows live.
 */
public class OpacityDialog extends Dialog {

    private final SeekBar seekBar;
    private final TextView valueLabel;
    private final LinearLayout root;
    /**
     * Null until set and again after destroy; every forwarding call checks for null.
     */
    private SeekBar.OnSeekBarChangeListener listener;

    public OpacityDialog(Context context, String title) {
        super(context);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels for this screen, e.g. 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xEEFFFFFF);

        TextView titleLabel = new TextView(context);
        titleLabel.setText(title);
        root.addView(titleLabel);

        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // A width of 0 with weight 1 makes the slider take all the width the two labels leave.
        root.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        valueLabel = new TextView(context);
        root.addView(valueLabel);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueLabel.setText(progress + "%");
                if (listener != null) {
                    listener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background, so only the row's own colour shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Touches outside the bar go to the window behind instead of being held by the dialog.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // The label is set here too because SeekBar calls onProgressChanged only when the value
        // changes, so setting the current value (e.g. 0 on a new bar) would leave the label empty.
        // Reading the value back also shows it after SeekBar clamps it to 0..100, e.g. 150 shows
        // 100%.
        valueLabel.setText(seekBar.getProgress() + "%");
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * Hides or shows the bar without closing the dialog.
     */
    public void setVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    public void destroy() {
        // Cleared before dismissing so no later slider event reaches the old listener.
        listener = null;
        if (isShowing()) {
            dismiss();
        }
    }
}
