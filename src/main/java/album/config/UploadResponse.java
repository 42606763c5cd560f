/*
 * Serializable answer record: an int result code, the sId and message strings, and a list of
 * UploadFile entries.
 */
package album.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shop's answer to a cart request: result code (0 = ok), storage id and the files it stored.
 */
public class UploadResponse implements Serializable {

    private int resCode;
    private String sId;
    private String message;
    /**
     * files has no setter and starts empty, never null, so entries are added to the list getFiles
     * returns.
     */
    private ArrayList<UploadFile> files = new ArrayList<>();

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<UploadFile> getFiles() {
        return files;
    }
}
