/*
 * Plain holder for one text macro's attributes as read from the options section. The numbers are
 * ints and the strings are kept as written; nothing here checks or converts them.
 */
package album.config;

import java.io.Serializable;

/**
 * A text macro of the config's options section (options/macro): font, size, colour, picture and text.
 */
public class ElementAttributes implements Serializable {

    private String id;
    /**
     * False until it is set.
     */
    private boolean useMacroFront;
    private String fontName;
    /**
     * Stays 0 until set, and so do width and height, since 0 is the int default.
     */
    private int fontSize;
    /**
     * Kept as written; nothing here parses the colour.
     */
    private String fontColor;
    private String src;
    private int width;
    private int height;
    /**
     * The macro's text, stored as given; nothing here expands it.
     */
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isUseMacroFront() {
        return useMacroFront;
    }

    public void setUseMacroFront(boolean useMacroFront) {
        this.useMacroFront = useMacroFront;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
