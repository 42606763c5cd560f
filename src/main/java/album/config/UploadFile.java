/*
 * Serializable record of one stored upload file: its address, hash, type and a size held in a
 * long, so sizes beyond the int range fit. All members are unchecked getters and setters; the
 * strings stay null and the size 0 until set.
 */
package album.config;

import java.io.Serializable;

/**
 * One file the shop stored for a cart upload: its address, hash, size and kind (source or thumbnail).
 */
public class UploadFile implements Serializable {

    private String fileUrl;
    private String hash;
    private long fileSize;
    private String fileType;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
