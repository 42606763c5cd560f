/*
 * Edits a copy of a PrintOption in a form built entirely in code. The copy is kept only when OK is
 * pressed; going back discards it. onCreate gets the copy from readOption, builds the form, then
 * calls bindValues, which puts every value into the widgets and then calls onOptionChanged. Each
 * widget listener writes into editOption and calls bindValues again, so rules such as the border
 * lock are applied again after every change. Subclasses change what is edited by overriding
 * readOption, saveOption, onConfirm, createHeaderView, screenTitle and onOptionChanged.
 */
package com.zentalin.ilark.activities.printseditor;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintOption;

/**
 * The options every print gets: fitting (fill the paper or show the whole photo), border, gloss,
 * retouch, date print and the number of copies. Options the product fixes are shown disabled.
 * Started from the print list (INTENTFLAG__RUN_OPTION) it returns RESULT_OK; started after the
 * photos of a new prints work were picked it goes on to the print list.
 */
public class PrintsOptionActivity extends AppCompatActivity {

    public static final String INTENTFLAG__RUN_OPTION = "runOption";

    /**
     * This is the application object cast to GlobalConfig, so the cast fails if the app's
     * Application class is a different type.
     */
    protected GlobalConfig globalConfig;
    /**
     * The working copy. The widgets write into it, and saveOption receives it when OK is pressed.
     */
    protected PrintOption editOption;
    private RadioButton paperFull;
    private RadioButton imageFull;
    private CheckBox borderCheck;
    private CheckBox glossCheck;
    private CheckBox retouchCheck;
    private CheckBox datePrintCheck;
    private TextView countLabel;
    /**
     * True while bindValues sets the widgets, so the listeners fired by setChecked ignore those
     * calls. Without it, each setChecked would write the value back and call bindValues again,
     * recursing.
     */
    private boolean binding;

    /**
     * Converts dp to pixels and truncates: 16 dp is 32 px at density 2.0 and 24 px at density 1.5.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalConfig = (GlobalConfig) getApplicationContext();
        editOption = readOption();
        // A null from readOption means there is nothing to edit, so the screen closes before any
        // view is built.
        if (editOption == null) {
            finish();
            return;
        }
        // buildForm must run first, because bindValues uses the widget fields that it assigns.
        setContentView(buildForm());
        bindValues();
    }

    /**
     * A copy of the option to edit: here the all-prints option (made if the work has none).
     */
    protected PrintOption readOption() {
        PrintOption all = globalConfig.getAllPrintOption();
        // A newly made option is stored in globalConfig straight away, so it stays there even if
        // the user backs out.
        if (all == null) {
            all = new PrintOption();
            globalConfig.setAllPrintOption(all);
        }
        // Returns a copy, so edits stay out of globalConfig until saveOption runs.
        return copy(all);
    }

    /**
     * Keeps the edited option: here as the all-prints option.
     */
    protected void saveOption(PrintOption option) {
        // Stores the edited copy itself rather than copying it again.
        globalConfig.setAllPrintOption(option);
    }

    /**
     * Told after every change in the form.
     */
    protected void onOptionChanged(PrintOption option) {
    }

    /**
     * A view shown above the options, or null.
     */
    protected View createHeaderView() {
        return null;
    }

    protected String screenTitle() {
        return "전체 인화 옵션";
    }

    protected void onConfirm() {
        saveOption(editOption);
        setResult(RESULT_OK, getIntent());
        // The extra defaults to false, so a screen opened without it moves on to the print list.
        // Either way the screen then finishes.
        if (!getIntent().getBooleanExtra(INTENTFLAG__RUN_OPTION, false)) {
            startActivity(new Intent(this, PrintsSelectListActivity.class));
        }
        finish();
    }

    /**
     * Copies the values and all the disable and lock flags, so a subclass starting from this copy
     * keeps which options the product fixes.
     */
    static PrintOption copy(PrintOption source) {
        PrintOption option = new PrintOption();
        option.setFitting(source.getFitting());
        option.setBorder(source.isBorder());
        option.setGloss(source.isGloss());
        option.setRetouch(source.isRetouch());
        option.setDatePrint(source.isDatePrint());
        option.setCount(source.getCount());
        option.setType(source.getType());
        option.setFittingDisable(source.isFittingDisable());
        option.setBorderDisable(source.isBorderDisable());
        option.setGlossDisable(source.isGlossDisable());
        option.setRetouchDisable(source.isRetouchDisable());
        option.setDatePrintDisable(source.isDatePrintDisable());
        option.setImagefullBorderLock(source.isImagefullBorderLock());
        return option;
    }

    private View buildForm() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(this);
        prev.setText("이전");
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = new TextView(this);
        title.setText(screenTitle());
        title.setGravity(Gravity.CENTER);
        Button confirm = new Button(this);
        confirm.setText("확인");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        toolbar.addView(prev);
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        toolbar.addView(confirm);
        root.addView(toolbar);

