/*
 * Builds the text-edit dialog in code: font type and size spinners, three alignment buttons, a
 * multi-line input, a max-length label and cancel and OK buttons. These views are handed to a
 * TextEditPresenter through the TextEditView methods, so the presenter fills and drives them. OK
 * hides the keyboard, has the presenter save, dismisses the dialog and passes the presenter's
 * result to the completion listener, while cancel only dismisses. finish marks the dialog closed
 * so that any later show does nothing.
 */
package app.book.core.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.editor.TextEditPresenter;
import com.zentalin.ilark.sbook2.activity.editor.TextEditView;

import app.calendar.TaskListener;

/**
 * Edits the selected text box: its text, font, size and alignment, through TextEditPresenter.
 * OK saves into the text element and reports to the completion listener whether emoji or special
 * characters had to be removed (Boolean).
 */
public class InputTextDialog extends Dialog implements TextEditView {

    private final EditText textInput;
    private final Spinner fontSizeSpinner;
    private final Spinner fontTypeSpinner;
    private final Button alignLeft;
    private final Button alignCenter;
    private final Button alignRight;
    private final LinearLayout maxLabelContainer;
    private final TextView maxLabel;
    private final Button okButton;
    private TextEditPresenter presenter;
    /**
     * completion may stay null; onConfirm then still saves and closes, but reports nothing.
     */
    private TaskListener completion;
    /**
     * closed is set only by finish and checked only by show, and never reset, so once the
     * presenter finishes the dialog it can't be shown again.
     */
    private boolean closed;

    public InputTextDialog(Context context) {
        super(context);
        setTitle("글자 입력");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        root.setPadding(padding, padding, padding, dp(8));

        LinearLayout fontRow = new LinearLayout(context);
        fontTypeSpinner = new Spinner(context);
        fontSizeSpinner = new Spinner(context);
        // A zero width with weight 1 splits the row evenly between the two spinners; the alignment
        // row uses the same layout for three equal buttons.
        fontRow.addView(fontTypeSpinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        fontRow.addView(fontSizeSpinner, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(fontRow);

        LinearLayout alignRow = new LinearLayout(context);
        alignLeft = new Button(context);
        alignLeft.setText("왼쪽");
        alignCenter = new Button(context);
        alignCenter.setText("가운데");
        alignRight = new Button(context);
        alignRight.setText("오른쪽");
        alignRow.addView(alignLeft, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        alignRow.addView(alignCenter, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        alignRow.addView(alignRight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(alignRow);

        textInput = new EditText(context);
        textInput.setMinLines(2);
        // Top-start gravity keeps the text at the top-left when the box is taller than its
        // content.
        textInput.setGravity(Gravity.TOP | Gravity.START);
        root.addView(textInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        maxLabelContainer = new LinearLayout(context);
        maxLabelContainer.setGravity(Gravity.END);
        maxLabel = new TextView(context);
        maxLabelContainer.addView(maxLabel);
        root.addView(maxLabelContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText("취소");
        // Cancel dismisses without calling the presenter or the completion listener, so nothing is
        // saved or reported.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton = new Button(context);
        okButton.setText("확인");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // The cast requires the application object to be a GlobalConfig; any other Application
        // class throws ClassCastException here.
        GlobalConfig globalConfig = (GlobalConfig) context.getApplicationContext();
        // The presenter is created only after every view field is assigned, so any getter it calls
        // returns a real view.
        presenter = new TextEditPresenter(this, context, globalConfig.getBookControl(), textInput);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public void setYesButtonCompletion(TaskListener listener) {
        this.completion = listener;
    }

    @Override
    public void show() {
        // The presenter closes the dialog at once when no text box is selected.
        if (!closed) {
            super.show();
        }
    }

    private void onConfirm() {
        // The steps run in a fixed order: keyboard, save, dismiss, then report, so the listener
        // runs only after the text is stored and the dialog closed.
        presenter.hideKeyboard(getContext());
        boolean removed = presenter.save(getContext());
        dismiss();
        if (completion != null) {
            completion.onTaskComplete(removed);
        }
    }

    @Override
    public void confirmButtonVisible(boolean visible) {
        // The flag only enables or disables OK; the button stays on screen either way.
        okButton.setEnabled(visible);
    }

    @Override
    public Spinner getFontSizeSpinner() {
        return fontSizeSpinner;
    }

    @Override
    public Spinner getFontTypeSpinner() {
        return fontTypeSpinner;
    }

    @Override
    public Button getTextAlignLeft() {
        return alignLeft;
    }

    @Override
    public Button getTextAlignRight() {
        return alignRight;
    }

    @Override
    public Button getTextAlignCenter() {
        return alignCenter;
    }

    @Override
    public void finish() {
        // closed is set before dismiss, so a show call that comes after the presenter has finished
        // is ignored.
        closed = true;
        dismiss();
    }

    @Override
    public void showError(String msg) {
        // Errors appear as a short toast over the dialog instead of closing it, so editing can go
        // on.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public TextView getMaxLabelView() {
        return maxLabel;
    }

    @Override
    public LinearLayout getMaxLabelContainer() {
        return maxLabelContainer;
    }
}
