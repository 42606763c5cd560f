/*
 * Serializable record of one page file: its name, directory and hash, plus the ViewGroup that
 * displays the page. It has only getters and setters.
 */
package com.zentalin.ilark.bean;

import android.view.ViewGroup;

import java.io.Serializable;

public class PageFileInfo implements Serializable {
    private String fileName;
    private String dir;
    private String hash;
    /**
     * Transient, so serialization skips the view. After deserialization getPageContainer returns
     * null until setPageContainer is called again.
     */
    private transient ViewGroup pageContainer;

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHash() {
        return hash;
    }

    public ViewGroup getPageContainer() {
        return pageContainer;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setPageContainer(ViewGroup pageContainer) {
        this.pageContainer = pageContainer;
    }

}
