/*
 * Callback used to open the text input screen from text editing.
 */
package com.zentalin.ilark.sbook2.activity;

public interface TextEditNavigator {
    public void goTextEditInputActivity();
}
