/*
 * Holds two floats with plain getters and setters; both start at 0 until set, and no unit or range
 * is checked here.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * Imposition data of a page (the impo-j block of the exported XML): the page width and height
 * including the bleed.
 */
public class ImpoJData implements Serializable {

    private float w;
    private float h;

    public float getH() {
        return h;
    }

    public float getW() {
        return w;
    }

    public void setH(float h) {
        this.h = h;
    }

    public void setW(float w) {
        this.w = w;
    }
}
