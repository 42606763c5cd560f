package com.zentalin.ilark.bean.edit;

import com.zentalin.ilark.bean.ChildEditorStructure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The saved edit data of a prints work reopened from the cart: its prints, in order.
 */
public class EditData implements Serializable {

    private final ArrayList<ChildEditorStructure> childEditorStructures = new ArrayList<>();

    public void add(ChildEditorStructure child) {
        if (child != null) {
            childEditorStructures.add(child);
        }
    }

    public ArrayList<ChildEditorStructure> getChildEditorStructures() {
        return childEditorStructures;
    }
}
