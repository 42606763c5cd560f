/*
 * A plain mutable pair of a path and a quality number; they start as null and 0, and the setters
 * store values without checks.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * A picked local image handed to the copy task: its source path and its print quality.
 */
public class ImageObject implements Serializable {

    private String src;
    private int printsQuality;

    public int getPrintsQuality() {
        return printsQuality;
    }

    public String getSrc() {
        return src;
    }

    public void setPrintsQuality(int printsQuality) {
        this.printsQuality = printsQuality;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
