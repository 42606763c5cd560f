/*
 * Walks the text one code point at a time and keeps each one that isIcon does not flag. The
 * flagging combines fixed ranges with the Unicode general category.
 */
package app.book.core.util;

import android.content.Context;

/**
 * Text clean-up for what gets printed.
 */
public class StringUtils {

    /**
     * Removes the characters print fonts can't render: emoji and other pictographs, symbols
     * outside the basic planes, joiners and variation selectors, private-use and unpaired
     * surrogate characters. Letters (Hangul included), digits, punctuation, spaces and line
     * breaks stay. Null gives null.
     */
    public static String removeUnicodeIcon(String text, Context context) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            // Advancing by charCount keeps a surrogate pair together, so a supplementary character
            // is judged as one code point. An unpaired surrogate comes back as itself and is
            // judged alone.
            i += Character.charCount(cp);
            if (!isIcon(cp)) {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }

    private static boolean isIcon(int cp) {
        // Every supplementary code point is dropped, whatever its category.
        if (cp > 0xFFFF) {
            return true;
        }
        // 0x200D is the zero width joiner, 0x20E3 the combining enclosing keycap and FE00–FE0F the
        // variation selectors; they only change the characters next to them.
        if (cp == 0x200D || cp == 0x20E3 || (cp >= 0xFE00 && cp <= 0xFE0F)) {
            return true;
        }
        // 2600–27BF covers the Miscellaneous Symbols and Dingbats blocks.
        if (cp >= 0x2600 && cp <= 0x27BF) {
            return true;
        }
        // The rest is judged by category. OTHER_SYMBOL catches pictographs inside the basic plane,
        // while letters such as Hangul syllables (OTHER_LETTER), digits and punctuation fall
        // through and stay.
        int type = Character.getType(cp);
        return type == Character.OTHER_SYMBOL || type == Character.PRIVATE_USE
                || type == Character.SURROGATE || type == Character.UNASSIGNED;
    }
}
