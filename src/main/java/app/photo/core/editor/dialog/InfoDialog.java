/*
 * Builds its whole layout in code: a window with no title holding a text line and an end-aligned
 * button that dismisses the dialog unless the caller swaps its listener.
 */
package app.photo.core.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A notice with one OK button.
 */
public class InfoDialog extends Dialog {

    private final TextView contentView;
    private final Button okButton;

    public InfoDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is why this comes first;
        // requested later it would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels for this screen; at density 2 that is 32 px, with 16 px below
        // the button.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding / 2);

        contentView = new TextView(context);
        root.addView(contentView);

        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(okButton, buttonParams);
        setContentView(root);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * The given listener replaces the dismissing one, so it must dismiss the dialog itself to
     * close it; a null text keeps the current label.
     */
    public void setOkButtonClickListener(String text, View.OnClickListener listener) {
        if (text != null) {
            okButton.setText(text);
        }
        okButton.setOnClickListener(listener);
    }
}
