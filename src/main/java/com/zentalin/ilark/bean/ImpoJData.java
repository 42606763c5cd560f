package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * Imposition data of one page (the impo-j element of a belrarel page, as JSON): the page's full
 * width and height in pt, bleed included.
 */
public class ImpoJData implements Serializable {

    private float w;
    private float h;

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }
}
