package com.zentalin.ilark.bean;

import java.io.Serializable;

/**
 * The values of a deep link (<scheme>://<command>?...): the command and its query parameters.
 * Frame and page counts stay 0 when the link gives none; a theme is picked first unless the link
 * says otherwise.
 */
public class UrlSchemeParam implements Serializable {

    private String command;
    private String version;
    private String configUrl;
    private String editorType;
    private String storageId;
    private String counter;
    private String url;
    private String startupUrl;
    private int frameCount = 0;
    private int pageCount = 0;
    private boolean startWithSelectTheme = true;

    public String getCommand() {
        return command;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public String getCounter() {
        return counter;
    }

    public String getEditorType() {
        return editorType;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getStartupUrl() {
        return startupUrl;
    }

    public String getStorageId() {
        return storageId;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public boolean isStartWithSelectTheme() {
        return startWithSelectTheme;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public void setEditorType(String editorType) {
        this.editorType = editorType;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setStartWithSelectTheme(boolean startWithSelectTheme) {
        this.startWithSelectTheme = startWithSelectTheme;
    }

    public void setStartupUrl(String startupUrl) {
        this.startupUrl = startupUrl;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
