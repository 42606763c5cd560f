/*
 * Caches Typeface objects by font name and fetches a missing one from the shared FontLoader on
 * first request. Names have single quotes stripped before lookup, and the constructor preloads one
 * default font. getTypeface and getTypeface2 differ in which loader method they call; both return
 * null when the font cannot be loaded.
 */
package app.image.util;

import android.content.Context;
import android.graphics.Typeface;

import app.util.FontLoader;

import java.util.HashMap;

public class FontManager {

    private FontLoader fontLoader;
    private HashMap<String, Typeface> typefaces = null;

    public FontManager(Context context) {
        typefaces = new HashMap<String, Typeface>();
        fontLoader = FontLoader.getInstanse(context.getApplicationContext());
        loadDefaultFont();
    }

    boolean isLoaded(String name) {
        return typefaces.containsKey(name);

    }

    public String getFontFileName(String fontname) {
        return fontLoader.getFontFileName(fontname);
    }

    public Typeface getTypeface(String name) {
        if (name != null) {
            // Stripping quotes makes 'Name' and Name share one cache entry. A failed load adds no
            // entry, so the loader is asked again on the next call.
            name = name.replace("'", "");
            if (!isLoaded(name)) {
                loadTypeFace(name);
            }
            return typefaces.get(name);
        }
        return null;
    }

    public Typeface getTypeface2(String name) {
        if (name != null) {
            name = name.replace("'", "");
            if (!isLoaded(name)) {
                if (!loadTypeFace2(name)) {
                    return null;
                }
            }
            return typefaces.get(name);
        }
        return null;
    }


    public void loadDefaultFont() {
        String name = "나눔고딕";
        // getTypeface already caches a successful load. When loading fails, this put stores a null
        // entry, after which isLoaded reports true and no reload is tried.
        Typeface tf = getTypeface(name);
        typefaces.put(name, tf);
    }


    public void loadTypeFace(String name) {
        if (name != null) {
            Typeface tf = fontLoader.getTypeFace(name);
            if (tf != null) {
                // Only non-null results are cached, so a failure shows up as a missing entry.
                typefaces.put(name, tf);
            }
        }
    }

    public boolean loadTypeFace2(String name) {
        if (name != null) {
            Typeface tf = fontLoader.getTypeFace2(name);
            if (tf != null) {
                typefaces.put(name, tf);
                return true;
            }
        }
        return false;
    }

}
