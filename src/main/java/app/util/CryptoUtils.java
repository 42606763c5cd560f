/*
 * Feeds text or file bytes through a fresh MD5 MessageDigest and renders the 16-byte digest as 32
 * hex characters; each call makes its own digest, so calls may run in parallel.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public class CryptoUtils {

    /** The MD5 of the string's UTF-8 bytes; null for null input. */
    public static String buildMD5(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md = md5();
        md.update(text.getBytes(StandardCharsets.UTF_8));
        return toHex(md.digest());
    }

    /** The MD5 of the file's content; null when the file can't be read. */
    public static String buildMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(md.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte becomes two digits, high nibble first; masking with 0xF drops the sign, so
            // byte -1 (0xFF) gives "ff" and 10 gives "0a", keeping the leading zero.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
