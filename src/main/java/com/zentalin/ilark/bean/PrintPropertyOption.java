package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * Print options of a prints editor, read from the config: whether fitting, border, gloss,
 * retouch and date printing are on, whether the user may change each of them, whether a full
 * image locks the border, and whether pictures are turned to the print's orientation. All are
 * off until the config says otherwise.
 */
public class PrintPropertyOption implements Serializable {

    private boolean fitting;
    private boolean border;
    private boolean gloss;
    private boolean retouch;
    private boolean datePrint;
    private boolean fittingDisable;
    private boolean borderDisable;
    private boolean glossDisable;
    private boolean retouchDisable;
    private boolean datePrintDisable;
    private boolean imagefullBorderLock;
    private boolean autoRotate;

    public boolean isFitting() {
        return fitting;
    }

    public void setFitting(boolean fitting) {
        this.fitting = fitting;
    }

    public boolean isBorder() {
        return border;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    public boolean isGloss() {
        return gloss;
    }

    public void setGloss(boolean gloss) {
        this.gloss = gloss;
    }

    public boolean isRetouch() {
        return retouch;
    }

    public void setRetouch(boolean retouch) {
        this.retouch = retouch;
    }

    public boolean isDatePrint() {
        return datePrint;
    }

    public void setDatePrint(boolean datePrint) {
        this.datePrint = datePrint;
    }

    public boolean isFittingDisable() {
        return fittingDisable;
    }

    public void setFittingDisable(boolean fittingDisable) {
        this.fittingDisable = fittingDisable;
    }

    public boolean isBorderDisable() {
        return borderDisable;
    }

    public void setBorderDisable(boolean borderDisable) {
        this.borderDisable = borderDisable;
    }

    public boolean isGlossDisable() {
        return glossDisable;
    }

    public void setGlossDisable(boolean glossDisable) {
        this.glossDisable = glossDisable;
    }

    public boolean isRetouchDisable() {
        return retouchDisable;
    }

    public void setRetouchDisable(boolean retouchDisable) {
        this.retouchDisable = retouchDisable;
    }

    public boolean isDatePrintDisable() {
        return datePrintDisable;
    }

    public void setDatePrintDisable(boolean datePrintDisable) {
        this.datePrintDisable = datePrintDisable;
    }

    public boolean isImagefullBorderLock() {
        return imagefullBorderLock;
    }

    public void setImagefullBorderLock(boolean imagefullBorderLock) {
        this.imagefullBorderLock = imagefullBorderLock;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }
}
