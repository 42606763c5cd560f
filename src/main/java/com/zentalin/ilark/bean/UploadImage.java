package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * An image prepared for the cart upload: the source file name, the name of its copy in the temp
 * folder, the name of its thumbnail in the temp_thumb folder and its print quality.
 */
public class UploadImage implements Serializable {

    private String fileName;
    private String copyFileName;
    private String thumbNailName;
    private int printQuality;

    public String getCopyFileName() {
        return copyFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPrintQuality() {
        return printQuality;
    }

    public String getThumbNailName() {
        return thumbNailName;
    }

    public void setCopyFileName(String copyFileName) {
        this.copyFileName = copyFileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPrintQuality(int printQuality) {
        this.printQuality = printQuality;
    }

    public void setThumbNailName(String thumbNailName) {
        this.thumbNailName = thumbNailName;
    }
}
