/*
 * Unlike the platform media store, which keeps an index of device storage and takes any SQL
 * selection, this provider lists the folder again on every query and numbers _id by position, so
 * ids shift when files are added or removed. A selection other than one "column=?" test is ignored
 * and every row is returned. An unknown column gives no rows in a selection, a null column in a
 * projection and no sorting in a sort order, where the platform fails the query.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's media store (authority "media"): serves MediaStore's image rows
 * from a folder of image files, each sub-folder an album (bucket). Columns: _id, _data,
 * bucket_id, bucket_display_name, display_name, date_taken (ms), date_modified and date_added
 * (s), _size, mime_type; dates are the files' own. Queries take the app's forms: all rows, or
 * "column=?" with one argument, sorted by "column [DESC]". Read only; thumbnails are not kept
 * (a thumbnail query is empty). The host registers it for the media authority (Robolectric:
 * ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider)).
 */
public class PhotoFolderProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};

    private final File folder;

    /** The folder from the system property standin.media.dir. */
    public PhotoFolderProvider() {
        this(new File(System.getProperty("standin.media.dir", "photos")));
    }

    public PhotoFolderProvider(File folder) {
        this.folder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        if (uri.getPathSegments().contains("thumbnails")) {
            return cursor;
        }
        List<Object[]> rows = rows();
        if (selection != null && selection.trim().matches("\\w+\\s*=\\s*\\?") && selectionArgs != null
                && selectionArgs.length == 1) {
            int col = index(selection.substring(0, selection.indexOf('=')).trim());
            List<Object[]> kept = new ArrayList<>();
            for (Object[] row : rows) {
                if (col >= 0 && String.valueOf(row[col]).equals(selectionArgs[0])) {
                    kept.add(row);
                }
            }
            rows = kept;
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            final int col = index(parts[0]);
            if (col >= 0) {
                Comparator<Object[]> order = (a, b) -> compare(a[col], b[col]);
                if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) {
                    order = order.reversed();
                }
                Collections.sort(rows, order);
            }
        }
        for (Object[] row : rows) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int col = index(columns[i]);
                out[i] = col >= 0 ? row[col] : null;
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return ((Comparable) a).compareTo(b);
    }

    private static int index(String column) {
        return Arrays.asList(COLUMNS).indexOf(column);
    }

    /** One row per image file in the folder's sub-folders, by album then by name. */
    private List<Object[]> rows() {
        List<Object[]> rows = new ArrayList<>();
        File[] albums = folder.listFiles(File::isDirectory);
        if (albums == null) {
            return rows;
        }
        Arrays.sort(albums);
        long id = 1;
        for (File album : albums) {
            File[] files = album.listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                String mime = mimeType(file.getName());
                if (mime == null) {
                    continue;
                }
                long modified = file.lastModified();
                rows.add(new Object[]{id++, file.getAbsolutePath(), (long) album.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode(),
                        album.getName(), file.getName(), modified, modified / 1000, modified / 1000, file.length(), mime});
            }
        }
        return rows;
    }

    private static String mimeType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        return n.endsWith(".gif") ? "image/gif" : null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the photo folder is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the photo folder is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the photo folder is read only");
    }
}
