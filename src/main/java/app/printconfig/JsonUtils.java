/*
 * A static pair that turns an ImpoJData's width and height into a two-key JSON object and back,
 * catching JSON errors and returning null instead of throwing.
 */
package app.printconfig;

import com.zentalin.ilark.bean.ImpoJData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of the page imposition data (impo-j of a belrarel page): {"W": width, "H": height}.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The data as JSON text; null for null data or a size that JSON can't hold (NaN, infinite).
     */
    public static String impoj2JSONString(ImpoJData data) {
        if (data == null)
            return null;
        try {
            JSONObject json = new JSONObject();
            // The float is widened to double, so 0.1f is written as 0.10000000149011612.
            json.put("W", (double) data.getW());
            json.put("H", (double) data.getH());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads impo-j JSON text back; null when the text is empty or not a JSON object. A missing
     * size stays 0.
     */
    public static ImpoJData jsonString2Impoj(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        try {
            JSONObject json = new JSONObject(text.trim());
            ImpoJData data = new ImpoJData();
            // optDouble falls back to 0 for a missing or non-numeric value; numeric text such as
            // "12" still reads as 12.
            data.setW((float) json.optDouble("W", 0));
            data.setH((float) json.optDouble("H", 0));
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
