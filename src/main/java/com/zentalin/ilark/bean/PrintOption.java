/*
 * Holds the seven print values and, apart from them, six flags that only record restrictions.
 * Nothing in this class enforces a Disable flag or the border lock: the setters accept any value,
 * so callers must check the flags themselves. The defaults match those of ChildEditorStructure,
 * which copies the values from here in applyOption.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * The options of a photo print: fitting ("paperfull" fills the paper, "imagefull" keeps the whole
 * image), border, gloss, retouch, date print, the number of copies and the print size. The
 * editor keeps one for all prints (GlobalConfig's all-print option) and each print has its own
 * values (ChildEditorStructure). The *Disable flags say which options the config lets the user
 * change.
 */
public class PrintOption implements Serializable {

    /**
     * The two fitting values used here and in ChildEditorStructure; setFitting accepts any string,
     * so other values are stored as given.
     */
    public static final String FITTING_PAPER_FULL = "paperfull";
    public static final String FITTING_IMAGE_FULL = "imagefull";

    private String fitting = FITTING_PAPER_FULL;
    private boolean border;
    private boolean gloss;
    private boolean retouch;
    private boolean datePrint;
    /**
     * One copy by default; setCount does not check the range, so a zero or negative count is kept
     * as given.
     */
    private int count = 1;
    /**
     * Null until set; applyOption copies it as is, so a null here clears a print's size.
     */
    private String type;

    /**
     * All flags start false, meaning every option may be changed until one of them is set.
     */
    private boolean fittingDisable;
    private boolean borderDisable;
    private boolean glossDisable;
    private boolean retouchDisable;
    private boolean datePrintDisable;
    /** With image-full fitting the border cannot be turned off. */
    private boolean imagefullBorderLock;

    public int getCount() {
        return count;
    }

    public String getFitting() {
        return fitting;
    }

    public String getType() {
        return type;
    }

    public boolean isBorder() {
        return border;
    }

    public boolean isBorderDisable() {
        return borderDisable;
    }

    public boolean isDatePrint() {
        return datePrint;
    }

    public boolean isDatePrintDisable() {
        return datePrintDisable;
    }

    public boolean isFittingDisable() {
        return fittingDisable;
    }

    public boolean isGloss() {
        return gloss;
    }

    public boolean isGlossDisable() {
        return glossDisable;
    }

    public boolean isImagefullBorderLock() {
        return imagefullBorderLock;
    }

    public boolean isRetouch() {
        return retouch;
    }

    public boolean isRetouchDisable() {
        return retouchDisable;
    }

    public void setBorder(boolean border) {
        // Like every setter here, this stores the value with no regard to borderDisable or
        // imagefullBorderLock.
        this.border = border;
    }

    public void setBorderDisable(boolean borderDisable) {
        this.borderDisable = borderDisable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDatePrint(boolean datePrint) {
        this.datePrint = datePrint;
    }

    public void setDatePrintDisable(boolean datePrintDisable) {
        this.datePrintDisable = datePrintDisable;
    }

    public void setFitting(String fitting) {
        this.fitting = fitting;
    }

    public void setFittingDisable(boolean fittingDisable) {
        this.fittingDisable = fittingDisable;
    }

    public void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    public void setGlossDisable(boolean glossDisable) {
        this.glossDisable = glossDisable;
    }

    public void setImagefullBorderLock(boolean imagefullBorderLock) {
        this.imagefullBorderLock = imagefullBorderLock;
    }

    public void setRetouch(boolean retouch) {
        this.retouch = retouch;
    }

    public void setRetouchDisable(boolean retouchDisable) {
        this.retouchDisable = retouchDisable;
    }

    public void setType(String type) {
        this.type = type;
    }
}
