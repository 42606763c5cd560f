package com.zentalin.ilark.bean;

public class ChildEditorStructure {
}
