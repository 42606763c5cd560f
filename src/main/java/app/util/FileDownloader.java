/*
 * targetFile checks the arguments and creates the folder; write(URL, ...) streams into a sibling
 * .part file and moves it into place only after the body is complete, while write(byte[], ...)
 * writes the target directly. writeNotOverWrite and fileDownload are front ends to the URL write,
 * the latter turning exceptions into codes.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.download.SkinItem;

/**
 * Fetches a URL into a file (folder + name), creating the folder. The file is written under a
 * temporary name first, so a failed fetch leaves no half-written file behind.
 */
public class FileDownloader {

    private static final int TIMEOUT_MS = 30 * 1000;

    public FileDownloader() {
    }

    /** Fetches url into dir/name, replacing a file already there. */
    public void write(URL url, String dir, String name) throws IOException {
        File target = targetFile(dir, name);
        File part = new File(target.getPath() + ".part");
        URLConnection conn = url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                // Any non-2xx status fails before a byte is written, so an error page is never
                // saved as the file.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            // The partial .part file is removed and the same exception rethrown, so callers see
            // the original cause.
            part.delete();
            throw e;
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        // The old file is deleted before the rename because renameTo may not replace an existing
        // file on every file system.
        if (target.exists()) {
            target.delete();
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
    }

    /** Writes data into dir/name, replacing a file already there. */
    public void write(byte[] data, String dir, String name) throws IOException {
        File target = targetFile(dir, name);
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(data);
        }
    }

    /** Like write(URL, ...), but keeps a file already at dir/name and fetches nothing then. */
    public void writeNotOverWrite(URL url, String dir, String name) throws IOException {
        File target = new File(dir, name);
        // An empty file counts as missing and is fetched again; a file with any content is kept,
        // even if it came from a different URL.
        if (target.exists() && target.length() > 0) {
            return;
        }
        write(url, dir, name);
    }

    /**
     * Fetches the item's URL into its folder under its file name. Returns 0 on success, -1 when
     * the item lacks a URL, folder or name, and -2 when the fetch fails.
     */
    public int fileDownload(SkinItem item) {
        if (item == null || item.getUrl() == null || item.getLocalPath() == null || item.getFileName() == null) {
            return -1;
        }
        try {
            // A malformed URL string throws MalformedURLException, an IOException, so it gives -2
            // like a failed fetch.
            write(new URL(item.getUrl()), item.getLocalPath(), item.getFileName());
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        }
    }

    private static File targetFile(String dir, String name) throws IOException {
        if (dir == null || name == null) {
            throw new IOException("no folder or file name");
        }
        File folder = new File(dir);
        // The second exists check covers another thread creating the folder between the first
        // check and mkdirs, which then returns false.
        if (!folder.exists() && !folder.mkdirs() && !folder.exists()) {
            throw new IOException("cannot create " + folder);
        }
        return new File(folder, name);
    }
}
