/*
 * Builds a colour chooser dialog entirely in code, with one colour, selectColor, as its state.
 * Taps on swatches and moves of the sliders both write selectColor and call updateViews, which
 * repaints the preview and moves the sliders to match. The updating flag stops those slider moves
 * made in code from feeding back. setSelectColor may be called before the dialog is shown, because
 * the views exist only after onCreate and are synced there.
 */
package lib.common.app.book.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour: a palette of swatches plus red, green and blue sliders, with a preview. OK
 * reports the colour to the ColorSelectListener.
 */
public class ColorPickerDialog extends Dialog {

    /**
     * 24 swatches at six per row make four rows.
     */
    static final int[] PALETTE = {
            0xFFFFFFFF, 0xFFEEEEEE, 0xFFBDBDBD, 0xFF757575, 0xFF424242, 0xFF000000,
            0xFFFFCDD2, 0xFFF44336, 0xFFB71C1C, 0xFFFFE0B2, 0xFFFF9800, 0xFFE65100,
            0xFFFFF9C4, 0xFFFFEB3B, 0xFFF57F17, 0xFFC8E6C9, 0xFF4CAF50, 0xFF1B5E20,
            0xFFBBDEFB, 0xFF2196F3, 0xFF0D47A1, 0xFFE1BEE7, 0xFF9C27B0, 0xFF4A148C,
    };

    /**
     * Stays white until a swatch, a slider or setSelectColor replaces it.
     */
    private int selectColor = Color.WHITE;
    private ColorSelectListener colorSelectListener;
    private View preview;
    private SeekBar[] sliders;
    /**
     * True only while updateViews is setting the slider positions.
     */
    private boolean updating;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    /**
     * The colour shown first, as "#RRGGBB" (or "RRGGBB"); an unreadable value leaves white.
     */
    public void setSelectColor(String hexColor) {
        if (hexColor == null || hexColor.isEmpty()) {
            return;
        }
        try {
            // A value without "#" gets one, so "FF8800" becomes "#FF8800" before parsing;
            // Color.parseColor throws IllegalArgumentException for a format it does not know.
            selectColor = Color.parseColor(hexColor.startsWith("#") ? hexColor : "#" + hexColor);
        } catch (IllegalArgumentException e) {
            // keeps the previous colour
        }
        // Before onCreate this does nothing, and the views take up the colour when onCreate calls
        // updateViews.
        updateViews();
    }

    public int getSelectColor() {
        return selectColor;
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    private int dp(int value) {
        // Converts dp to pixels for this display and drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setTitle("배경색");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(8));

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));

        GridLayout palette = new GridLayout(context);
        palette.setColumnCount(6);
        for (final int color : PALETTE) {
            View swatch = new View(context);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setStroke(1, Color.GRAY);
            swatch.setBackground(drawable);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each swatch's listener captures its own palette entry through the final loop
                    // variable.
                    selectColor = color;
                    updateViews();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(36);
            params.height = dp(36);
            params.setMargins(dp(2), dp(2), dp(2), dp(2));
            palette.addView(swatch, params);
        }
        LinearLayout.LayoutParams paletteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paletteParams.gravity = Gravity.CENTER_HORIZONTAL;
        paletteParams.topMargin = dp(8);
        root.addView(palette, paletteParams);

        String[] labels = {"R", "G", "B"};
        sliders = new SeekBar[3];
        for (int i = 0; i < 3; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            row.addView(label, new LinearLayout.LayoutParams(dp(24), ViewGroup.LayoutParams.WRAP_CONTENT));
            SeekBar slider = new SeekBar(context);
            slider.setMax(255);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Changes made by updateViews are ignored here. Without this, setting the red
                    // slider would rebuild the colour from green and blue sliders that still hold
                    // old values, and overwrite the new colour.
                    if (updating) {
                        return;
                    }
                    // The colour is rebuilt from all three sliders at full opacity; for example,
                    // 255, 128, 0 gives the same colour as "#FF8000".
                    selectColor = Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
                    updateViews();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            sliders[i] = slider;
            // Zero width with weight 1 gives each slider the room left in the row after the 24dp
            // label.
            row.addView(slider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(row);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the red, green and blue parts reach the listener, so any alpha is dropped.
                dismiss();
                if (colorSelectListener != null) {
                    colorSelectListener.onSelectColor(Color.red(selectColor), Color.green(selectColor), Color.blue(selectColor));
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        setContentView(root);
        // Syncs the preview and sliders with a colour that was set before the dialog was created.
        updateViews();
    }

    private void updateViews() {
        if (preview == null) {
            return;
        }
        // Alpha is forced to full, so a colour parsed with alpha still shows solid in the preview.
        preview.setBackgroundColor(selectColor | 0xFF000000);
        updating = true;
        sliders[0].setProgress(Color.red(selectColor));
        sliders[1].setProgress(Color.green(selectColor));
        sliders[2].setProgress(Color.blue(selectColor));
        updating = false;
    }
}
