package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multi-goods editor (3041): the print count under the page, never below 1. */
@RunWith(RobolectricTestRunner.class)
public class EditorMultiGoodsTest extends EditorTestBase {

    @Override
    protected String editorNum() {
        return "3041";
    }

    @Test
    public void printCount() {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.printCntCtrlContainer).getVisibility());
        click(R.id.btnAddPrintCount);
        click(R.id.btnAddPrintCount);
        assertEquals(3, book.getPrintCount());
        assertEquals("3", ((TextView) editor.findViewById(R.id.print_count_output_box)).getText().toString());
        for (int i = 0; i < 4; i++) click(R.id.btnRemovePrintCount);
        assertEquals(1, book.getPrintCount());
    }
}
