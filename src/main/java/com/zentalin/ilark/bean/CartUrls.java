/*
 * Holds six URL strings, one per step of the cart protocol, with plain getters and setters and no
 * checks. CartSession extends it, so the Serializable mark covers that class too.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * The cart protocol URLs of the config's storage section.
 */
public class CartUrls implements Serializable {

    /**
     * Every field starts null and stays null until its setter runs, so callers must check for null
     * before using a URL.
     */
    private String uploadCartImageUrl;
    private String openCartFiles;
    private String saveCartStartUpUrl;
    private String saveCartUpdateUrl;
    private String saveCartCompleteUrl;
    private String saveCartOkUrl;

    public String getOpenCartFiles() {
        return openCartFiles;
    }

    public String getSaveCartCompleteUrl() {
        return saveCartCompleteUrl;
    }

    public String getSaveCartOkUrl() {
        return saveCartOkUrl;
    }

    public String getSaveCartStartUpUrl() {
        return saveCartStartUpUrl;
    }

    public String getSaveCartUpdateUrl() {
        return saveCartUpdateUrl;
    }

    public String getUploadCartImageUrl() {
        return uploadCartImageUrl;
    }

    public void setOpenCartFiles(String openCartFiles) {
        this.openCartFiles = openCartFiles;
    }

    public void setSaveCartCompleteUrl(String saveCartCompleteUrl) {
        this.saveCartCompleteUrl = saveCartCompleteUrl;
    }

    public void setSaveCartOkUrl(String saveCartOkUrl) {
        this.saveCartOkUrl = saveCartOkUrl;
    }

    public void setSaveCartStartUpUrl(String saveCartStartUpUrl) {
        this.saveCartStartUpUrl = saveCartStartUpUrl;
    }

    public void setSaveCartUpdateUrl(String saveCartUpdateUrl) {
        this.saveCartUpdateUrl = saveCartUpdateUrl;
    }

    public void setUploadCartImageUrl(String uploadCartImageUrl) {
        this.uploadCartImageUrl = uploadCartImageUrl;
    }
}
