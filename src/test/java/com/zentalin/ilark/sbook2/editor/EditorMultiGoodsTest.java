/*
 * Checks the print count control of the multi-goods editor: it adds and removes copies, clamps the
 * count at 1, and sends a saved cart to the stub server. The cart's total count must equal the
 * copies times the page count.
 */
package com.zentalin.ilark.sbook2.editor;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Properties;

/** The multi-goods editor (3041): the print count under the page, never below 1, reaches the cart. */
@RunWith(RobolectricTestRunner.class)
public class EditorMultiGoodsTest extends EditorTestBase {

    @Override
    protected String editorNum() {
        return "3041";
    }

    @Test
    public void printCount() throws Exception {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.printCntCtrlContainer).getVisibility());
        click(R.id.btnAddPrintCount);
        click(R.id.btnAddPrintCount);
        // The count starts at 1, so two additions give 3, and the output box shows the same
        // number.
        assertEquals(3, book.getPrintCount());
        assertEquals("3", ((TextView) editor.findViewById(R.id.print_count_output_box)).getText().toString());
        // Four removals from 3 stop at 1 instead of going below it.
        for (int i = 0; i < 4; i++) click(R.id.btnRemovePrintCount);
        assertEquals(1, book.getPrintCount());

        // two copies saved to the cart: the server's savecartok gets every piece's copies in totalcount
        click(R.id.btnAddPrintCount);
        server.getCartProtocol().setUploadDir(folder.newFolder("uploads"));
        // Enough storage is registered for the data directory (100000 total, free and available
        // blocks) so the cart save can pass its space check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        click(R.id.goCart);
        press(editor.getString(R.string.yes));
        // The cart upload runs in the background, so the test waits up to 20000 for the server to
        // record an item.
        settle(() -> !server.getCartProtocol().cartItems().isEmpty(), 20000);
        Properties order = server.getCartProtocol().cartState(server.getCartProtocol().cartItems().get(0));
        // Every page is sent with two copies. For a 10-page book, for example, "ok.totalcount"
        // must read "20".
        assertEquals(String.valueOf(2 * book.getAllEditDataStructres().size()), order.getProperty("ok.totalcount"));
    }
}
