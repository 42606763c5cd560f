/*
 * Plain mutable holder of three strings with matching getters and setters; it checks and writes
 * nothing, and each field stays null until set.
 */
package app.lib.core.resource.item;

/**
 * A text file waiting to be written: its content, the file name and the folder it goes into
 * (ConfigDownloadTask queues config.xml and theme.xml this way and writes them once every check
 * has passed).
 */
public class FileItem {

    /**
     * The full text is held in memory as a single string until written.
     */
    private String data;
    private String fileNme;
    private String writePath;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFileNme() {
        return fileNme;
    }

    public void setFileNme(String fileNme) {
        this.fileNme = fileNme;
    }

    public String getWritePath() {
        return writePath;
    }

    public void setWritePath(String writePath) {
        this.writePath = writePath;
    }
}
