/*
 * A plain mutable record of one file to fetch: each setter stores its value as given, and
 * downloaded stays false until setIsDownload is called.
 */
package app.download;

import album.config.Skin;

/**
 * One file to fetch for the editor (a skin or layout sample, a theme resource, a user image): where
 * it comes from, where it is kept, and whether it has been fetched. A skin sample also carries the
 * skin it shows.
 */
public class SkinItem {
    private String url;
    /**
     * Holds only the folder; the file name is kept separately in fileName.
     */
    private String localPath;
    private String fileName;
    private String title;
    /**
     * Zero until setType is called.
     */
    private int type;
    /**
     * Starts false, and the setter for it is named setIsDownload.
     */
    private boolean downloaded;
    /**
     * Null until setSkinTagObj is called.
     */
    private Skin skinTagObj;

    /**
     * Returned as stored, with no check that it was ever set.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The folder the file is kept in. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The resource kind code given by the downloader (e.g. 106 mask, 108 user image). */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setIsDownload(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Skin getSkinTagObj() {
        return skinTagObj;
    }

    public void setSkinTagObj(Skin skinTagObj) {
        this.skinTagObj = skinTagObj;
    }
}