        View header = createHeaderView();
        if (header != null) {
            // A header takes all the free height, and the scroll view below it then only wraps the
            // options.
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(16), dp(8), dp(16), dp(8));

        TextView fittingLabel = new TextView(this);
        fittingLabel.setText("맞춤");
        form.addView(fittingLabel);
        RadioGroup fitting = new RadioGroup(this);
        fitting.setOrientation(RadioGroup.HORIZONTAL);
        paperFull = new RadioButton(this);
        // RadioGroup needs ids to keep only one button checked and to report which one is checked,
        // so each button gets a generated id.
        paperFull.setId(View.generateViewId());
        paperFull.setText("인화지 꽉 채우기");
        imageFull = new RadioButton(this);
        imageFull.setId(View.generateViewId());
        imageFull.setText("사진 전체 넣기");
        fitting.addView(paperFull);
        fitting.addView(imageFull);
        fitting.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (binding) {
                    return;
                }
                // Any id other than imageFull's counts as paper full, including -1, which is
                // passed when the group is cleared.
                editOption.setFitting(checkedId == imageFull.getId() ? PrintOption.FITTING_IMAGE_FULL : PrintOption.FITTING_PAPER_FULL);
                bindValues();
            }
        });
        form.addView(fitting);

        borderCheck = check(form, "테두리");
        glossCheck = check(form, "유광");
        retouchCheck = check(form, "자동 보정");
        datePrintCheck = check(form, "날짜 인쇄");

        LinearLayout countRow = new LinearLayout(this);
        countRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView countTitle = new TextView(this);
        countTitle.setText("수량");
        Button minus = new Button(this);
        minus.setText("-");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 1 here, while plus has no upper limit. A count that
                // starts at 0 can only be raised.
                if (editOption.getCount() > 1) {
                    editOption.setCount(editOption.getCount() - 1);
                    bindValues();
                }
            }
        });
        countLabel = new TextView(this);
        countLabel.setGravity(Gravity.CENTER);
        Button plus = new Button(this);
        plus.setText("+");
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOption.setCount(editOption.getCount() + 1);
                bindValues();
            }
        });
        countRow.addView(countTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        countRow.addView(minus);
        countRow.addView(countLabel, new LinearLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.WRAP_CONTENT));
        countRow.addView(plus);
        form.addView(countRow);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        // Without a header, zero height with weight 1 makes the scroll view fill the screen below
        // the toolbar.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                header != null ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, header != null ? 0f : 1f));
        return root;
    }

    /**
     * One listener serves all four boxes and picks the field by comparing the button with the
     * stored fields. Those fields are assigned after check returns, which is before any click can
     * arrive.
     */
    private CheckBox check(LinearLayout parent, String text) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (binding) {
                    return;
                }
                if (button == borderCheck) {
                    editOption.setBorder(checked);
                } else if (button == glossCheck) {
                    editOption.setGloss(checked);
                } else if (button == retouchCheck) {
                    editOption.setRetouch(checked);
                } else if (button == datePrintCheck) {
                    editOption.setDatePrint(checked);
                }
                bindValues();
            }
        });
        parent.addView(box);
        return box;
    }

    /**
     * Shows the option's values; image-full fitting with the border lock keeps the border on.
     */
    private void bindValues() {
        binding = true;
        // A null fitting, or any value other than image full, is shown as paper full.
        boolean imageFullFitting = PrintOption.FITTING_IMAGE_FULL.equalsIgnoreCase(editOption.getFitting());
        // The lock changes the option itself, not only the box, so the forced border is what gets
        // saved. For example, image-full fitting with the lock turns border on and disables its
        // box, even if border is not otherwise disabled.
        if (imageFullFitting && editOption.isImagefullBorderLock()) {
            editOption.setBorder(true);
        }
        paperFull.setChecked(!imageFullFitting);
        imageFull.setChecked(imageFullFitting);
        paperFull.setEnabled(!editOption.isFittingDisable());
        imageFull.setEnabled(!editOption.isFittingDisable());
        borderCheck.setChecked(editOption.isBorder());
        borderCheck.setEnabled(!editOption.isBorderDisable() && !(imageFullFitting && editOption.isImagefullBorderLock()));
        glossCheck.setChecked(editOption.isGloss());
        glossCheck.setEnabled(!editOption.isGlossDisable());
        retouchCheck.setChecked(editOption.isRetouch());
        retouchCheck.setEnabled(!editOption.isRetouchDisable());
        datePrintCheck.setChecked(editOption.isDatePrint());
        datePrintCheck.setEnabled(!editOption.isDatePrintDisable());
        countLabel.setText(String.valueOf(editOption.getCount()));
        // Cleared before onOptionChanged runs. The call happens on the first bind as well, so a
        // header starts in step with the form.
        binding = false;
        onOptionChanged(editOption);
    }
}
