/*
 * Keeps the device's album list and one ImageListLoader per album id, so repeated requests for the
 * same album reuse that loader and its cached images. loadAlbumList fills the album list once on a
 * background task through MediaImages.getAlbumList. loadImageList looks up or creates the loader
 * for an album and passes on the current date-column setting before starting its load. setReload
 * marks every cached loader so that its next load re-reads the media store.
 */
package app.mediastore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.bean.GlobalConfig;

import app.calendar.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 앨범 목록(bucket name)과 앨범 id 별 이미지 목록 로더(ImageListLoader)를 보관하는 클래스이다.
 */
public class AlbumManager {

    private Context context;
    private GlobalConfig globalConfig;
    /**
     * Keyed by AlbumInfo.getId(), which getAlbumList sets to the bucket id as a string.
     */
    private HashMap<String, ImageListLoader> imageListMap;
    private ArrayList<AlbumInfo> albumList;
    private AlbumInfo lastSearch;
    private boolean createDateColumn;
    /**
     * Set after the first background load; once true, loadAlbumList skips the query and only
     * reports the current list.
     */
    private boolean albumsLoaded;

    public AlbumManager(Context context_, GlobalConfig config){
        albumList = new ArrayList<>();
        imageListMap = new HashMap<>();
        lastSearch = null;
        createDateColumn = true;
        albumsLoaded = false;
        this.globalConfig = config;
        this.context = context_;
    }

    public ArrayList<AlbumInfo> getAlbumList() {
        return albumList;
    }

    public HashMap<String, ImageListLoader> getImgList() {
        return imageListMap;
    }

    public AlbumInfo getLastSearch() {return lastSearch;}

    /**
     * 미디어 저장소의 앨범 목록을 백그라운드에서 읽어와 listener 에 전달한다.
     * 한 번 읽어온 뒤에는 다시 읽지 않는다.
     */
    public void loadAlbumList(TaskListener listener) {

        new AsyncTask<Integer, Integer, Integer>() {

            @Override
            protected Integer doInBackground(Integer... voids) {
                if (albumsLoaded) return null;

                albumList.clear();
                albumList = MediaImages.getAlbumList(context);
                Log.d("dev", "**** album load complete");
                albumsLoaded = true;

                return null;
            }

            @Override
            protected void onPreExecute() {
                listener.onTaskStart();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Runs on the main thread after doInBackground, so the listener receives the list
                // even when the load was skipped.
                listener.onTaskComplete(albumList);
            }

        }.execute();
    }

    /**
     *  앨범 id 별로 ImageListLoader 를 보관하고, 없으면 새로 만들어
     *  해당 앨범의 이미지 목록을 읽어오게 한다.
     *
     * @param albumInfo
     *  AlbumInfo 지정된 앨범정보
     * @param listener
     *  TaskListener
     */
    public void loadImageList(Context context, AlbumInfo albumInfo, TaskListener listener) {

        lastSearch = albumInfo;
        ImageListLoader imgs = imageListMap.get(albumInfo.getId());

        if (imgs == null) {
            imgs = new ImageListLoader(globalConfig);
            imageListMap.put(albumInfo.getId(), imgs);
        }

        // Passing the flag on every call lets a changed setting mark the loader for reload before
        // it starts loading; see ImageListLoader.setCreateDateColumn.
        imgs.setCreateDateColumn(createDateColumn);
        imgs.loadImageList(context, albumInfo, listener);
    }

    public void setAlbumList(ArrayList<AlbumInfo> albumList_) {
        albumList = albumList_;
    }

    public void setCreateDateColumn(boolean createDateColumn_) {
        createDateColumn = createDateColumn_;
    }

    public void setLastSearch(AlbumInfo lastSearch_) {
        lastSearch = lastSearch_;
    }


    public void setReload() {
        // Only clears each loader's loaded flag; nothing is read again until loadImageList is
        // called for that album.
        for (String key : imageListMap.keySet()) {
            ImageListLoader imgs = imageListMap.get(key);
            imgs.setReload();
        }
    }
}
