/*
 * Checks an editor number against a fixed set of supported codes.
 */
package app.shared.core.editor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The editor numbers this app has an editor for: 3010 and 3011 photo prints, 3030 ID photo, 3041
 * multi-goods, 3050 and 3051 book, 3054 smart photobook, 3060 calendar.
 */
public class EditorSupport {

    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "3010", "3011", "3030", "3041", "3050", "3051", "3054", "3060"));

    public static boolean isSupport(String editorType) {
        // Surrounding spaces are trimmed before the lookup, so " 3050 " counts; null and any code
        // outside the set give false.
        return editorType != null && SUPPORTED.contains(editorType.trim());
    }
}
