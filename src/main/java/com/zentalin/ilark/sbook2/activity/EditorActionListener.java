package com.zentalin.ilark.sbook2.activity;

/**
 * Actions the edit screen opens on request of its controllers.
 */
public interface EditorActionListener extends TextEditNavigator {
}
