/*
 * A mask element: an SVG-file outline under the tag "mask" that also keeps its style text as
 * written, which is not parsed here.
 */
package album.config;

import app.photo.album.editor.page.resource.ResourceTag;

/**
 * A mask picture over a frame (mask), with its style as written in the page XML.
 */
public class FileTag extends ElementFrame implements ResourceTag {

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
