/*
 * Copies a document the user picks into a file path the caller names, then reloads the web page.
 * open stores the path and starts the system content picker under REQUEST_PICK_FILE; the picked
 * uri later reaches updateContent, which streams it into that path. The shared instance carries
 * the path between those two calls, so only one pick can be pending: a second open before the
 * result replaces the first path.
 */
package com.zentalin.ilark.views.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the shop page fill a local file with one the user picks: open(path) starts the system's
 * file picker (request 10002), and the activity hands the picked content back to updateContent,
 * which copies it into that path. One instance serves the whole app.
 */
public class FileOpener {

    /**
     * The activity's result handling must match this code to route the picked uri to
     * updateContent.
     */
    public static final int REQUEST_PICK_FILE = 10002;

    private static FileOpener instance;

    private Activity activity;
    private WebView webView;
    private String targetPath;

    private FileOpener() {
    }

    public static synchronized FileOpener getInstance(Activity activity, WebView webView) {
        if (instance == null) {
            instance = new FileOpener();
        }
        // Every call points the shared instance at the given activity and WebView, so the latest
        // caller receives the result and the reload.
        instance.activity = activity;
        instance.webView = webView;
        return instance;
    }

    /** Remembers filePath and asks the user to pick a file for it. */
    public void open(String filePath) {
        targetPath = filePath;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_FILE);
        } catch (ActivityNotFoundException e) {
            // No app can pick content, so no result will come back and the pending path is
            // dropped.
            targetPath = null;
        }
    }

    /**
     * Copies the picked content into the path given to open, then reloads the page so it shows
     * the new file. A null uri (picking cancelled) changes nothing.
     */
    public void updateContent(Uri uri) {
        String path = targetPath;
        // The path is cleared before the checks, so a result is applied at most once per open; a
        // repeated call finds no path and returns.
        targetPath = null;
        if (uri == null || path == null || activity == null) {
            return;
        }
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing folders are created first so that opening the output stream works for a path
            // in a new directory.
            parent.mkdirs();
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return;
            }
            byte[] buf = new byte[16 * 1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (webView != null) {
            // This is reached only after a full copy without an IOException.
            webView.reload();
        }
    }
}
