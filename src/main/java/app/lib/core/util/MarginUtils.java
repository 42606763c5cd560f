/*
 * Static helpers over design data: one scans a design's picture frames, the other turns up to four
 * margin strings into floats.
 */
package app.lib.core.util;

import album.config.EditStructure;
import album.config.ImageFrameTag;
import app.image.util.NumberUtils;

/**
 * Page margin (bleed) values and design checks.
 */
public class MarginUtils {

    /**
     * True when the design has a picture frame without a group name (its id), which an ID-photo
     * design needs for every frame.
     */
    public static boolean existNotDefineGroupName(EditStructure design) {
        if (design == null || design.getImageFrame() == null) {
            return false;
        }
        for (ImageFrameTag frame : design.getImageFrame()) {
            // Null frames are passed over. An id that is null, empty or only whitespace counts as
            // undefined, and the first such frame ends the scan.
            if (frame != null && (frame.getId() == null || frame.getId().trim().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The four margins (left, top, right, bottom) as numbers; a missing or unreadable value is 0.
     */
    public static float[] parseMargin(String[] values) {
        float[] margins = new float[4];
        if (values == null) {
            return margins;
        }
        // Values past the fourth are ignored and missing ones stay 0: {"3", "5"} gives [3, 5, 0,
        // 0].
        for (int i = 0; i < margins.length && i < values.length; i++) {
            margins[i] = NumberUtils.stringToFloat(values[i]);
        }
        return margins;
    }
}
