/*
 * Screen where the user enters a book's title and author. onCreate picks a navigator based on
 * whether GlobalConfig reports the smart photobook editor, binds the views, and then loadBookInfo
 * applies the stored values to the fields. Those values come from the BookEditor: title, author,
 * length limits and the title and author macro flags. Pressing next runs saveBookTitleInfo, which
 * removes characters that StringUtils.removeUnicodeIcon strips and writes both values back to the
 * BookEditor. It then calls the navigator directly, or shows a warning and passes onSaveConfirmed,
 * which calls the navigator, to that dialog. The manual navigator asks through a confirm dialog
 * whether to open the editor or SmartBuildActivity.
 */
package com.zentalin.ilark.sbook2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.zentalin.ilark.activities.SmartBuildActivity;
import com.zentalin.ilark.activities.listener.NextActivityListener;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.stopbook.R;

import app.dialog.DialogHelper;
import app.calendar.BookEditor;
import app.book.core.editor.dialog.ConfirmDialog;
import app.book.core.util.DisplayUtils;
import app.book.core.util.StringUtils;

public class BookTitleActivity extends AppCompatActivity {

    private TextInputEditText titleInput;
    private TextInputEditText authorInput;
    private TextView titleLimitView;
    private TextView authorLimitView;
    private View nextButton;
    private ConfirmDialog confirmDialog;
    /**
     * Set once in onCreate, before any click can reach goNextActivity.
     */
    NextActivityListener navigator;
    String titleText = null;
    String authorText = null;
    /**
     * 0 means no limit: applyLimit installs a length filter only for values above zero.
     */
    int titleMaxLength = 0;
    int authorMaxLength = 0;


    private void applyTitleLimit(int titleMaxLength) {
        applyLimit(titleInput, titleLimitView, titleMaxLength);
    }

    private void showConfirmDialog(View.OnClickListener onClickL, View.OnClickListener onClickR) {
        createConfirmDialog(onClickL, onClickR);
        confirmDialog.show();
    }

    private void showDeleteWarning(DialogInterface.OnClickListener onClickListener) {
        DialogHelper.resultDialog(this, "알림", "입력된 이모티콘, 특수문자는 실제 상품 제작시 인쇄되지 않을 수 있어 삭제되었습니다. ", onClickListener)
                .show();
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    private void goNextActivity() {
        navigator.nextActivity();
    }

    private void initView() {
        titleInput = findViewById(R.id.inputTextTitle);
        authorInput = findViewById(R.id.inputTextAuthor);
        titleLimitView = findViewById(R.id.limitTitle);
        authorLimitView = findViewById(R.id.limitAuthor);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this::onNextClicked);
        // Tapping the background outside the fields hides the soft keyboard.
        findViewById(R.id.rootContainer).setOnClickListener(this::onRootClicked);
    }

