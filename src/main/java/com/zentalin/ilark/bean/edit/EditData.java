package com.zentalin.ilark.bean.edit;

public class EditData {
}
