/*
 * Small stateless string helpers for paths and URLs: percent-encoding a URL while keeping its
 * structure, taking the last path segment, and dropping the scheme.
 */
package app.util;

import java.io.UnsupportedEncodingException;

/**
 * File-name and URL string helpers.
 */
public class FileUtils {

    /** Characters a URL may carry as they are: unreserved, reserved and '%' of an existing escape. */
    private static final String URL_SAFE = "-_.~!*'();:@&=+$,/?#[]%";

    /**
     * Percent-encodes, in the given charset, every character of url that may not stand in a URL
     * (spaces, non-ASCII letters, quotes, braces ...). The URL's structure (scheme, slashes, query
     * separators) and escapes already in it are kept. Returns the input when it is null or the
     * charset is unknown.
     */
    public static String encode(String url, String charset) {
        if (url == null) {
            return null;
        }
        // Sized with some headroom because every encoded character grows to three output
        // characters per byte.
        StringBuilder sb = new StringBuilder(url.length() + 16);
        try {
            for (int i = 0; i < url.length(); ) {
                // Walks by code point, so a character outside the BMP, stored as a surrogate pair,
                // is encoded as one unit (four UTF-8 bytes) and len steps over both chars.
                int cp = url.codePointAt(i);
                int len = Character.charCount(cp);
                if (cp < 0x80 && (Character.isLetterOrDigit(cp) || URL_SAFE.indexOf(cp) >= 0)) {
                    sb.append((char) cp);
                } else {
                    byte[] bytes = url.substring(i, i + len).getBytes(charset);
                    for (byte b : bytes) {
                        sb.append('%');
                        // Masking after the shift undoes sign extension of negative bytes: in
                        // UTF-8 'é' is 0xC3 0xA9 and gives %C3%A9, while a space gives %20.
                        sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
                        sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
                    }
                }
                i += len;
            }
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        return sb.toString();
    }

    /**
     * The last part of a path or URL after its last '/', trimmed ("a/b/c.png" gives "c.png"). A
     * trailing slash is ignored; a string without slashes comes back as it is.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // split drops trailing empty strings, so "a/b/" gives [a, b] and the name "b"; an empty
        // array comes only from a string of slashes.
        String[] parts = path.split("/");
        String name = parts.length > 0 ? parts[parts.length - 1] : path;
        return name.trim();
    }

    /**
     * A URL without its scheme: "https://host/a/b/" gives "host/a/b/". A string without "://" is
     * returned as it is.
     */
    public static String findUri_HostAndPath(String url) {
        if (url == null) {
            return "";
        }
        int idx = url.indexOf("://");
        if (idx < 0) {
            return url;
        }
        return url.substring(idx + 3);
    }
}
