/*
 * An outline element backed by an SVG file. The public constructor uses the tag "svg", and the
 * protected one lets subclasses such as the mask element keep src and fileName under their own tag
 * name.
 */
package album.config;

import app.photo.album.editor.page.resource.SvgResourceTag;

/**
 * The outline of a frame given as an SVG file (svg): the file's address (src) and local file name.
 */
public class ElementFrame extends DrawTag implements SvgResourceTag {

    private String src;
    private String fileName;

    public ElementFrame() {
        super("svg");
    }

    protected ElementFrame(String tagName) {
        super(tagName);
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
