/*
 * Frame that owns a single TextElement plus a macro string; getChildDrawTagObj hands that text out
 * as the frame's child tag, and it is null until setText is called.
 */
package album.config;

/**
 * A text frame (textFrame) holding one text. macro names what the text is for (a title, the
 * author, ...), as the config's macros do.
 */
public class TextFrameTag extends FrameTag {

    private String macro;
    private TextElement text;

    public TextFrameTag() {
        super("textFrame");
    }

    public String getMacro() {
        return macro;
    }

    public void setMacro(String macro) {
        this.macro = macro;
    }

    public TextElement getText() {
        return text;
    }

    public void setText(TextElement text) {
        this.text = text;
    }

    /**
     * Returns the same object as getText, so changes made through either reference affect the one
     * text element.
     */
    @Override
    public DrawTag getChildDrawTagObj() {
        return text;
    }
}
