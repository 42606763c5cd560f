/*
 * Two int limits, fileSize and resoultion, both 0 until set; no units or checks are applied here,
 * so their meaning rests with whoever reads them.
 */
package album.config;

import java.io.Serializable;

/**
 * Upload limits of the storage section (the config's storage/uploadlimit element): file size and resolution.
 */
public class UploadLimit implements Serializable {

    private int fileSize;
    private int resoultion;

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getResoultion() {
        return resoultion;
    }

    public void setResoultion(int resoultion) {
        this.resoultion = resoultion;
    }
}
