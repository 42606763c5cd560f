/*
 * Resolves a font name, with quotes stripped, to a Typeface. getTypeFace searches the asset folder
 * "fonts", and getTypeFace2 searches the app's files folder "fonts" first and then the assets. One
 * shared instance holds the application context. The names tried are base+".ttf" and then
 * base+".otf", so a .ttf wins when both exist.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Finds the font file for a font name used in page designs and loads it. A font is looked for
 * as "fonts/&lt;name&gt;.ttf" (or .otf) among the app's assets, and, for fonts fetched with the
 * design resources, in the app's files folder under "fonts".
 */
public class FontLoader {

    /**
     * Created on the first getInstanse call; later calls ignore the context they pass.
     */
    private static FontLoader instance;

    private final Context context;

    private FontLoader(Context context) {
        this.context = context;
    }

    public static synchronized FontLoader getInstanse(Context context) {
        if (instance == null) {
            // Keeps the application context, which lives as long as the app, so the shared
            // instance does not hold an Activity; uses the given context when that is null.
            instance = new FontLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The file name a font is kept under: the name without quotes, with ".ttf". */
    public String getFontFileName(String fontName) {
        if (fontName == null) {
            return null;
        }
        // E.g. "'Arial Black' " gives "Arial Black.ttf".
        return fontName.replace("'", "").trim() + ".ttf";
    }

    /** The font from the app's assets; null when the app carries no such font. */
    public Typeface getTypeFace(String fontName) {
        String base = baseName(fontName);
        if (base == null) {
            return null;
        }
        try {
            String[] assets = context.getAssets().list("fonts");
            if (assets == null) {
                return null;
            }
            for (String ext : new String[]{".ttf", ".otf"}) {
                if (Arrays.asList(assets).contains(base + ext)) {
                    return Typeface.createFromAsset(context.getAssets(), "fonts/" + base + ext);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any failure while listing or loading ends in null here, so even the default font's
            // name never reaches the Typeface.DEFAULT fallback this way.
            return null;
        }
        // the editor's default font (support_font_name's first) without a file: the device's own
        return base.equals(defaultFontName()) ? Typeface.DEFAULT : null;
    }

    /**
     * The font fetched into the files folder, or else the one in the assets; null when neither
     * has it.
     */
    public Typeface getTypeFace2(String fontName) {
        String base = baseName(fontName);
        if (base == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "fonts");
        for (String ext : new String[]{".ttf", ".otf"}) {
            File f = new File(dir, base + ext);
            if (f.isFile()) {
                try {
                    return Typeface.createFromFile(f);
                } catch (RuntimeException e) {
                    // A file that exists but cannot be loaded gives null without trying the
                    // assets.
                    return null;
                }
            }
        }
        return getTypeFace(fontName);
    }

    private String defaultFontName() {
        String[] names = context.getResources().getStringArray(com.zentalin.stopbook.R.array.support_font_name);
        // An empty array gives null, which no base name equals, so then only real font files are
        // found.
        return names.length > 0 ? names[0] : null;
    }

    private static String baseName(String fontName) {
        if (fontName == null) {
            return null;
        }
        String base = fontName.replace("'", "").trim();
        return base.isEmpty() ? null : base;
    }
}
