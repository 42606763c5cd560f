/*
 * Reuses the options form to edit one ChildEditorStructure instead of the all-prints option, with
 * a PrintRenderView preview above the options. readOption picks the item by the index extra,
 * saveOption writes the option back into that item, and onConfirm leaves out the base class's move
 * to the print list.
 */
package com.zentalin.ilark.activities.printseditor;

import android.view.View;

import com.zentalin.ilark.bean.ChildEditorStructure;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.bean.PrintOption;
import com.zentalin.ilark.views.printseditor.PrintRenderView;

import java.util.ArrayList;

/**
 * The options of one print (extra editDataIdx, its index in the print list), with the print
 * shown as it will come out. OK keeps them and returns RESULT_OK.
 */
public class PrintsImageEditorActivity extends PrintsOptionActivity {

    public static final String INTENT_KEY_EDIT_DATA_IDX = "editDataIdx";

    private ChildEditorStructure item;
    private PrintRenderView preview;

    @Override
    protected PrintOption readOption() {
        PrintEditorControl control = globalConfig.getPrintEditorControl();
        // If the control, the item list or the index is missing, or the index is out of range,
        // readOption returns null and the base onCreate finishes at once.
        ArrayList<ChildEditorStructure> items = control != null ? control.getChildEditorStructures() : null;
        int index = getIntent().getIntExtra(INTENT_KEY_EDIT_DATA_IDX, -1);
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        item = items.get(index);

        PrintOption all = globalConfig.getAllPrintOption();
        // Starting from the all-prints option keeps its disable flags and border lock. Only the
        // per-print values are then taken from the item.
        PrintOption option = all != null ? copy(all) : new PrintOption();
        option.setFitting(item.getFitting());
        option.setBorder(item.isBorder());
        option.setGloss(item.isGloss());
        option.setRetouch(item.isRetouch());
        option.setDatePrint(item.isDatePrint());
        option.setCount(item.getCount());
        option.setType(item.getType());
        return option;
    }

    @Override
    protected void saveOption(PrintOption option) {
        item.applyOption(option);
    }

    @Override
    protected void onConfirm() {
        saveOption(editOption);
        // Returns the caller's own intent, so the result still carries editDataIdx.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected View createHeaderView() {
        preview = new PrintRenderView(this);
        return preview;
    }

    @Override
    protected String screenTitle() {
        return "인화 옵션";
    }

    @Override
    protected void onOptionChanged(PrintOption option) {
        if (preview == null) {
            return;
        }
        // A fresh structure built from the same image path carries the option not yet confirmed,
        // so the real item changes only when OK is pressed.
        ChildEditorStructure shown = new ChildEditorStructure(item.getImagePath());
        shown.applyOption(option);
        preview.init(shown, dp(240), dp(240), false);
    }
}
