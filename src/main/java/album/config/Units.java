/*
 * Converts length text to points: toPt picks a scale factor from a two-letter unit suffix, strips
 * the suffix and parses the number, and toPtString turns the result back into text, falling back
 * to the input when parsing fails. The class cannot be instantiated.
 */
package album.config;

/**
 * Lengths of the config and the page XML: a number in pt, or a number followed by a unit (pt, mm,
 * cm, in, px where px counts as pt).
 */
final class Units {

    private Units() {
    }

    /**
     * The length in pt, or null when the text is null, empty or not a number.
     */
    static Float toPt(String length) {
        if (length == null)
            return null;
        String text = length.trim().toLowerCase();
        if (text.isEmpty())
            return null;
        float factor = 1f;
        if (text.endsWith("mm")) {
            // Example: "210mm" gives 210 × 72 / 25.4 ≈ 595.3 pt, and "1in" gives 72.
            factor = 72f / 25.4f;
        } else if (text.endsWith("cm")) {
            factor = 720f / 25.4f;
        } else if (text.endsWith("in")) {
            factor = 72f;
        }
        // pt and px keep factor 1; an unknown suffix such as "em" stays in the text, so parseFloat
        // fails and null is returned.
        if (text.endsWith("mm") || text.endsWith("cm") || text.endsWith("in") || text.endsWith("pt")
                || text.endsWith("px")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        try {
            return Float.parseFloat(text) * factor;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The length in pt as text ("595.0"); text that is not a length is handed back as it is.
     */
    static String toPtString(String length) {
        Float pt = toPt(length);
        // "abc" comes back unchanged as "abc", while "1in" becomes "72.0".
        return pt == null ? length : String.valueOf(pt);
    }
}
