/*
 * Reads image and album data from the Android MediaStore external images table through
 * ContentResolver queries, each run synchronously on the calling thread. fetchAllImages and the
 * two-argument fetchImages return AlbumFile lists, while the five-argument fetchImages builds
 * DateItem rows with optional day headers and progress callbacks. getAlbumList builds one
 * AlbumInfo per bucket and calls photoCountByAlbum and getAlbumTitleThumbnailPath for each one.
 * Albums are matched by bucket display name bound as a selection argument, so buckets sharing a
 * name are read together. uriToThumbnail resolves a thumbnail path by image id and asks the
 * platform to generate one when none is stored.
 */
package app.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.zentalin.ilark.bean.AlbumFile;
import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SelectableItem;

import app.calendar.TaskListener;
import app.image.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MediaImages {

    /**
     * MediaStore 로부터 모든 이미지 데이터를 읽어온다.
     * 앨범 구분없이 모든 이미지를 다 읽어온다.
     */
    public static List<AlbumFile> fetchAllImages(Context context) {

        // Only the file path and row id are requested; the id is read in the loop but not stored
        // in the AlbumFile.
        final String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};

        // No selection or sort order is given, so every external image is returned in the
        // provider's default order.
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                null);

        ArrayList<AlbumFile> list = new ArrayList<>(cursor.getCount());

        int columnDataIndex = cursor.getColumnIndex(projection[0]);
        int columnId = cursor.getColumnIndex(projection[1]);

        // moveToFirst returns false for an empty result, which leaves the list empty.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String data = cursor.getString(columnDataIndex);
                String id = cursor.getString(columnId);
                Uri uri = Uri.parse(data);

                // The thumbnail is set to the same file as the image itself.
                File imgFile = new File(uri.getPath());
                File thumbFile = new File(uri.getPath());

                AlbumFile af = new AlbumFile();
                af.setFile(imgFile);
                af.setThumbnail(thumbFile);
                list.add(af);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 지정된 이름의 앨범 이미지만 MediaStore 로부터 읽어온다.
     *
     * @param albumTitle 앨범 이름
     */
    public static ArrayList<AlbumFile> fetchImages(Context context, String albumTitle) {
        final String[] projection = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        final String selection;
        ArrayList<AlbumFile> list;

        try {
            // 앨범 이름은 인자로 바인딩하여 따옴표가 들어간 이름도 처리한다.
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";

            // Rows come newest first by DATE_TAKEN.
            final Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    new String[]{String.valueOf(albumTitle)},
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            // getCount only sets the initial capacity; the list grows one entry per row.
            list = new ArrayList<>(cursor.getCount());

            int columnDataIndex = cursor.getColumnIndex(projection[0]);
            int columnId = cursor.getColumnIndex(projection[1]);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(columnDataIndex);
                    String id = cursor.getString(columnId);
                    Uri uri = Uri.parse(data);

                    File imgFile = new File(uri.getPath());
                    File thumbFile = new File(uri.getPath());

                    AlbumFile af = new AlbumFile();
                    af.setFile(imgFile);
                    af.setThumbnail(thumbFile);
                    list.add(af);

                } while (cursor.moveToNext());
            }
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            // A NullPointerException anywhere in the query or loop, such as from a null cursor,
            // ends in an empty list instead of a thrown error.
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * 지정된 이름의 앨범 이미지만 MediaStore 로부터 읽어온다.
     * 날짜(yyyy-MM-dd)가 바뀌면 날짜 column 을 생성한다.
     *
     * @param albumTitle              앨범 이름(bucket name)
     * @param includeDateColumn       날짜가 바뀔 때 날짜 컬럼을 함께 넣는다.
     * @param includeUnsupportedFiles DateItem.supportImage() 가 지원하지 않는 파일도 포함시킨다.
     * @param listener                onProgressUpdate(progress, prgMax, DateItem) 로 작업 진행 상황을 전달받는다.
     */
    public static ArrayList<DateItem> fetchImages(Context context, String albumTitle, boolean includeDateColumn, boolean includeUnsupportedFiles, TaskListener listener) {
        // DATE_MODIFIED is requested and drives the sort, but the day shown for each item comes
        // from the file's lastModified time.
        final String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_MODIFIED
        };
        final String selection;
        ArrayList<DateItem> list;

        try {
            // 앨범 이름은 인자로 바인딩하여 따옴표가 들어간 이름도 처리한다.
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";

            final Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    new String[]{String.valueOf(albumTitle)},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC"
            );

            list = new ArrayList<>(cursor.getCount());

            int colData = cursor.getColumnIndex(projection[0]);
            int colId = cursor.getColumnIndex(projection[1]);
            int colDateModify = cursor.getColumnIndex(projection[2]);

            if (cursor != null && cursor.moveToFirst()) {

                // prgMax is the last row index, so 4 rows give 3; the first callback reports 0 of
                // prgMax with no item.
                int prgMax = cursor.getCount() > 0 ? cursor.getCount() - 1 : 0;
                listener.onProgressUpdate(0, prgMax, null);
                ArrayList<String> yearMonthList = new ArrayList<>();
                String before = "";
                int progress = 0;

                do {
                    String data = cursor.getString(colData);
                    String id = cursor.getString(colId);
                    String dateModified = cursor.getString(colDateModify);
                    Uri uri = Uri.parse(data);

                    File imgFile = new File(uri.getPath());
                    // Formatting as yyyy-MM-dd and splitting on '-' gives the year, month and day
                    // strings used for the headers and items.
                    String date = DateUtils.time("yyyy-MM-dd", imgFile.lastModified());
                    String[] dateAry = date.split("-");
                    DateItem dir = null;

                    DateItem dItem = new DateItem(false, imgFile.getAbsolutePath());
                    // Unless includeUnsupportedFiles is true, unsupported files skip header
                    // insertion and progress, and they leave before unchanged.
                    if (includeUnsupportedFiles == true || dItem.supportImage()) {

                        // A header row goes in front of the first kept image of each new day; rows
                        // on days A, A, B become header A, A, A, header B, B.
                        if (!before.equalsIgnoreCase(date) && includeDateColumn) {
                            dir = new DateItem(true, null);

                            if (dateAry != null && dateAry.length > 2) {
                                dir.setYear(dateAry[0]);
                                dir.setMm(dateAry[1]);
                                dir.setDd(dateAry[2]);
                                list.add(dir);
                            }
                        }

                        if (dateAry != null && dateAry.length > 2) {
                            dItem.setYear(dateAry[0]);
                            dItem.setMm(dateAry[1]);
                            dItem.setDd(dateAry[2]);
                        }

                        // progress is incremented before each callback, so 4 rows that are all
                        // kept end at 4 of prgMax 3, and with one unsupported row they end at 3 of
                        // 3.
                        progress++;
                        listener.onProgressUpdate(progress, prgMax, dItem);
                        list.add(dItem);

                        before = date;
                    }

                } while (cursor.moveToNext());
            }
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        } catch (NullPointerException e) {
            // Any NullPointerException, including one from a null cursor, yields an empty list
            // without printing the stack trace.
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Builds one AlbumInfo per distinct bucket id, in bucket-name order, with an image count, the
     * newest image path as thumbnail and the bucket id as a string id. Each new album costs two
     * more queries.
     */
    public static ArrayList<AlbumInfo> getAlbumList(Context ctx) {

        ArrayList<AlbumInfo> albums = new ArrayList<>();
        // Ensures that only the first bucket named Camera or 카메라 is placed at the front; later
        // buckets with either name are not added at all.
        boolean cameraFirst = false;

        final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] columns = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};
        final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        final Cursor imageCursor = ctx.getContentResolver().query(imagesUri, columns, null, null, orderBy);
        // Used as a set: each seen id is stored as both key and value.
        Hashtable<Long, Long> dupBucketIds = new Hashtable<Long, Long>(); // 중복 확인할 앨범 ID 의 hash map

        if (imageCursor.moveToFirst()) {
            int bucketColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketId = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            do {
                String bucket = imageCursor.getString(bucketColumn);
                String path = imageCursor.getString(dataColumn);
                String date = imageCursor.getString(dateColumn);
                // The bucket id is read with getInt and widened to long.
                long bucketIdVal = imageCursor.getInt(bucketId);

                // The cursor holds one row per image, so this check keeps only the first row of
                // each bucket.
                if (dupBucketIds.containsKey(bucketIdVal) == false) {
                    dupBucketIds.put(bucketIdVal, bucketIdVal);

                    // Rows whose bucket has no display name mark the id as seen but produce no
                    // album.
                    if (bucket != null && bucket.length() > 0) {

                        AlbumInfo ai = new SelectableItem();

                        // Counting by name means buckets that share a display name report their
                        // combined count.
                        int count = photoCountByAlbum(bucket, ctx);
                        ai.setCount(count);
                        ai.setTitle(bucket);
                        ai.setSeachParam(bucket);
                        ai.setTumbNailPath(getAlbumTitleThumbnailPath(ctx, bucket));
                        ai.setSearchParamType(AlbumInfo.SearchParamType.DB_NAME);
                        ai.setId(String.valueOf(bucketIdVal));

                        // 카메라 앨범은 처음 한 번만 맨 앞에 넣는다.
                        if (bucket.equals("카메라") || bucket.equals("Camera")) {
                            if (cameraFirst == false) {
                                albums.add(0, ai);
                                cameraFirst = true;
                            }
                        } else {
                            albums.add(ai);
                        }

                        // Logged once for each new named bucket.
                        Log.v("ListingImages", " bucket=" + bucket + "  date_taken=" + date + "  _data=" + path + " bucket_id=" + bucketIdVal);
                    }
                }

            } while (imageCursor.moveToNext());
        }

        imageCursor.close();
        return albums;
    }

    /**
     * Returns the DATA path of the album image with the latest DATE_TAKEN, or null when the album
     * has no rows.
     */
    public static String getAlbumTitleThumbnailPath(Context context, String albumTitle) {
        String result = null;
        int columnIndex = 0;
        final String[] projection = {MediaStore.Images.Media.DATA};
        final String selection;
        int api = Build.VERSION.SDK_INT;
        Log.d("dev", "android version : " + api);

        selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , projection
                , selection
                , new String[]{String.valueOf(albumTitle)}
                , MediaStore.Images.Media.DATE_TAKEN + " DESC"
        );

        columnIndex = cursor.getColumnIndex(projection[0]);

        if (cursor != null && cursor.moveToFirst()) {
            // Rows are sorted newest first, so the first row is the latest image.
            result = cursor.getString(columnIndex);
        }

        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }

        return result;
    }

    /**
     * Counts the rows whose bucket name matches; returns 0 for an empty album or when the query
     * throws.
     */
    public static int photoCountByAlbum(String albumTitle, Context context) {

        final String selection;

        try {
            // 앨범 이름은 인자로 바인딩하여 따옴표가 들어간 이름도 처리한다.
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";

            // A null projection asks for all columns, although only the row count is used.
            final Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    , null
                    , selection
                    , new String[]{String.valueOf(albumTitle)}
                    , MediaStore.Images.Media.DATE_TAKEN + " DESC"
            );

            int count = cursor.getCount();
            cursor.close();

            if (count > 0) {
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the stored thumbnail URI for an image id, or null when a cursor is null or no
     * thumbnail row exists even after generation; a non-numeric id makes Long.parseLong throw
     * NumberFormatException.
     */
    public static Uri uriToThumbnail(String imageId, Context context) {
        String[] projection = {MediaStore.Images.Thumbnails.DATA};

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                new String[]{imageId}, null);
        if (c == null) {
            return null;
        }

        if (c.moveToFirst()) {
            String uriStr = c.getString(c.getColumnIndex(projection[0]));
            c.close();
            return Uri.parse(uriStr);
        }

        // 썸네일을 생성한 뒤 다시 조회한다.
        MediaStore.Images.Thumbnails.getThumbnail(cr,
                Long.parseLong(imageId), MediaStore.Images.Thumbnails.MINI_KIND, null);
        // The first cursor is closed before re-querying the thumbnail table, which getThumbnail
        // may have just filled.
        c.close();

        c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                new String[]{imageId}, null);
        if (c == null) {
            return null;
        }
        Uri result = null;
        if (c.moveToFirst()) {
            result = Uri.parse(c.getString(c.getColumnIndex(projection[0])));
        }
        c.close();
        return result;
    }
}
