/*
 * Maps the app's private files folder to named subfolders and offers helpers for free space, size
 * text and clearing folders. getInstance fixes the base folder once; every folder getter goes
 * through dir, which joins the base with a relative path and creates it on demand, so callers may
 * write into the returned path at once. The static helpers use no instance state.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

import album.config.ImageTag2;
import app.util.FileUtils;
import app.util.UrlQueryUtils;

/**
 * The app's folders, all under its private files folder:
 * res (config.xml) with themes, skins, backgrounds, icons, logos, masks and layouts under it;
 * temp and temp_thumb (copies and thumbnails of picked images made for upload); sns (photos
 * fetched from social and web albums); userimages (the pictures of a saved work, fetched again
 * from their preview address when the work is reopened). Each getter creates its folder when missing and returns
 * its absolute path without a trailing slash. One instance per process.
 */
public class AppStorage {

    private static AppStorage instance;

    private final File base;

    private AppStorage(Context context) {
        // Only the File is kept, not the context; the application context is asked first and the
        // given context only when that is null.
        base = context.getApplicationContext() != null
                ? context.getApplicationContext().getFilesDir() : context.getFilesDir();
    }

    /**
     * The one instance, made from the first non-null context. With a null context the existing
     * instance (or null, before any) is returned.
     */
    public static synchronized AppStorage getInstance(Context context) {
        // The instance is never replaced: later contexts are ignored once one exists.
        if (instance == null && context != null) {
            instance = new AppStorage(context);
        }
        return instance;
    }

    private String dir(String relative) {
        File d = new File(base, relative);
        if (!d.exists()) {
            // mkdirs also makes missing parents, so asking for res/themes first creates res too.
            d.mkdirs();
        }
        return d.getAbsolutePath();
    }

    public String getAbsolute_dir_resRoot() {
        return dir("res");
    }

    public String getAbsolute_dir_themes() {
        return dir("res/themes");
    }

    public String getAbsolute_dir_skins() {
        return dir("res/skins");
    }

    public String getAbsolute_dir_backgrounds() {
        return dir("res/backgrounds");
    }

    public String getAbsolute_dir_icons() {
        return dir("res/icons");
    }

    public String getAbsolute_dir_logos() {
        return dir("res/logos");
    }

    public String getAbsolute_dir_masks() {
        return dir("res/masks");
    }

    public String getAbsolute_dir_layouts() {
        return dir("res/layouts");
    }

    public String getAbsolute_dir_temp() {
        return dir("temp");
    }

    public String getAbsolute_dir_temp_thumb() {
        return dir("temp_thumb");
    }

    public String getAbsolute_dir_sns_root() {
        return dir("sns");
    }

    /** The folder a saved work's picture is fetched into. */
    public String getDownloadUserImgLocalPath(ImageTag2 imageTag) {
        // Every work's pictures share this one folder, whatever the tag.
        return dir("userimages");
    }

    /**
     * The name a saved work's picture is fetched under: the last part of its preview address
     * (without query), or of its file name when it has no preview; null when it has neither.
     */
    public String getDownloadUserImgLocalFileName(ImageTag2 imageTag) {
        if (imageTag == null) {
            return null;
        }
        String preview = imageTag.getPreview();
        // The preview wins over the file name; a preview of only spaces counts as none.
        if (preview != null && preview.trim().length() > 0) {
            return UrlQueryUtils.getUrlLastString(preview.trim());
        }
        String fileName = imageTag.getFileName();
        return fileName != null ? FileUtils.getFileName(fileName) : null;
    }

    /** Free bytes on the internal data partition. */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // getAvailableBytes counts only space usable by apps, not blocks the file system reserves.
        return stat.getAvailableBytes();
    }

    /** A byte count for people: "512B", "12.5KB", "3.2MB", "1.1GB". */
    public static String FormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Example: 5,242,880 bytes is 5120.0 KB, divided once to 5.0 and shown as "5.0MB"; the
        // unit stops at TB, so larger values show as many TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on devices whose locale uses a comma.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** Deletes everything inside the folder path, keeping the folder itself. */
    public static void removeFiles(String path) {
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read; then nothing
        // happens.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Sub-folders are emptied first because File.delete removes a folder only when it
                // is empty.
                removeFiles(f.getAbsolutePath());
            }
            f.delete();
        }
    }
}
