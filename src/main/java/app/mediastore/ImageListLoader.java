/*
 * Turns the images of one album, selected by bucket name, into a list of DateItem entries, each
 * day optionally preceded by a date header. loadImageList runs MediaImages.fetchImages on an
 * AsyncTask and caches the result until setReload, or a change of the date-column flag, clears
 * imagesLoaded. loadFileObjImageList caches a plain AlbumFile list separately under
 * fileListLoaded. buildImageColumn applies the same header and filtering rules to an AlbumFile
 * list on the calling thread.
 */
package app.mediastore;

import android.content.Context;
import android.os.AsyncTask;

import com.zentalin.ilark.bean.AlbumFile;
import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;

import app.calendar.TaskListener;
import app.image.util.DateUtils;
import app.debug.TimingLog;

import java.io.File;
import java.util.ArrayList;

/**
 * 앨범 폴더(bucket name)에 있는 이미지들을 읽어와 날짜 컬럼과 함께 DateItem 목록으로 제공한다.
 */
public class ImageListLoader {
    /**
     * Replaced by a new list on each background load of loadImageList.
     */
    protected ArrayList<DateItem> imageList = new ArrayList<>();
    private ArrayList<AlbumFile> fileList = new ArrayList<>();
    protected String albumTitle;
    /**
     * Set inside doInBackground once the query returns; while true, loadImageList reports the
     * cached imageList without querying.
     */
    private boolean imagesLoaded = false;
    /**
     * Set in onPostExecute and not reset by setReload, so the file list is read only once per
     * loader.
     */
    private boolean fileListLoaded = false;
    boolean createDateColumn = true;
    boolean includeUnsupported = false;

    public ImageListLoader(GlobalConfig globalConfig) {

    }

    /**
     * AlbumFile 목록으로부터 DateItem 목록을 만든다.
     * 날짜가 바뀌면 날짜 컬럼을 넣고, 진행 상황을 listener 에 전달한다.
     */
    public ArrayList<DateItem> buildImageColumn(ArrayList<AlbumFile> files, TaskListener listener) {
        // prgMax is the index of the last file, so 5 files give 4 and an empty list gives 0.
        int prgMax;
        if (files.size() > 0) {
            prgMax = files.size() - 1;
        } else {
            prgMax = 0;
        }
        listener.onProgressUpdate(0, prgMax, null);
        ArrayList<DateItem> columns = new ArrayList<>();
        if (files != null) {
            String before = "";
            int progress = 0;
            for (AlbumFile af : files) {
                if (af == null) {
                    continue;
                }
                File imgFile = af.getFile();
                if (imgFile != null) {
                    String date = DateUtils.time("yyyy-MM-dd", imgFile.lastModified());
                    String[] dateAry = date.split("-");
                    DateItem dItem = new DateItem(false, imgFile.getAbsolutePath());
                    // Unsupported files are dropped before header handling, so they neither add a
                    // header nor move the previous-date marker.
                    if (!includeUnsupported && !dItem.supportImage()) {
                        continue;
                    }
                    // A header is added whenever the day differs from the last kept file's day,
                    // and the first kept file gets one because before starts empty; files dated A,
                    // A, B yield header A, A, A, header B, B.
                    if (!before.equalsIgnoreCase(date) && createDateColumn) {
                        DateItem dir = new DateItem(true, null);
                        // The header is only added when the formatted date splits into at least
                        // three parts.
                        if (dateAry != null && dateAry.length > 2) {
                            dir.setYear(dateAry[0]);
                            dir.setMm(dateAry[1]);
                            dir.setDd(dateAry[2]);
                            columns.add(dir);
                        }
                    }
                    if (dateAry != null && dateAry.length > 2) {
                        dItem.setYear(dateAry[0]);
                        dItem.setMm(dateAry[1]);
                        dItem.setDd(dateAry[2]);
                    }
                    // progress is incremented before the callback, so 5 kept files end at 5
                    // against a prgMax of 4.
                    progress++;
                    listener.onProgressUpdate(progress, prgMax, dItem);
                    columns.add(dItem);
                    before = date;
                }
            }
        }
        return columns;
    }

    /**
     *  날짜 컬럼을 자동으로 생성하는지 여부를 반환한다.
     */
    public boolean isCreateDateColumn(){ return this.createDateColumn;}

    /**
     *  앨범의 이미지 파일 목록(AlbumFile)을 백그라운드에서 읽어온다.
     */
    public void loadFileObjImageList(Context context, AlbumInfo albumInfo, TaskListener listener){
        albumTitle = albumInfo.getTitle();

        new AsyncTask<Integer, Integer, Integer>() {

            TimingLog timingLog = new TimingLog();

            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
                timingLog.writeStartTime();
            }

            @Override
            protected Integer doInBackground(Integer... voids) {
                // When the file list is already cached, onPostExecute still runs and hands back
                // the same list.
                if (fileListLoaded == true) return null;

                fileList.clear();
                fileList = MediaImages.fetchImages(context, albumTitle);

                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                timingLog.writeEndTime();
                timingLog.result();
                fileListLoaded = true;
                listener.onTaskComplete(fileList);
            }

        }.execute();
    }

    /***
     * 지정된 앨범 명에 대한 image data 를 읽어온다.
     *
     * @param context
     *  Context
     * @param albumInfo
     *  AlbumInfo, 앨범 정보
     * @param listener
     *  TaskListener, 상태 변화에 대한 리스너
     */
    public void loadImageList(Context context, AlbumInfo albumInfo, TaskListener listener) {
        albumTitle = albumInfo.getTitle();

        new AsyncTask<Integer, Object, Integer>() {

            TimingLog timingLog = new TimingLog();

            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
                timingLog.writeStartTime();
            }

            @Override
            protected Integer doInBackground(Integer... voids) {
                // When images are cached, the query is skipped and onPostExecute reports the
                // existing imageList.
                if (imagesLoaded == true) return null;

                imageList.clear();
                imageList =
                        MediaImages
                                .fetchImages(context, albumTitle, createDateColumn, includeUnsupported, listener);

                timingLog.writeEndTime();
                // Marked here on the background thread, before onPostExecute runs.
                imagesLoaded = true;

                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // 진행 상황은 fetchImages 가 listener 로 직접 전달한다.
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                timingLog.writeEndTime();
                timingLog.result();
                listener.onTaskComplete(imageList);
            }

        }.execute();
    }

    /**
     * 날짜 컬럼 자동생성 값이 바뀌면
     * 이미지 reload 가 되도록 한다.
     *
     * @param isTrue
     *  boolean
     */
    public void setCreateDateColumn(boolean isTrue){
        // A changed value invalidates the cached images, because they were built with or without
        // headers under the old value.
        if (createDateColumn != isTrue) {
            setReload();
        }

        createDateColumn = isTrue;
    }

    /**
     * 다음 loadImageList 호출 때 이미지를 다시 읽어오도록 한다.
     */
    public void setReload() { imagesLoaded = false; }
}
