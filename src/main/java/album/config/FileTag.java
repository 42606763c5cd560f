package album.config;

/**
 * A mask picture over a frame (mask), with its style as written in the page XML.
 */
public class FileTag extends ElementFrame {

    private String styleString;

    public FileTag() {
        super("mask");
    }

    public String getStyleString() {
        return styleString;
    }

    public void setStyleString(String styleString) {
        this.styleString = styleString;
    }
}
