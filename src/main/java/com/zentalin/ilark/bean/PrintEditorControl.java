package com.zentalin.ilark.bean;

public class PrintEditorControl {
}