    /**
     * The dialog is built only on the first call, so the content and the two listeners given then
     * are kept for later calls.
     */
    private void createConfirmDialog(View.OnClickListener onClickL, View.OnClickListener onClickR) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setContent("사진 자동 조정 기능을 사용하겠습니까? \n " +
                                                "이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.");
            confirmDialog.setLeftButtonClickListener("아니오", onClickL);
            confirmDialog.setRightButtonClickListener("예", onClickR);
        }
    }

    private void onNextClicked(View v) {
        // onSaveConfirmed is reached only through the warning dialog; when nothing was removed,
        // saveBookTitleInfo navigates by itself.
        saveBookTitleInfo(this::onSaveConfirmed);
    }

    private void onRootClicked(View v) {
        DisplayUtils.hideKeyboard(v, getApplicationContext());
    }

    private void onSaveConfirmed(DialogInterface dialogInterface, int i) {
        goNextActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_title);
        // The navigator and views must be set up before loadBookInfo, because the fill and limit
        // helpers skip their work while the views are null.
        navigator = ((GlobalConfig)getApplicationContext()).isSmartPhotobookEditor() ?
                        new SmartBuildNavigator() : new ManualEditNavigator();
        initView();
        loadBookInfo();
    }

    private void loadBookInfo() {
        BookEditor bookEditor = ((GlobalConfig)getApplicationContext()).getBookControl();
        // Without a BookEditor the fields stay empty, editable and unlimited.
        if (bookEditor == null) {
            return;
        }

        bookEditor.loadBookTitleAndAuthor();
        setmBookTitleText(bookEditor.getBookTitle());
        setmAuthorText(bookEditor.getBookAuthor());

        // A limit of 0 or below leaves the matching field without a length filter.
        int maxLengthBookTitle = bookEditor.getmTitleInputLimit();
        int maxLengthAuthor = bookEditor.getmAuthorInputLimit();
        setMaxLengthBookTitle(maxLengthBookTitle);
        setMaxLengthAuthor(maxLengthAuthor);

        // A field is editable only when the book has a matching title or author macro; otherwise
        // it is disabled and shows a placeholder hint.
        boolean isEnableTitleView = bookEditor.isExistTitleMacro();
        boolean isEnableAuthorView = bookEditor.isExistAuthorMacro();
        setEnableTitleView(isEnableTitleView);
        setEnableAuthorView(isEnableAuthorView);
        fillTitleField();
        fillAuthorField();
        // The limits are applied after the text is set, so the filter governs later edits and does
        // not cut text that was already loaded.
        applyTitleLimit(titleMaxLength);
        applyAuthorLimit(authorMaxLength);
    }

    private void fillAuthorField() {
        String author = authorText;
        if (authorInput != null) {
            authorInput.setText(author);
        }
    }

    private void fillTitleField() {
        String bookTitle = titleText;
        if (titleInput != null) {
            titleInput.setText(bookTitle);
        }
    }

    /**
     * An enabled field gets its hint cleared; a disabled one shows a small italic placeholder
     * instead.
     */
    private void setFieldEnabled(TextInputEditText view, boolean isEnable) {
        if (view == null) {
            return;
        }

        if (view != null) {
            view.setEnabled(isEnable);
        }
        view.setHint(isEnable ? null : Html.fromHtml("<small><i>사용할 수 없음</i></small>"));
    }

    public void setEnableAuthorView(boolean isEnable) {
        setFieldEnabled(authorInput, isEnable);
    }

    private void applyAuthorLimit(int authorMaxLength) {
        applyLimit(authorInput, authorLimitView, authorMaxLength);
    }

    /**
     * With a limit of 20, the label reads "(20자)" and the input accepts at most 20 characters.
     * With 0 or less, only the label's hint is cleared and the input's filters are left as they
     * were.
     */
    private void applyLimit(TextInputEditText input, TextView limitView, int limit) {
        if (input == null || limitView == null) {
            return;
        }

        if (limit > 0) {
            String limitString = "(" + String.valueOf(limit) + "자)";
            limitView.setText(limitString);;
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
        } else {
            limitView.setHint("");
        }
    }

    /**
     * Returns null only when the view is not bound; otherwise it returns the current text, which
     * may be empty.
     */
    public String getAuthorText() {
        String author = null;
        if (authorInput != null) {
            author = authorInput.getText().toString();
        }

        return author;
    }

    public String getBookTitleText() {
        String bookTitle = null;
        if (titleInput != null) {
            bookTitle = titleInput.getText().toString();
        }

        return bookTitle;
    }

    public void setEnableTitleView(boolean isEnable) {
        setFieldEnabled(titleInput, isEnable);
    }

    /**
     * Does nothing, not even navigation, when no BookEditor exists. A null text skips filtering.
     * If either field loses characters to filtering, removed becomes true. For example, an
     * unchanged title with a changed author still shows the warning.
     */
    public void saveBookTitleInfo(DialogInterface.OnClickListener ok) {
        boolean removed = false;
        BookEditor bookEditor = ((GlobalConfig)getApplicationContext()).getBookControl();
        if (bookEditor == null) {
            return;
        }

        String bookTitle = getBookTitleText();
        String author = getAuthorText();
        if (bookTitle != null) {
            String filteredBookTitle = StringUtils.removeUnicodeIcon(bookTitle, getApplicationContext());
            if (!bookTitle.equals(filteredBookTitle)) {
                bookTitle = filteredBookTitle;
                removed = true;
            }
        }

        if (author != null) {
            String filteredAuthor = StringUtils.removeUnicodeIcon(author, getApplicationContext());
            if (!author.equals(filteredAuthor)) {
                author = filteredAuthor;
                removed = true;
            }
        }

        // The filtered values are saved before any dialog appears, so the BookEditor holds the
        // cleaned text whichever way the screen is left.
        bookEditor.setBookTitle(bookTitle);
        bookEditor.setBookAuthor(author);
        bookEditor.updateBookTitleAndAuthor();

        // On the warning path, navigation waits for the dialog listener passed in as ok.
        if (removed == true) {
            showDeleteWarning(ok);
        } else {
            goNextActivity();
        }
    }

    /**
     * Stores the value only; it takes effect when applyAuthorLimit runs in loadBookInfo.
     */
    public void setMaxLengthAuthor(int maxLengthAuthor) {
        this.authorMaxLength = maxLengthAuthor;
    }

    public void setMaxLengthBookTitle(int maxLengthBookTitle) {
        this.titleMaxLength = maxLengthBookTitle;
    }

    /**
     * Also pushes the text into the field right away, if the view is bound.
     */
    public void setmBookTitleText(String bookTitle) {
        this.titleText = bookTitle;
        fillTitleField();
    }

    public void setmAuthorText(String author) {
        this.authorText = author;
        fillAuthorField();
    }

    /**
     * Used in smart photobook editor mode; it finishes this screen so that back navigation does
     * not return to it.
     */
    class SmartBuildNavigator implements NextActivityListener {
        @Override
        public void nextActivity() {
            Intent intent = new Intent(BookTitleActivity.this, SmartBuildActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Defers the choice to the confirm dialog: the left button opens the editor, the right button
     * opens smart build.
     */
    class ManualEditNavigator implements NextActivityListener {
        @Override
        public void nextActivity() {
            showConfirmDialog(this::openEditor, this::openSmartBuild);
        }

        /**
         * Both handlers follow the same order and differ only in the target activity. Each
         * dismisses the dialog, starts the target, finishes this screen, then calls
         * Sbook2AlbumSelectorActivity.finishImageSelectActivity.
         */
        private void openEditor(View v) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }

            Intent intent = new Intent(BookTitleActivity.this, Sbook2EditActivity.class);
            startActivity(intent);
            finish();
            Sbook2AlbumSelectorActivity.finishImageSelectActivity();
        }

        private void openSmartBuild(View v) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }

            Intent intent = new Intent(BookTitleActivity.this, SmartBuildActivity.class);
            startActivity(intent);
            finish();
            Sbook2AlbumSelectorActivity.finishImageSelectActivity();
        }
    }
}
