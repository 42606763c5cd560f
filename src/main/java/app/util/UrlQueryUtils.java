/*
 * Static helpers that cut a URL down to its last segment and swap a file extension;
 * getUrlLastString first strips the query and fragment through removeURLQueryString.
 */
package app.util;

/**
 * Helpers for the last part of a URL or path and for its query string.
 */
public class UrlQueryUtils {

    /**
     * The text after the last '/', without a query string: "http://h/a/b.jpg?x=1" gives "b.jpg".
     * A string without '/' is returned without its query.
     */
    public static String getUrlLastString(String url) {
        if (url == null) {
            return null;
        }
        String path = removeURLQueryString(url);
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Replaces the extension of name with ext ("a.png", ".jpg" gives "a.jpg"); ext may be given
     * with or without its dot. A name without a dot gets ext added.
     */
    public static String replaceExt(String name, String ext) {
        if (name == null) {
            return null;
        }
        if (ext == null) {
            ext = "";
        }
        if (ext.length() > 0 && !ext.startsWith(".")) {
            ext = "." + ext;
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        // Only a dot after the last slash marks an extension: "v1.2/file" with ".jpg" gives
        // "v1.2/file.jpg"; a null ext removes the extension, so "a.png" gives "a".
        if (dot > slash) {
            return name.substring(0, dot) + ext;
        }
        return name + ext;
    }

    /** The URL without its query string and fragment. */
    public static String removeURLQueryString(String url) {
        if (url == null) {
            return null;
        }
        int cut = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            cut = q;
        }
        int h = url.indexOf('#');
        // Cuts at whichever of '?' and '#' comes first, so "a#f?x" gives "a".
        if (h >= 0 && h < cut) {
            cut = h;
        }
        return url.substring(0, cut);
    }
}
