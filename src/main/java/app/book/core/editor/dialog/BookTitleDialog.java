/*
 * Builds the title and author dialog in code: two single-line inputs, each with a right-aligned
 * counter label, and cancel and OK buttons whose listeners the caller supplies. The max-length
 * setters store a limit and pass it to applyLimit, which installs a length filter and shows or
 * hides the counter; each CountWatcher then reads the stored limit on every edit to refresh its
 * label. Because the filter also applies to setText, setting a limit before the text cuts a longer
 * loaded value to the limit.
 */
package app.book.core.editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits the book's title and author inside the editor. A field whose macro the template lacks
 * is disabled; a length limit above 0 caps its input and shows a counter.
 */
public class BookTitleDialog extends Dialog {

    private final EditText titleInput;
    private final EditText authorInput;
    private final TextView titleLimit;
    private final TextView authorLimit;
    private final Button cancelButton;
    private final Button okButton;
    private int maxLengthBookTitle;
    private int maxLengthAuthor;

    public BookTitleDialog(Context context) {
        super(context);
        setTitle("제목 / 글쓴이");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // dp converts density-independent pixels to pixels, so 16 is 32 px at density 2.0; the
        // cast truncates any fraction.
        int padding = dp(16);
        root.setPadding(padding, padding, padding, dp(8));

        titleInput = new EditText(context);
        titleInput.setHint("제목");
        titleInput.setSingleLine(true);
        titleLimit = new TextView(context);
        titleLimit.setGravity(Gravity.END);
        root.addView(titleInput, matchWidth());
        root.addView(titleLimit, matchWidth());

        authorInput = new EditText(context);
        authorInput.setHint("글쓴이");
        authorInput.setSingleLine(true);
        authorLimit = new TextView(context);
        authorLimit.setGravity(Gravity.END);
        root.addView(authorInput, matchWidth());
        root.addView(authorLimit, matchWidth());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText("취소");
        okButton = new Button(context);
        okButton.setText("확인");
        buttons.addView(cancelButton);
        buttons.addView(okButton);
        root.addView(buttons, matchWidth());

        // Each watcher gets its own label and a flag saying which stored limit to read, so both
        // fields share one inner class.
        titleInput.addTextChangedListener(new CountWatcher(titleLimit, true));
        authorInput.addTextChangedListener(new CountWatcher(authorLimit, false));
        setContentView(root);
    }

    /**
     * Returns a fresh params object for each view: full row width and content height.
     */
    private LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Neither button closes the dialog by itself, so a listener must call dismiss when the dialog
     * should close.
     */
    public void setClickListener(View.OnClickListener cancelListener, View.OnClickListener okListener) {
        cancelButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);
    }

    public String getBookTitleText() {
        return titleInput.getText().toString();
    }

    public String getAuthorText() {
        return authorInput.getText().toString();
    }

    /**
     * null becomes empty text, so getBookTitleText never returns null afterwards; setText also
     * fires the watcher, which refreshes the counter when a limit is set.
     */
    public void setmBookTitleText(String title) {
        titleInput.setText(title != null ? title : "");
    }

    public void setmAuthorText(String author) {
        authorInput.setText(author != null ? author : "");
    }

    /**
     * The limit is stored before applyLimit so that the watcher uses the new value on every later
     * edit.
     */
    public void setMaxLengthBookTitle(int maxLength) {
        maxLengthBookTitle = maxLength;
        applyLimit(titleInput, titleLimit, maxLength);
    }

    public void setMaxLengthAuthor(int maxLength) {
        maxLengthAuthor = maxLength;
        applyLimit(authorInput, authorLimit, maxLength);
    }

    /**
     * Disabling only blocks editing; getBookTitleText still returns the current text.
     */
    public void setEnableTitleView(boolean enable) {
        titleInput.setEnabled(enable);
    }

    public void setEnableAuthorView(boolean enable) {
        authorInput.setEnabled(enable);
    }

    private void applyLimit(EditText input, TextView label, int maxLength) {
        // Example: a limit of 20 with "My trip" in the field shows "7/20", and typing past 20
        // characters is refused.
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            label.setText(input.length() + "/" + maxLength);
            label.setVisibility(View.VISIBLE);
        } else {
            // An empty filter array removes any earlier length filter, so a limit of 0 lifts the
            // cap; the counter is hidden rather than cleared.
            input.setFilters(new InputFilter[0]);
            label.setVisibility(View.GONE);
        }
    }

    /**
     * A non-static inner class, so it reads the outer limit fields at edit time rather than a copy
     * taken at construction.
     */
    class CountWatcher implements TextWatcher {
        private final TextView label;
        private final boolean title;

        CountWatcher(TextView label, boolean title) {
            this.label = label;
            this.title = title;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reading the field on each change lets a later max-length call take effect without
            // replacing the watcher; with a limit of 0 the label is left alone, since applyLimit
            // has already hidden it.
            int max = title ? maxLengthBookTitle : maxLengthAuthor;
            if (max > 0) {
                label.setText(s.length() + "/" + max);
            }
        }
    }
}
