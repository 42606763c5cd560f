/*
 * Models a text element whose whole look lives in one style map of CSS-like keys (font-size,
 * font-family, fill, font-style, text-align, overflow). Each typed getter reads one key and each
 * setter writes that key's string form back, so the map and the typed views always agree. Defaults
 * apply on read: black colour, left alignment, not italic, not clipped. setStyle swaps the whole
 * map, so later typed setters write into the new map.
 */
package album.config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A text of a belrarel page (text), on its own or inside a text frame. Its look is kept in a
 * CSS-like style: font-family, font-size (pt), fill (colour "#RRGGBB"), font-style (italic),
 * text-align (left, center, right) and overflow (hidden: the text is clipped to its box).
 * max-length limits the number of characters (0: no limit); the default font size is the size
 * the skin started with.
 */
public class TextElement extends DrawTag {

    public static final String XML_NAME_DEFAULT_FONT_SIZE = "default-font-size";

    /**
     * getTextAlign maps any unknown or missing text-align value to LEFT, so only these three
     * values ever come back.
     */
    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    private String value;
    /**
     * Starts as a LinkedHashMap, so keys keep their insertion order; setStyle stores the given map
     * itself, with whatever ordering that map has.
     */
    private HashMap<String, String> style = new LinkedHashMap<>();
    private int maxLength;
    private float defaultFontSize;

    public TextElement() {
        super("text");
    }

    public float getFontSize() {
        // A missing font-size hands null to the inherited toFloat, which decides the result in
        // that case.
        return toFloat(style.get("font-size"));
    }

    public void setFontSize(float fontSize) {
        // String.valueOf writes the float form, so a size of 12 is stored as "12.0".
        style.put("font-size", String.valueOf(fontSize));
    }

    public String getFontFamily() {
        return style.get("font-family");
    }

    public void setFontFamily(String fontFamily) {
        if (fontFamily == null)
            style.remove("font-family");
        else
            style.put("font-family", fontFamily);
    }

    /**
     * The colour as "#RRGGBB" (fill), black when none is set.
     */
    public String getHexColor() {
        String fill = style.get("fill");
        return fill == null ? "#000000" : fill;
    }

    /**
     * The colour as {r, g, b}; black when none is set or it is not "#RRGGBB" / "#RGB".
     */
    public int[] getColor() {
        String hex = getHexColor().trim();
        if (hex.startsWith("#"))
            hex = hex.substring(1);
        // Short form is widened by doubling each digit, so "#abc" becomes "aabbcc".
        if (hex.length() == 3)
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        try {
            if (hex.length() == 6) {
                // Example: "#FF8000" parses to 0xFF8000, giving {255, 128, 0}. Text that is not
                // six characters after widening, such as "red", falls through to black; six
                // non-hex characters throw, are printed and also give black.
                int rgb = Integer.parseInt(hex, 16);
                return new int[] {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new int[] {0, 0, 0};
    }

    public void setColor(int red, int green, int blue) {
        // Each part is masked to 0..255, so 256 is written as 00 and -1 as FF; Locale.US keeps the
        // hex digits ASCII.
        style.put("fill", String.format(Locale.US, "#%02X%02X%02X", red & 0xff, green & 0xff, blue & 0xff));
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(style.get("font-style"));
    }

    public void setItalic(boolean italic) {
        // false writes "normal" instead of removing the key, so the key stays in the map.
        style.put("font-style", italic ? "italic" : "normal");
    }

    /**
     * LEFT unless text-align says center or right.
     */
    public TextAlign getTextAlign() {
        String align = style.get("text-align");
        if ("center".equalsIgnoreCase(align))
            return TextAlign.CENTER;
        if ("right".equalsIgnoreCase(align))
            return TextAlign.RIGHT;
        return TextAlign.LEFT;
    }

    public void setTextAlign(TextAlign textAlign) {
        // null is stored as "left"; names are lower-cased, and getTextAlign compares
        // case-insensitively, so a value written here reads back unchanged.
        style.put("text-align", (textAlign == null ? TextAlign.LEFT : textAlign).name().toLowerCase(Locale.US));
    }

    public boolean isClip() {
        return "hidden".equalsIgnoreCase(style.get("overflow"));
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public HashMap<String, String> getStyle() {
        return style;
    }

    public void setStyle(HashMap<String, String> style) {
        // null becomes an empty map, so the typed getters never hit a null style.
        this.style = style == null ? new LinkedHashMap<>() : style;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public float getDefaultFontSize() {
        return defaultFontSize;
    }

    public void setDefaultFontSize(float defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }
}
