/*
 * Holds the mutable state of a single print. A new instance starts with the same defaults as
 * PrintOption: paper-full fitting, all flags off, one copy and no size. applyOption overwrites all
 * of them at once from an option, as PrintEditorControl does for new prints and for the all-print
 * change.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * One print of the prints editor: the picked image (its source path, which is also its key in
 * the upload list) and that print's options.
 */
public class ChildEditorStructure implements Serializable {

    private String imagePath;
    private String fitting = PrintOption.FITTING_PAPER_FULL;
    private boolean border;
    private boolean gloss;
    private boolean retouch;
    private boolean datePrint;
    private int count = 1;
    private String type;

    public ChildEditorStructure(String imagePath) {
        this.imagePath = imagePath;
    }

    /** Sets this print's options to those of option; a null option changes nothing. */
    public void applyOption(PrintOption option) {
        // Checking for null here lets callers pass GlobalConfig's all-print option without testing
        // it first; the print then keeps its current values.
        if (option == null) {
            return;
        }
        // All seven values are copied, count and type included, so an option whose type is null
        // clears this print's size; the image path is never touched.
        fitting = option.getFitting();
        border = option.isBorder();
        gloss = option.isGloss();
        retouch = option.isRetouch();
        datePrint = option.isDatePrint();
        count = option.getCount();
        type = option.getType();
    }

    public int getCount() {
        return count;
    }

    public String getFitting() {
        return fitting;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The print size. */
    public String getType() {
        return type;
    }

    public boolean isBorder() {
        return border;
    }

    public boolean isDatePrint() {
        return datePrint;
    }

    public boolean isGloss() {
        return gloss;
    }

    public boolean isRetouch() {
        return retouch;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDatePrint(boolean datePrint) {
        this.datePrint = datePrint;
    }

    public void setFitting(String fitting) {
        this.fitting = fitting;
    }

    public void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setRetouch(boolean retouch) {
        this.retouch = retouch;
    }

    public void setType(String type) {
        this.type = type;
    }
}
