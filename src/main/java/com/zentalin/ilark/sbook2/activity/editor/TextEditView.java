/*
 * Screen-side contract the presenter drives: it supplies the spinners, alignment buttons and
 * max-length views, and accepts confirm visibility, error and close requests.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public interface TextEditView {

	public void confirmButtonVisible(boolean b);

	public Spinner getFontSizeSpinner();

	public Spinner getFontTypeSpinner();

	public Button getTextAlignLeft();

	public Button getTextAlignRight();

	public Button getTextAlignCenter();

	public void finish();

	public void showError(String msg);

	public TextView getMaxLabelView();

	public LinearLayout getMaxLabelContainer();

}
