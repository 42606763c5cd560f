/*
 * Makes one pass over every skinset and skin, rewriting three address fields in place through
 * absolute. Null lists and null entries are passed over.
 */
package app.lib.core.util;

import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;

/**
 * Makes the relative addresses of a theme catalog absolute: each skin's page XML under the
 * config's themes address, its thumbnail and sample under the skins address. Absolute addresses
 * and empty bases are left as they are.
 */
public class PathConverter {

    public static void convertStaticPath(SkinCatalog catalog, String themesBaseUrl, String skinsBaseUrl) {
        if (catalog == null || catalog.getSkinset() == null) {
            return;
        }
        for (PodTemplate template : catalog.getSkinset()) {
            if (template == null || template.getSkins() == null) {
                continue;
            }
            for (Skin skin : template.getSkins()) {
                if (skin == null) {
                    continue;
                }
                skin.setXml(absolute(themesBaseUrl, skin.getXml()));
                skin.setThumbnail(absolute(skinsBaseUrl, skin.getThumbnail()));
                skin.setSample(absolute(skinsBaseUrl, skin.getSample()));
            }
        }
    }

    private static String absolute(String base, String path) {
        // An absent path or a blank base returns the path untouched, even untrimmed.
        if (path == null || path.isEmpty() || base == null || base.trim().isEmpty()) {
            return path;
        }
        String p = path.trim();
        // Only the http and https prefixes count as absolute. They are checked on the trimmed
        // path, and that trimmed path is what is returned.
        if (p.startsWith("http://") || p.startsWith("https://")) {
            return p;
        }
        String b = base.trim();
        // The joins keep exactly one slash: base "root/" with "/p.xml" gives "root/p.xml", and
        // base "root" with "p.xml" also gives "root/p.xml".
        if (b.endsWith("/") && p.startsWith("/")) {
            return b + p.substring(1);
        }
        if (!b.endsWith("/") && !p.startsWith("/")) {
            return b + "/" + p;
        }
        // Here exactly one side already has the slash, so plain concatenation is enough.
        return b + p;
    }
}
