/*
 * Loads the text frame currently selected in the book editor into an EditText, spinners and
 * alignment buttons, and writes the user's edits back to that frame's text element on save. The
 * constructor reads the element's value, color, font family, size, italic flag and alignment into
 * fields, then wires listeners that update those fields as the user edits. save() copies the
 * fields into the element, and setText() stores the sanitized value, wrapped only when multiLine
 * is set. The views, frame and element are held through weak references, and each method returns
 * quietly when a referent it needs is gone. The FontSizeValues statics are shared by every
 * instance and are overwritten from resources on each construction.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalin.stopbook.R;

import album.config.TextElement;
import album.config.TextElement.TextAlign;
import album.config.TextFrameTag;
import app.calendar.BookEditController;
import app.calendar.BookEditor;
import app.image.util.FontManager;
import app.image.util.NumberUtils;
import app.book.core.util.DeviceUtil;
import app.book.core.util.StringUtils;
import app.book.core.util.TextLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextEditPresenter {

	/**
	 * Mutable statics whose defaults the constructor replaces with the support_font_size resource;
	 * each entry pairs by position with the label of the same name in FontNameValues when the size
	 * spinner is built.
	 */
	public static class FontSizeValues {
		public static float BIG_TITLE = 16;
		public static float MIDDLE_TITLE = 14;
		public static float BIG_BODY = 12;
		public static float BODY = 10;
		public static float SMALL_BODY = 9;
	}

	/**
	 * Spinner labels for the five sizes; DEFAULT labels the extra entry added when the element's
	 * size matches none of them.
	 */
	public static class FontNameValues {
		public static String BIG_TITLE = "큰제목";
		public static String MIDDLE_TITLE = "중간제목";
		public static String BIG_BODY = "큰본문";
		public static String BODY = "본문체";
		public static String SMALL_BODY = "작은본문";
		public static String DEFAULT = "기본값";
	}

	/**
	 * Chosen by applyMacroType from the frame's macro string; picks which editor limit applies
	 * when the element has no max length of its own.
	 */
	public enum InputLimitType {
		SENEKA,
		TITLE,
		AUTHOR,
		DEFAULT
	};

	class FontNameAdapter extends ArrayAdapter<String> {
		public FontNameAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public FontNameAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}
	}

	class FontSizeAdapter extends ArrayAdapter<String> {
		public FontSizeAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public FontSizeAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}
	}

	/**
	 * Holds the element's RGB exactly as stored and is what save() writes back; the EditText may
	 * show a different color (see setTextColor).
	 */
	private int[] textColor = new int[3];
	private String hexColor = "";
	private WeakReference<FontManager> typefaceLoaderRef;

	private WeakReference<EditText> editTextRef;
	protected WeakReference<TextElement> textElementRef;
	private WeakReference<TextFrameTag> textFrameRef;
	protected WeakReference<Spinner> fontSizeSpinnerRef;

	private WeakReference<Button> leftAlignRef;
	private WeakReference<Button> centerAlignRef;
	private WeakReference<Button> rightAlignRef;

	private WeakReference<TextEditView> viewRef;
	/**
	 * A value of 0 or less means no limit: no length filter is set, no max label is shown and the
	 * confirm button is never toggled.
	 */
	private int maxLength;

	/**
	 * Last font spinner position whose typeface loaded; the spinner is reset to it when a later
	 * choice fails. Starts at 0.
	 */
	int selectedFontIndex;
	private InputLimitType macroType = InputLimitType.DEFAULT;
	

	private TextElement.TextAlign textAlign = TextElement.TextAlign.LEFT;
	protected float fontSize = 0;
	/**
	 * Stays -1 until initFontSizeSpiner finds a matching size or appends a custom one.
	 */
	protected int fontSizeIndex = -1;
	protected ArrayList<FontSizeItem> fontSizes = new ArrayList<FontSizeItem>();
	private String fontFamily = "나눔고딕";
	private int leftOffRes = R.drawable.btn_left_text_off;
	private int leftOnRes = R.drawable.btn_left_text;
	private int centerOffRes = R.drawable.btn_center_text_off;
	private int centerOnRes = R.drawable.btn_center_text;
	private int rightOffRes = R.drawable.btn_right_text_off;
	private int rightOnRes = R.drawable.btn_right_text;

	/**
	 * When true, setText wraps the text with textLayout using the frame width, current typeface
	 * and fontSize before storing it.
	 */
	private boolean multiLine = false;

	private TextLayout textLayout;

	class FontSizeItem {
		String label = "";
		float size = 0;
	}

	public TextEditPresenter(final TextEditView view, Context context,
			BookEditor editor, EditText textView) {
		ArrayList<String> fontNamesList = new ArrayList<String>();

		editTextRef = new WeakReference<EditText>(textView);
		viewRef = new WeakReference<TextEditView>(view);

		final Spinner fontSizeSpinnerNew = view.getFontSizeSpinner();
		final Spinner fontTypeSpinner = view.getFontTypeSpinner();

		WeakReference<Spinner> fontTypeSpinnerRef = new WeakReference<Spinner>(
				fontTypeSpinner);
		WeakReference<Spinner> fontSizeSpinnerNewRef = new WeakReference<Spinner>(
				fontSizeSpinnerNew);
		fontSizeSpinnerRef = fontSizeSpinnerNewRef;
		leftAlignRef = new WeakReference<Button>(view.getTextAlignLeft());
		centerAlignRef = new WeakReference<Button>(view.getTextAlignCenter());
		rightAlignRef = new WeakReference<Button>(view.getTextAlignRight());
		typefaceLoaderRef = new WeakReference<FontManager>(
				editor.getTypeFaceLoader());

		{ // 폰트 설정값들 세팅하기
			// Entries 0 to 4 map to BIG_TITLE through SMALL_BODY, so the array needs at least five
			// items; the statics change for every instance.
			String fontSizeArray[] = context.getResources().getStringArray(
					R.array.support_font_size);
			if (null != fontSizeArray) {
				FontSizeValues.BIG_TITLE = NumberUtils
						.stringToFloat(fontSizeArray[0]);
				FontSizeValues.MIDDLE_TITLE = NumberUtils
						.stringToFloat(fontSizeArray[1]);
				FontSizeValues.BIG_BODY = NumberUtils
						.stringToFloat(fontSizeArray[2]);
				FontSizeValues.BODY = NumberUtils
						.stringToFloat(fontSizeArray[3]);
				FontSizeValues.SMALL_BODY = NumberUtils
						.stringToFloat(fontSizeArray[4]);
				
				Log.d("fontsize", "큰제목 : " + FontSizeValues.BIG_TITLE );
				Log.d("fontsize", "중간제목 : " + FontSizeValues.MIDDLE_TITLE );
				Log.d("fontsize", "큰본문 : " + FontSizeValues.BIG_BODY );
				Log.d("fontsize", "본문체 : " + FontSizeValues.BODY );
				Log.d("fontsize", "작은본문 : " + FontSizeValues.SMALL_BODY );
			}
		}

		// alignClickListener is a field initializer, which runs before the constructor body, so it
		// is already set here.
		leftAlignRef.get().setOnClickListener(alignClickListener);
		centerAlignRef.get().setOnClickListener(alignClickListener);
		rightAlignRef.get().setOnClickListener(alignClickListener);


		// Yields null when the selected element is not a text frame; the screen then shows a toast
		// and closes without building anything else.
		TextFrameTag textFrame = BookEditController.bookRendererImpl2TextFrameTagObj(BookEditor.currentSelectElement);

		if (textFrame == null) {
			Toast.makeText(context, "현재 선택된 객체가 글상자가 아님.",
					Toast.LENGTH_LONG).show();

			view.finish();
			return;
		}

		textFrameRef = new WeakReference<TextFrameTag>(textFrame);

		final TextElement textElement = textFrame.getText();
		textElementRef = new WeakReference<TextElement>(textElement);

		{ //세네카/ 제목/ 작가/기본글상자 구분하여 제한 글자수 세팅하기
			// fontSize must be read here, before initFontSizeSpiner picks its spinner entry;
			// applyMacroType must run before applyMaxLength because the default limit depends on
			// macroType.
			fontSize = textElement.getFontSize();

			String value = textElement.getValue();
			fontFamily = textElement.getFontFamily();
			hexColor = textElement.getHexColor();
			int color[] = textElement.getColor();

			textView.setText(value);
			italic = textElement.isItalic();
			// Stores the raw color; pure white is shown as black in the EditText but kept as white
			// for save().
			setTextColor(color[0], color[1], color[2]);
			applyMacroType();
			applyMaxLength(editor);
			showMaxLabel();
			// textAlign starts as LEFT, so updateAlignButtons turns the left button off and then
			// turns on the element's own alignment button.
			applyTextAlign();
		}


		{// 텍스트 값 변화시 글자 적용 제한 처리.
			textView.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s == null ) {
						return;
					}
					// Example: with maxLength 20, a 21-character text hides the confirm button and
					// 20 characters shows it again.
					int nLen = s.length();
					if (maxLength > 0) {
						boolean isValid = nLen <= maxLength;
						view.confirmButtonVisible(isValid);
					}
				}
			});
		}

		// Runs after fontSize is loaded so the spinner can select the element's size.
		initFontSizeSpiner(context);


		// 폰트 목록 세팅하기
		{
			ArrayList<String> supportFontList = new ArrayList<String>();
			String supportFontNames[] = context.getResources().getStringArray(R.array.support_font_name);

			for (String fontName : supportFontNames) {
				supportFontList.add(fontName);
			}
			final ArrayAdapter<String> adapter = new FontNameAdapter(context, R.layout.simple_spinner_item,
					supportFontList);

			fontTypeSpinner.setAdapter(adapter);
			// If the element's family is not in the supported list, the first entry is selected.
			int selectedIndex = 0;
			for (int i = 0; i < supportFontList.size(); i++) {
				if (supportFontList.get(i).equals(fontFamily)) {
					selectedIndex = i;
					break;
				}
			}
			fontTypeSpinner.setSelection(selectedIndex);
		}

		// 글자 폰트 세팅 리스너 처리.
		fontTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View itemView, int position, long id) {
						String selectedFontName = (String) fontTypeSpinner
								.getSelectedItem();
						boolean isChangeSuccess = changeFont(selectedFontName);

						// On failure the spinner goes back to the last position that loaded, so
						// the selection matches the typeface on screen.
						if (isChangeSuccess == false) {
							view.showError("폰트가 없거나 일시적인 오류로 불러오지 못했습니다. ");
							fontTypeSpinner.setSelection(selectedFontIndex);
						} else {
							selectedFontIndex = position;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		float width = textFrame.getFloatWidth();
		float deviceDpi = DeviceUtil.getDeviceDPI(context);

		// Used only by setText when multiLine is true.
		textLayout = new TextLayout(1.0f);

	}

	private void applyMaxLength(BookEditor editor) {
		TextFrameTag textFrameTag = this.textFrameRef.get();

		if (textFrameTag == null) {
			return;
		}

		int nLength = 0;

		if (textFrameTag.getText() != null) {
			nLength = textFrameTag.getText().getMaxLength();
		}

		if (nLength < 1) {
			// text frame에 별도로 max length가 지정되지 않은 경우에는 기본값을 지정한다.
			switch (macroType) {
			case SENEKA:
				nLength = editor.getmSenekaInputLimit();
				break;
			case TITLE:
				nLength = editor.getmTitleInputLimit();
				break;
			case AUTHOR:
				nLength = editor.getmAuthorInputLimit();
				break;
			default:
				nLength = editor.getmDefaultInputLimit();
				break;
			}
		}

		maxLength = nLength;

		if (nLength > 0) {
			applyLengthFilter(nLength);
		}

	}

	private void applyMacroType() {
		TextFrameTag txFrameTag = textFrameRef.get();
		if (txFrameTag == null) {
			return;
		}
		String macro = txFrameTag.getMacro();
		if (macro == null) {
			return;
		}

		if (macro.equalsIgnoreCase("@title")) {
			macroType = InputLimitType.TITLE;
		} else if (macro.equalsIgnoreCase("@seneka")) {
			macroType = InputLimitType.SENEKA;
		} else if (macro.equalsIgnoreCase("@author")) {
			macroType = InputLimitType.AUTHOR;
		} else {
			macroType = InputLimitType.DEFAULT;
		}
	}

	/**
	 * Returns "" when the frame or its element is null, otherwise the element's stored value.
	 */
	public static String getText(TextFrameTag textFrame) {

		if (textFrame == null) {
			return "";
		}

		TextElement textElement = textFrame.getText();

		if (textElement == null) {
			return "";
		}

		return textElement.getValue();
	}

	private void applyTextAlign() {
		TextElement textElement = this.textElementRef.get();

		if (textElement == null) {
			return;
		}
		textAlign = textElement.getTextAlign();
		updateAlignButtons(textAlign);
	}

	/**
	 * setFilters replaces every filter on the EditText with this single length filter.
	 */
	private void applyLengthFilter(int nMaxLength) {
		EditText editText = this.editTextRef.get();
		if (editText != null) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					nMaxLength) });
		}

	}

	/**
	 * Maps the clicked view to an alignment by identity with the three buttons; any other view is
	 * ignored.
	 */
	public View.OnClickListener alignClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button leftToggle = TextEditPresenter.this.leftAlignRef.get();
			Button centerToggle = TextEditPresenter.this.centerAlignRef.get();
			Button rightToggle = TextEditPresenter.this.rightAlignRef.get();

			if (leftToggle == null || centerToggle == null
					|| rightToggle == null) {
				return;
			}

			TextAlign align = null;

			if (v == leftToggle) {
				align = TextElement.TextAlign.LEFT;
			} else if (v == rightToggle) {
				align = TextElement.TextAlign.RIGHT;
			} else if (v == centerToggle) {
				align = TextElement.TextAlign.CENTER;
			} else {
				return;
			}
			updateAlignButtons(align);
		}
	};

	/**
	 * Switches the old alignment's button image off and the new one on, then sets the EditText's
	 * horizontal gravity. textAlign is overwritten before the checks, so it updates even when an
	 * early return follows. Choosing the current alignment again sets that button's off image and
	 * then its on image, so it ends up on.
	 */
	private void updateAlignButtons(TextAlign align) {

		Button left = this.leftAlignRef.get();
		Button center = this.centerAlignRef.get();
		Button right = this.rightAlignRef.get();
		
		EditText editText = this.editTextRef.get();

		if (left == null || center == null || right == null
				|| editText == null) {
			return;
		}

		// Must be captured before textAlign is overwritten, or the previously active button could
		// not be found.
		TextAlign oldAlign = textAlign;
		textAlign = align;
		int disableImage = 0;
		int enableImage = 0;

		int horizontalGravity = Gravity.NO_GRAVITY;

		Button toggleOff = null;

		if (oldAlign == TextAlign.LEFT) {
			disableImage = this.leftOffRes;
			toggleOff = left;
		} else if (oldAlign == TextAlign.CENTER) {
			disableImage = this.centerOffRes;
			toggleOff = center;
		} else if (oldAlign == TextAlign.RIGHT) {
			disableImage = this.rightOffRes;
			toggleOff = right;

		} else {
			return;
		}

		if (toggleOff != null) {
			toggleOff.setBackgroundResource(disableImage);
		}

		if (align == TextAlign.LEFT) {
			enableImage = this.leftOnRes;
			horizontalGravity = Gravity.LEFT;
			toggleOff = left;
		} else if (align == TextAlign.CENTER) {
			enableImage = this.centerOnRes;
			horizontalGravity = Gravity.CENTER_HORIZONTAL;
			toggleOff = center;
		} else if (align == TextAlign.RIGHT) {
			enableImage = this.rightOnRes;
			horizontalGravity = Gravity.RIGHT;
			toggleOff = right;
		} else {
			return;
		}

		if (toggleOff != null) {
			toggleOff.setBackgroundResource(enableImage);
		}

		if (editText != null) {
			editText.setGravity(horizontalGravity);
		}

	}

	/**
	 * Clears the element's value directly, without the multiLine wrapping that setText applies.
	 */
	public static void removeText(TextFrameTag textFrame) {
		if (textFrame == null) {
			return;
		}
		TextElement textElement = textFrame.getText();

		if (textElement == null) {
			return;
		}

		textElement.setValue("");
	}

	/**
	 * Stores the family before loading the typeface. Returns false for a null name, a missing
	 * manager or EditText, or a typeface the manager cannot supply. The italic flag chooses the
	 * style.
	 */
	public boolean changeFont(String selectedFont) {
		if (selectedFont == null) {
			return false;
		}
		this.fontFamily = selectedFont;
		FontManager fontManager = this.typefaceLoaderRef.get();
		EditText editText = this.editTextRef.get();

		if (fontManager == null || editText == null) {
			return false;
		}

		Typeface typeface = fontManager.getTypeface2(selectedFont);

		if (typeface == null) {
			return false;
		}
		editText.setTypeface(typeface, italic ? Typeface.ITALIC : Typeface.NORMAL );
		return true;
	}

	/**
	 * Only updates the fontSize field that save() and setText use; the EditText's size is not
	 * changed. The index must be within fontSizes.
	 */
	public void changeFontSize(int selectedIndex) {
		FontSizeItem item = this.fontSizes.get(selectedIndex);
		fontSize = item.size;
	}

	public String getInitHexTextColor() {
		return this.hexColor;
	}

	public int[] getTextColor() {
		return this.textColor;
	}

	/**
	 * toggleSoftInput toggles rather than sets, so the outcome depends on whether the keyboard is
	 * currently shown.
	 */
	public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	}

	/**
	 * Builds the five preset entries and picks the one whose size exactly equals the element's
	 * size; if two presets are equal, the later index wins because the loop does not stop.
	 * Example: with sizes 16, 14, 12, 10, 9 and an element size of 11, nothing matches, so a sixth
	 * entry labeled DEFAULT with size 11 is appended and fontSizeIndex becomes 5.
	 */
	public void initFontSizeSpiner(Context context) {

		float expectSize = fontSize;
		ArrayList<String> fontSizeNameList = new ArrayList<String>();
		ArrayList<Float> fontSizeValueList = new ArrayList<Float>();

		fontSizeNameList.add(FontNameValues.BIG_TITLE);
		fontSizeNameList.add(FontNameValues.MIDDLE_TITLE);
		fontSizeNameList.add(FontNameValues.BIG_BODY);
		fontSizeNameList.add(FontNameValues.BODY);
		fontSizeNameList.add(FontNameValues.SMALL_BODY);

		fontSizeValueList.add(FontSizeValues.BIG_TITLE);
		fontSizeValueList.add(FontSizeValues.MIDDLE_TITLE);
		fontSizeValueList.add(FontSizeValues.BIG_BODY);
		fontSizeValueList.add(FontSizeValues.BODY);
		fontSizeValueList.add(FontSizeValues.SMALL_BODY);

		for (int i = 0; i < fontSizeNameList.size(); i++) {
			FontSizeItem item = new FontSizeItem();
			item.label = fontSizeNameList.get(i);
			item.size = fontSizeValueList.get(i);
			this.fontSizes.add(item);
			if (expectSize == item.size) {
				this.fontSizeIndex = i;
			}
		}
		if (this.fontSizeIndex == -1) {
			FontSizeItem item = new FontSizeItem();
			item.label = FontNameValues.DEFAULT;
			item.size = expectSize;
			this.fontSizes.add(item);
			fontSizeNameList.add(item.label);
			this.fontSizeIndex = this.fontSizes.size() - 1;
		}

		FontSizeAdapter fontSizeAdapter = new FontSizeAdapter(
				context,
				R.layout.simple_spinner_item,
				fontSizeNameList);

		Spinner spinner = this.fontSizeSpinnerRef.get();


		// Without a spinner, fontSize keeps the element's value.
		if (spinner == null) {
			return;
		}

		spinner.setAdapter(fontSizeAdapter);

		changeFontSize(this.fontSizeIndex);
		spinner.setSelection(this.fontSizeIndex);


		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						changeFontSize(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	public boolean isItalic() {
		return italic;
	}

	/**
	 * Declared after its use, but field initializers still run before the constructor body, which
	 * then sets it from the element.
	 */
	private boolean italic = false;

	/**
	 * Toggles the flag, then reapplies the current family so the new style shows in the EditText.
	 */
	public void italic() {
		italic = !italic;
		// italic 설정 하기.
		changeFont (fontFamily);
	}

	/**
	 * Copies color, alignment, size, family and italic from the fields into the element, strips
	 * icon characters from the text and stores it through setText. Returns true only when
	 * sanitizing changed the text. The EditText keeps the unsanitized text.
	 */
	public boolean save(Context context) {
		EditText editText = this.editTextRef.get();
		TextElement textElement = this.textElementRef.get();

		if (editText == null) {
			return false;
		}
		TextElement currentTextElement = textElement;

		String value = editText.getText().toString();

		currentTextElement.setColor(this.textColor[0], this.textColor[1],
				this.textColor[2]);
		currentTextElement.setTextAlign(this.textAlign);
		currentTextElement.setFontSize(this.fontSize);
		currentTextElement.setFontFamily(this.fontFamily);
		currentTextElement.setItalic(italic);
		if (value == null) {
			value = "";
		}
		String sanitizedValue = StringUtils.removeUnicodeIcon(value, context);

		setText (sanitizedValue);
		
		boolean needToNotify = sanitizedValue.equals(value) == false;
		
		return needToNotify;
	}

	/**
	 * Writes to the element of the frame in textFrameRef; a null text leaves the element
	 * unchanged.
	 */
	public void setText (String text) {
		EditText editText = this.editTextRef.get();

		TextFrameTag textFrame = textFrameRef.get();
		if (textFrame == null || text == null || editText == null) {
			return;
		}

		TextElement textElement = textFrame.getText();
		if (textElement == null) {
			return;
		}
		
		String textToSet = "";
		
		if (multiLine) {
			textToSet = textLayout.insertNewline(textFrame.getFloatWidth(),
					editText.getTypeface(), fontSize, text);
		} else {
			textToSet = text;
		}
		
		
		textElement.setValue(textToSet);

	}

	/**
	 * The stored color is kept as given; only exact white (255,255,255) is drawn as black, so for
	 * example (255,255,254) is drawn as is.
	 */
	public void setTextColor(int red, int green, int blue) {

		textColor[0] = red;
		textColor[1] = green;
		textColor[2] = blue;

		if (red == 255 && green == 255 && blue == 255 ) {
			red = 0;
			green = 0;
			blue = 0;
		}

		EditText editText = this.editTextRef.get();
		if (editText != null) {
			editText.setTextColor(Color.rgb(red, green, blue));
		}

	}

	/**
	 * Also a toggle, so calling it while the keyboard is already shown may hide it.
	 */
	public void showKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Shows the limit number only when maxLength is above 0 and both views exist; it never hides
	 * the label.
	 */
	public void showMaxLabel() {
		TextEditView view = viewRef.get();
		if (maxLength > 0 && view != null) {
			if (view.getMaxLabelContainer() == null || view.getMaxLabelView() == null) {
				return;
			}
			TextView maxLabel = view.getMaxLabelView();
			LinearLayout maxLabelContainer = view.getMaxLabelContainer();
			
			maxLabel.setText(String.valueOf(maxLength));
			maxLabelContainer.setVisibility(EditText.VISIBLE);
		}
	}

}
