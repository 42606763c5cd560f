/*
 * Loads photos from one source at a time (Facebook, Instagram, Kakao Story or a web album) and
 * turns each photo into an SnsImage. Each SnsImage holds a thumbnail URL, an original URL, a local
 * cache path, a size and a yyyy-MM-dd date. The images are then grouped into date-headed picker
 * item lists. setSnsType picks one of the inner loader classes, and startImageLoad runs it. The
 * loader fills snsImagesByType and imagesByPath, sets that source's done flag so later calls reuse
 * the result, calls buildResultList to sort and emit DateItems into resultsBySns, and reports that
 * list to the TaskListener. All loaders share these maps and key their work by currentSnsType, so
 * changing the type while a load is running changes which list is cleared, built and reported.
 */
package app.sns.loader;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryImageInfo;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.KakaoParameterException;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;

import app.calendar.TaskListener;
import app.image.util.NumberUtils;
import app.storage.AppStorage;
import app.base.core.type.SnsType;
import app.social.facebook.FacebookManager;
import app.social.instagram.InstagramManager;
import app.social.kakao.KakaoManager;
import app.image.util.DateUtils;
import app.util.FileDownloader;
import app.util.FileUtils;
import app.util.UrlQueryUtils;
import app.printconfig.WebAlbumParser;
import album.config.WebAlbumInfo.WebAlbumImage;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps every source's images and finished lists side by side, so switching the type
 * with setSnsType does not discard what an earlier source already loaded.
 */
public class SnsImageLoader {

    /**
     * Pairs a Facebook photo id with its created_time string. The album listing supplies both
     * before any photo details are requested, and loadFacebookPhotos later uses the time as the
     * image date.
     */
    class PhotoEntry {

        /**
         * Used as the key for both the batch request and the createdTimes lookup in
         * loadFacebookPhotos.
         */
        String photoId;
        String createdTime;
    }

    /**
     * 페이스북 이미지 로더 클래스.
     */
    class FacebookLoader implements ImageLoader {

        public FacebookLoader() {

        }

        /**
         * 페이스북 앨범의 사진 목록을 불러온다.
         */
        public void getPhotos(String albumId, ArrayList<PhotoEntry> idList) {
            // Reads only the first page that facebookApi.getPhotos returns, with no paging. An
            // IOException or a null response leaves idList unchanged, and an entry without "id" or
            // "created_time" is skipped on its own.
            String result = null;
            try {
                result = facebookApi.getPhotos(albumId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (result != null) {
                try {
                    /* 응답된 JSON 파싱 */
                    JSONObject json = new JSONObject(result);
                    if (json.has("data")) {
                        JSONArray jsonDataArray = null;
                        jsonDataArray = json.getJSONArray("data");

                        /* 사진 id와 생성 시간을 가져옴. */
                        for (int i = 0, j = jsonDataArray.length(); i < j; i++) {
                            // The per-entry try keeps one malformed photo from dropping the rest
                            // of the page.
                            try {
                                JSONObject albumObject = null;
                                albumObject = jsonDataArray.getJSONObject(i);
                                PhotoEntry photoEntry = new PhotoEntry();
                                photoEntry.photoId = albumObject.getString("id");
                                photoEntry.createdTime = albumObject.getString("created_time");
                                idList.add(photoEntry);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        
        /**
         * Runs the whole Facebook fetch on an AsyncTask: onPreExecute calls onTaskStart,
         * doInBackground collects album ids and then photo ids page by page, and onPostExecute
         * hands the finished list for currentSnsType to the listener.
         */
        @Override
        public void startImageLoad(final TaskListener taskListener) {

            new AsyncTask<Void, Void, Integer>() {
            
                // Does nothing once facebookDone is true, so a repeat call only re-reports the
                // cached list. Clearing the type list here does not clear imagesByPath, which
                // keeps the entries from earlier loads.
                @Override
                protected Integer doInBackground(Void... voids) {

                    /* 첫 화면에서 로딩이 끝났다면, 재로딩 하지 않는다. */
                    if (!facebookDone) {

                        /* 기존에 가지고 있던 파일 목록을 비워줌. */
                        if (snsImagesByType.containsKey(currentSnsType))
                            snsImagesByType.get(currentSnsType).clear();

                        /* 페이스북 앨범 id 목록. */
                        ArrayList<String> albumList = new ArrayList<String>();

                        // The album list is one request. If it fails with IOException, result
                        // stays null and the photo collection below is skipped.
                        String result = null;
                        /* 페이스북 앨범 목록을 결과를 받아옴. */
                        try {
                            result = facebookApi.getAlbums();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        /* 페이스북 전체 앨범 목록에서, 이미지가 들어 있는 id를 획득. */
                        ArrayList<PhotoEntry> photosAlbum = new ArrayList<>();
                        // Even with no album response, loadFacebookPhotos still runs with an empty
                        // list. An empty list returns true, so facebookDone becomes true and later
                        // calls do not repeat the request.
                        if (result != null) {
                            try {
                                /* 응답된 JSON 파싱 */
                                JSONObject json = new JSONObject(result);
                                if (json.has("data")) {
                                    JSONArray jsonDataArray = null;
                                    jsonDataArray = json.getJSONArray("data");

                                    /* 앨범 이름을 가져옴. */
                                    for (int i = 0, j = jsonDataArray.length(); i < j; i++) {
                                        // getString throws JSONException when a key is absent, so
                                        // an album without "name" or "id" is dropped by this catch
                                        // and the loop moves on.
                                        try {
                                            JSONObject albumObject = null;
                                            String albumName = null;
                                            albumObject = jsonDataArray.getJSONObject(i);
                                            if ((albumName = albumObject.getString("name")) != null) {
                                                albumName.toLowerCase();
                                                albumList.add(albumObject.getString("id"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.d("dev", "getAlbums Error");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            /* 앨범별로 이미지 목록을 가져옴. */
                            String jsonNextPhotoPath = null;

                            /* 페이스북 앨범별로 이미지 목록을 가져옴. */
                            for (String albumId : albumList) {
                                // An album id is used only if it is non-null. Its pages are then
                                // read one after another until no "paging.next" link is left.
                                if (albumId != null) {
                                    /* 다음 페이지가 존재하는 동안 루프를 돌려서 모든 이미지를 가져옴. */
                                    boolean nextImgExist = true;
                                    /* 현재 결과. */
                                    String currentImageInfo = null;

                                    // An IOException on the first page sets the flag false, so the
                                    // while loop below never runs for this album.
                                    try {
                                        /* 앨범의 페이스북 이미지 목록. */
                                        currentImageInfo = facebookApi.getPhotos(albumId);
                                    } catch (IOException e) {
                                        nextImgExist=false;
                                        e.printStackTrace();
                                    }
                                    // Each pass parses the current page, adds its photos to
                                    // photosAlbum and follows paging.next. With three pages the
                                    // loop runs three times: pages one and two set the flag
                                    // through their next link, and page three has none, so the
                                    // reset at the top of the pass ends the loop.
                                    while (nextImgExist) {

                                        // The flag is reset before parsing, so only a fetched next
                                        // link keeps the loop going. A null page ends it because
                                        // the null check skips the whole body.
                                        nextImgExist = false;
                                        if (currentImageInfo != null) {
                                            try {

                                                /* 응답된 JSON 파싱 */
                                                JSONObject json = new JSONObject(currentImageInfo);

                                                if (json.has("data")) {
                                                    /* 이미지 목록이 존재하면 아래의 로직을 수행한다. */
                                                    JSONArray jsonPhotoDataArray = json.getJSONArray("data");

                                                    /* 이미지 정보를 파싱해서, 이미지 id와 날짜 정보를 가져온다. */
                                                    for (int i = 0; i < jsonPhotoDataArray.length(); i++) {
                                                        // A photo missing "id" or "created_time" is skipped
                                                        // without losing the rest of the page.
                                                        try {
                                                            JSONObject photoObject = jsonPhotoDataArray.getJSONObject(i);
                                                            PhotoEntry photoEntry = new PhotoEntry();
                                                            photoEntry.photoId = photoObject.getString("id");
                                                            photoEntry.createdTime = photoObject.getString("created_time");
                                                            photosAlbum.add(photoEntry);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                if (json.has("paging")) {
                                                    JSONObject page = null;
                                                    // The link is followed only when "paging" exists and
                                                    // contains "next". Otherwise this album is finished
                                                    // after the current page.
                                                    if ((page = json.getJSONObject("paging")) != null && page.has("next")) {
                                                        if ((jsonNextPhotoPath = (String) page.get("next")) != null) {
                                                            // The next page is fetched here on the background
                                                            // thread. Its body is parsed in the next pass of the
                                                            // while loop.
                                                            currentImageInfo = facebookApi.get(jsonNextPhotoPath);
                                                            nextImgExist = true;
                                                            // continue goes straight back to the while
                                                            // condition, which is now true.
                                                            continue;
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        // Photo details are requested in batches of fifty. The boolean returned,
                        // which is true only when every collected id has been marked completed,
                        // becomes the done flag.
                        facebookDone = loadFacebookPhotos(photosAlbum);
                        // Sorts and groups whatever images addFacebookImages has stored for
                        // currentSnsType by this point.
                        buildResultList();
                    }
                    // onPostExecute does not read this value.
                    return -1;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    // The listener always receives result code 0 here. The data is whatever list
                    // resultsBySns holds for currentSnsType, and it can be null for a type init
                    // did not prepare.
                    TaskResult taskResult = new TaskResult();
                    if (taskListener!=null) {
                        taskResult.setResultCode(0);
                        taskResult.setData(resultsBySns.get(currentSnsType));
                        taskListener.onTaskComplete(taskResult);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // taskListener is dereferenced without a check here, so it must be non-null
                    // even though onPostExecute tests it.
                    taskListener.onTaskStart();
                }
            }.execute();

        }
    }

    /**
     * 카카오 스토리 이미지 로더 클래스.
     */
    class KakaoStoryLoader implements ImageLoader {

        public KakaoStoryLoader() {

        }

        /**
         * Unlike the other loaders, this one runs on the caller's thread and reports through the
         * Kakao callback chain. onTaskStart is called first, so the listener must be non-null.
         */
        @Override
        public void startImageLoad(TaskListener taskListener) {

            taskListener.onTaskStart();
            /* 첫 화면에서 로딩이 끝났다면, 재로딩 하지 않는다. */
            if (!kakaoDone) {

                // The first request passes an empty last id. Each later page passes the id of the
                // last story of the previous page, and an empty page triggers onTaskComplete.
                loadKakaoStories("",taskListener);
            } else {
                // Once kakaoDone is set, the cached list is reported at once, within this same
                // call.
                if( taskListener != null) {
                    TaskResult taskResult = new TaskResult();
                    taskResult.setResultCode(0);
                    taskResult.setData(resultsBySns.get(currentSnsType));
                    taskListener.onTaskComplete(taskResult);
                }
            }
        }

    }

    /**
     * 인스타그램 이미지 로더 클래스.
     */
    class InstagramLoader implements ImageLoader {

        @Override
        public void startImageLoad(final TaskListener taskListener) {

            new AsyncTask<Void, Void, TaskResult>() {

                /* 미디어 목록 중 이미지를 추가하고, 하위 미디어(children)는 재귀적으로 추가한다. */
                private void addMedia(JSONArray mediaArray) {
                    // Visits each media object. Entries missing any of id, permalink, media_type
                    // or timestamp are skipped together with their children. IMAGE entries are
                    // stored, and a "children.data" array is walked recursively, so images nested
                    // under a parent entry are added too.
                    for (int i = 0; i < mediaArray.length(); i++) {
                        JSONObject media;
                        try {
                            media = (JSONObject) mediaArray.get(i);
                            if (!media.has("id") || !media.has("permalink") || !media.has("media_type")
                                    || !media.has("timestamp")) continue;
                            // addInstagramImage repeats these same key and type checks, so it can
                            // also be called directly with raw media.
                            if ("IMAGE".equalsIgnoreCase(media.getString("media_type"))) {
                                addInstagramImage(media);
                            }
                            // Only entries that have a "children" key reach the second try block.
                            if (!media.has("children")) continue;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        try {
                            // The broad catch means a malformed children block drops only that
                            // subtree, and the loop continues with the next sibling.
                            JSONArray children = ((JSONObject) media.get("children")).getJSONArray("data");
                            if (children != null) {
                                addMedia(children);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected TaskResult doInBackground(Void... voids) {
                    // resultCode stays -1 only when JSON parsing fails. It becomes 0 when loading
                    // is already done or the first request returns null, and otherwise takes
                    // loadResult, which is 0, or -1 after an "error" response.
                    int resultCode = -1;
                    int loadResult = 0;
                    String errorMessage = "[오류] ";
                    /* 첫 화면에서 로딩이 끝났다면, 재로딩 하지 않는다. */
                    if (!instagramDone) {
                        /* 기존에 가지고 있던 파일 목록을 비워줌. */
                        if (snsImagesByType.containsKey(currentSnsType))
                            snsImagesByType.get(currentSnsType).clear();

                        // This first request runs synchronously on the background thread. If it
                        // returns null, resultCode becomes 0 and instagramDone stays false, so the
                        // next call tries again.
                        String mediaResultJson = instagramApi.getRecentMedia();

                        if (mediaResultJson != null) {

                            try {

                                // Pages are read until a response has no next link, carries an
                                // "error" object, or has neither "data" nor "error".
                                while (mediaResultJson != null) {
                                    JSONObject json = new JSONObject(mediaResultJson);
                                    if (json.has("error")) {
                                        JSONObject jsonError = null;
                                        jsonError = json.getJSONObject("error");

                                        if (jsonError.has("message")) {
                                            String message = jsonError.getString("message");
                                            errorMessage = "[오류] " + message;
                                        }
                                        // An error page stops paging but keeps images from earlier
                                        // pages. Those images are still marked done and built
                                        // below, and the listener gets -1 with the service
                                        // message.
                                        loadResult = -1;
                                        break;
                                    } else if (json.has("data")) {

                                        String nextToken = null;
                                        JSONArray jsonDataArray = null;
                                        jsonDataArray = json.getJSONArray("data");
                                        if (jsonDataArray != null) {
                                            addMedia(jsonDataArray);
                                        }
                                        // The value is set to null before the paging check, so the
                                        // loop ends unless a next page was actually fetched.
                                        mediaResultJson = null;
                                        if (json.has("paging")) {
                                            JSONObject page = json.getJSONObject("paging");
                                            if (page.has("next")) {
                                                nextToken = page.getString("next");
                                                mediaResultJson = instagramApi.get(nextToken);
                                            }
                                        }
                                    } else {
                                        mediaResultJson = null;
                                    }
                                }
                                // Reached after a normal finish and after an error break. From
                                // then on repeat calls skip the network.
                                instagramDone = true;
                                buildResultList();
                                resultCode = loadResult;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                errorMessage = errorMessage + "응답메세지 파싱 오류";
                            }
                        } else {
                            resultCode = 0;
                        }
                    } else {
                        resultCode = 0;
                    }
                    TaskResult result = new TaskResult();
                    result.setResultCode(resultCode);
                    // The message is set on every path, so a successful load carries just the bare
                    // prefix. The result code is what tells the outcomes apart.
                    result.setMsg(errorMessage);
                    return result;
                }

                @Override
                protected void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);
                    Log.i("dev", "Instagram sns image count : " + snsImagesByType.size());

                    if( taskListener != null) {
                        result.setData(resultsBySns.get(currentSnsType));
                        taskListener.onTaskComplete(result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // As in the other loaders, a null listener fails here before the null check in
                    // onPostExecute.
                    taskListener.onTaskStart();
                }
            }.execute();
        }
    }


    /**
     * 웹 앨범 이미지 로더 클래스.
     */
    class WebAlbumLoader implements ImageLoader {

        /**
         * Parses the configured web album in two steps, folders first and then each folder's
         * images. The parser's TaskResult is passed on to the listener as it stands.
         */
        @Override
        public void startImageLoad(final TaskListener taskListener) {

            new AsyncTask<Void, Void, TaskResult>() {
                @Override
                protected TaskResult doInBackground(Void... voids) {

                    TaskResult result = new TaskResult();

                    /* 첫 화면에서 로딩이 끝났다면, 재로딩 하지 않는다. */
                    if (!webAlbumDone) {
                        // The parser is built once from the two URLs in the config object, then
                        // reused by later calls.
                        if (webAlbumParser == null)
                            webAlbumParser = new WebAlbumParser(
                                    globalConfig.getConfigXMLObj().getWebAlbumFolderListUrl(),
                                    globalConfig.getConfigXMLObj().getWebAlbumImageListUrl());
                        /* 웹 앨범 폴더 리스트 파싱. */
                        result = webAlbumParser.parseWebFolder();

                        // A negative code from the folder parse returns at once. webAlbumDone
                        // stays false, so the next call retries from the folder step.
                        if (result.getResultCode() < 0)
                            return result;

                        webAlbumParser.getmWebAlbumFolderListBean();

                        /* 폴더리스트에서 폴더별로 이미지 리스트를 읽는다. */
                        result = webAlbumParser.parseImageList();

                        /* 정상적으로 이미지 파일을 읽었다면... */
                        if (result.getResultCode() > -1) {
                            /* 이미지 파일 읽기 성공하면, 가져온 리스트를 List기반의 내부 리스트에 추가한다. */
                            ArrayList<WebAlbumImage> imagebeans = webAlbumParser.getAllImageFile();
                            // A null image list leaves webAlbumDone false. The parser's result
                            // code is still returned.
                            if (imagebeans != null) {
                                for (WebAlbumImage image : imagebeans) {
                                    // addWebAlbumImage drops entries with missing paths,
                                    // non-positive sizes or an unrecognised extension, so fewer
                                    // images than parsed may be stored.
                                    addWebAlbumImage(image);
                                }
                                // The flag is set even when every image was filtered out. In that
                                // case buildResultList returns early and the list prepared in init
                                // stays empty.
                                webAlbumDone = true;
                                buildResultList();
                            }
                        }
                    }

                    // When loading was already done, this is the fresh TaskResult created above,
                    // with none of its fields set by this method.
                    return result;
                }

                @Override
                protected void onPostExecute(TaskResult result) {
                    super.onPostExecute(result);

                    if( taskListener != null) {
                        // Only this loader replaces a missing list with an empty one, so its
                        // listener never receives null data.
                        result.setData(resultsBySns.get(currentSnsType) != null ? resultsBySns.get(currentSnsType) : new ArrayList<DateItem>());
                        taskListener.onTaskComplete(result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    taskListener.onTaskStart();
                }
            }.execute();
        }
    }

    /**
     * 내부 관리 이미지 큰 사이즈.
     */
    public static int IMAGE_LARGE_SIZE = 1080;

    /**
     * The three service clients are created in init. Loaders read them only when they run, so
     * setSnsType can be called before they exist.
     */
    private KakaoManager kakaoStoryApi;
    private FacebookManager facebookApi;
    private InstagramManager instagramApi;

    /**
     * 원격지의 파일을 다운로드해주는 객체.
     */
    private FileDownloader imageFileWriter = new FileDownloader();

    /**
     * 로컬 저장소 클래스 객체.
     */
    private AppStorage snsStorage;

    /**
     * 다운로드 루트 경로.
     */
    public String downloadRoot;

    /**
     * 글로벌 설정 클래스.
     */
    private GlobalConfig globalConfig;

    /**
     * 이미지 결과 리스트 by SNS_TYPE.
     */
    private HashMap<SnsType, ArrayList<DateItem>> resultsBySns = new HashMap<SnsType, ArrayList<DateItem>>();

    /**
     * 이미지 구조체를 서비스별로, 그리고 날짜별로 관리하기 위한 변수.
     */
    private HashMap<SnsType, List<TreeSet<SnsImage>>> snsImages = new HashMap<SnsType, List<TreeSet<SnsImage>>>();

    /**
     * PNG 파일 제외 여부(기본 false - 포함).
     */
    private boolean exceptPng = false;

    /**
     * 웹 앨범 파서 클래스.
     */
    private WebAlbumParser webAlbumParser;

    /**
     * 썸네일 캐쉬 사용 안 함 여부(기본 false).
     */
    boolean thumbnailCacheDisabled = false;

    /**
     * 이미지 로딩 클래스 용.
     */
    private ImageLoader sourceLoader;

    /**
     * SNS 타입별 이미지 목록.
     */
    private HashMap<SnsType, ArrayList<SnsImage>> snsImagesByType = new HashMap<SnsType, ArrayList<SnsImage>>();
    /**
     * Maps each image's local cache path, as built by getLocalFullPath, to the image. It backs the
     * lookup methods near the end of the class. Reloads clear only snsImagesByType, so entries
     * here pile up, and a later image with the same path replaces the earlier one.
     */
    private HashMap<String, SnsImage> imagesByPath = new HashMap<String, SnsImage>();
    /**
     * Decides which list a loader clears, which list buildResultList sorts and fills, and which
     * list goes to the listener. The add methods store under fixed type keys whatever this field
     * says.
     */
    private SnsType currentSnsType = SnsType.NONE;

    /**
     * Each flag is set once its source finishes loading, and nothing in this class resets it.
     * Later startImageLoad calls for that source therefore report cached data.
     */
    private boolean kakaoDone = false;
    private boolean instagramDone = false;
    private boolean facebookDone = false;
    private boolean webAlbumDone = false;

    /**
     * Setup happens in init, which sets the type, chooses the loader and prepares the per-type
     * lists.
     */
    public SnsImageLoader(Activity act, SnsType type) {
        super();
        init(act, type);
    }

    /**
     * 페이스북 API로 읽어온 결과중 이미지 정보를 파싱해서, 내부 리스트로 구성한다.
     *
     * @param jsonArray
     * @param albumName
     *            albumName 대신 날짜를 받는다.
     */
    private void addFacebookImages(JSONArray jsonArray, String albumName) {
        // jsonArray is one photo's "images" array. Entry 0 supplies the original URL, width and
        // height, and the last entry supplies the small URL. With a single entry both URLs are the
        // same. An empty or null array adds nothing.
        int imageCount = jsonArray == null ? 0 : jsonArray.length();
        if (imageCount > 0) {
            JSONObject image = null;
            String smallPhotoURL = null;
            String originalPhotoURL = null;

            int width;
            int height;

            try {
                image = jsonArray.getJSONObject(0);
                smallPhotoURL = jsonArray.getJSONObject(jsonArray.length() - 1).getString("source");
                originalPhotoURL = image.getString("source");

                width = image.getInt("width");
                height = image.getInt("height");

                Log.d("dev", "originalUrl : " + originalPhotoURL);
                SnsImage snsImage = new SnsImage(currentSnsType);
                /* 날짜를 가져옴. */
                snsImage.date = toDateOnly(albumName);
                snsImage.originalWidth = width;
                snsImage.originalHeight = height;
                snsImage.setFileURL(smallPhotoURL, originalPhotoURL);

                // Must come after setFileURL, which computes the local path used as the key.
                imagesByPath.put(snsImage.getLocalFullPath(), snsImage);
                // init already creates this list. The check only matters if the map lacks the key.
                if (!snsImagesByType.containsKey(SnsType.FACEBOOK)) snsImagesByType.put(SnsType.FACEBOOK, new ArrayList<SnsImage>());
                snsImagesByType.get(SnsType.FACEBOOK).add(snsImage);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 인스타그램 이미지 리스트에 대한 응답을 파싱해서, 내부 리스트로 구성한다.
     *
     * @param data
     */
    private void addInstagramImage(JSONObject data) {

        // The same four-key check as in addMedia, so direct calls are protected too.
        if( data == null) return;
        if (!data.has("id") || !data.has("permalink") || !data.has("media_type")
            || !data.has("timestamp")) return;

        try {
            if( !("IMAGE".equalsIgnoreCase(data.getString("media_type")))) return;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SnsImage snsImage = new SnsImage(currentSnsType);
        try {
            String permalink = data.getString("permalink");
            if(permalink == null || permalink.length() < 1 ) { return; }

            // Both URLs come from the permalink rather than from a media URL. For a permalink P
            // ending in a slash, the thumbnail is P followed by "media?size=m" and the original is
            // P followed by "media?size=l".
            String thumbnailFilePath = permalink + "media?size=m";
            String originalFilePath = permalink + "media?size=l";

            data.getString("id");
            snsImage.date = toDateOnly(data.getString("timestamp"));
            snsImage.setFileURL(thumbnailFilePath, originalFilePath);

            // No size is read from the response, so every Instagram image is recorded as 1080 by
            // 1080, and buildResultList's pixel-limit check uses those numbers.
            snsImage.originalWidth = snsImage.originalHeight = IMAGE_LARGE_SIZE;

            /* 인스타그램은 썸네일 이미지 URL이 전송되지 않는다.. */
            imagesByPath.put(snsImage.getLocalFullPath(), snsImage);
            if (!snsImagesByType.containsKey(SnsType.INSTARGRAM)) snsImagesByType.put(SnsType.INSTARGRAM, new ArrayList<SnsImage>());
            snsImagesByType.get(SnsType.INSTARGRAM).add(snsImage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 카카오 스토리에서 가져온 결과를 파싱해서, 이미지 객체를 내부 리스트로 생성하는 메소드.
     *
     * @param storyInfo
     */
    private void addKakaoStoryInfo(MyStoryInfo storyInfo) {

        // A null story is ignored. A null createdAt leaves date null, and buildResultList then
        // gives the image the previous image's date.
        if (storyInfo == null)
            return;

        String storyId = storyInfo.getId();

        String date = null;
        String createdAt = storyInfo.getCreatedAt();

        if (createdAt != null)
            date = toDateOnly(createdAt);

        List<MyStoryImageInfo> imageInfoList = storyInfo.getImageInfoList();

        int imageCount = imageInfoList.size();
        if (imageCount > 0) {
            String smallPhotoURL;
            String originalPhotoURL;
            MyStoryImageInfo eachImage = null;
            Uri uri;
            int width = 0;
            int height = 0;

            for (int i = 0; i < imageCount; i++) {

                eachImage = imageInfoList.get(i);

                smallPhotoURL = eachImage.getSmall();
                originalPhotoURL = eachImage.getOriginal();
                // Width and height are read from the original URL's query before it is stripped.
                // If a parameter is missing or not a number, the catch keeps the value from the
                // previous image, or 0 for the first.
                uri = Uri.parse(originalPhotoURL);
                try {
                    /* 카카오 스토리에는 이미지 width, height가 주소값에 파라미터로 붙어서 온다... */
                    width = Integer.parseInt(uri.getQueryParameter("width"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    height = Integer.parseInt(uri.getQueryParameter("height"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Stripping must follow the parse above. Otherwise the size parameters would be
                // gone before they are read.
                if (!TextUtils.isEmpty(smallPhotoURL))
                    smallPhotoURL = UrlQueryUtils.removeURLQueryString(smallPhotoURL);
                if (!TextUtils.isEmpty(originalPhotoURL))
                    originalPhotoURL = UrlQueryUtils.removeURLQueryString(originalPhotoURL);

                SnsImage snsImage = new SnsImage(currentSnsType);
                snsImage.date = date;
                snsImage.thumbnailUrl = smallPhotoURL;
                snsImage.originalUrl = originalPhotoURL;
                snsImage.originalWidth = width;
                snsImage.originalHeight = height;
                // setFileURL sets both URLs again and derives the local cache directory and file
                // name from the stripped thumbnail URL.
                snsImage.setFileURL(smallPhotoURL, originalPhotoURL);

                imagesByPath.put(snsImage.getLocalFullPath(), snsImage);
                if (!snsImagesByType.containsKey(SnsType.KAKAOSTORY)) snsImagesByType.put(SnsType.KAKAOSTORY, new ArrayList<SnsImage>());
                snsImagesByType.get(SnsType.KAKAOSTORY).add(snsImage);

            }
        }
    }

    /**
     * 카카오스토리에서 가져온 이미지 리스트를 주어진 객체의 리스트 형태로 만드는 메소드.
     *
     * @param storyInfoList
     */
    private void addKakaoStories(List<MyStoryInfo> storyInfoList) {
        // Each story can add several images, one per entry in its image list.
        for (MyStoryInfo storyInfo : storyInfoList) {
            addKakaoStoryInfo(storyInfo);
        }
    }

    /**
     * Converts a parsed web album entry into an SnsImage. Width and height go through
     * NumberUtils.stringToInt, and values below 1 reject the entry.
     */
    private void addWebAlbumImage(WebAlbumImage imageBean) {

        if(imageBean == null) return;

        String id = imageBean.getId();
        String date = imageBean.getDate();
        String webImagePath = imageBean.getThumbPath();
        String originImagePath = imageBean.getImgPath();
        int originalWidth = NumberUtils.stringToInt(imageBean.getWidth());
        int originalHeight = NumberUtils.stringToInt(imageBean.getHeight());
        int exifOrientation = imageBean.getExifOrientation();

        if(originImagePath == null || webImagePath == null) return;
        if(originalWidth < 1 || originalHeight < 1) return;
        String ext = originImagePath.toLowerCase();

        // The extension test is a substring match on the lowercased original path. For example
        // "photo.JPG" passes because it contains "jpg", "clip.mp4" is rejected, and a path with
        // "png" anywhere in it also passes.
        if(ext.indexOf("jpeg") < 0 && ext.indexOf("jpg") < 0
                && ext.indexOf("png") < 0 && ext.indexOf("gif") < 0) return;

        Log.d("dev", "originalUrl : " + originImagePath);
        SnsImage snsImage = new SnsImage(currentSnsType);
        /* 날짜를 가져옴. */
        snsImage.date = toDateOnly(date);
        snsImage.originalWidth = originalWidth;
        snsImage.originalHeight = originalHeight;
        snsImage.setFileURL(webImagePath, originImagePath);
        // Only web album images carry an EXIF orientation. Images from other sources keep 0.
        snsImage.exifOrientation = exifOrientation;
        imagesByPath.put(snsImage.getLocalFullPath(), snsImage);
        if (!snsImagesByType.containsKey(SnsType.WEB_ALBUM)) snsImagesByType.put(SnsType.WEB_ALBUM, new ArrayList<SnsImage>());
        snsImagesByType.get(SnsType.WEB_ALBUM).add(snsImage);
    }

    /**
     * 날짜+시분초 포함된 문자열에서 연-월-일만 리턴하는 함수.
     *
     * @return
     */
    private String toDateOnly(String date) {
        // Keeps the first ten characters, the yyyy-MM-dd part of a timestamp. A null input returns
        // null, and a non-null input shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        if (date != null)
            date = date.substring(0, 10);

        return date;
    }

    /**
     * 걸러지지 않은 카카오스토리 이미지 리스트 중에서, public으로 설정된 사진만을 걸러서 리스트를 생성하는 메소드.
     *
     * @param myStoryInfoList
     * @return
     */
    private ArrayList<MyStoryInfo> filterPublicPhotos(List<MyStoryInfo> myStoryInfoList) {
        // Keeps only stories whose media type is PHOTO and whose permission is PUBLIC, both
        // compared without regard to case.
        ArrayList<MyStoryInfo> filtedPhotosList = new ArrayList<MyStoryInfo>();
        for (int i = 0; i < myStoryInfoList.size(); i++) {
            MyStoryInfo cur = myStoryInfoList.get(i);
            if (cur.getMediaType().equalsIgnoreCase("PHOTO") && cur.getPermission().equalsIgnoreCase("PUBLIC")) {
                filtedPhotosList.add(cur);
            }
        }
        return filtedPhotosList;
    }

    /**
     * 사진 id 목록을 50개씩 묶어서 사진 정보를 요청하고, 모든 사진이 처리되었는지 리턴한다.
     */
    private boolean loadFacebookPhotos(ArrayList<PhotoEntry> photosId) {
        // Groups the ids into chunks of fifty and sends one getPhoto request per chunk. For
        // example 120 ids give chunks of 50, 50 and 20, so three requests. Returns false for null
        // input, true for an empty list, and otherwise whether every id was marked completed at
        // the time of the final check.
        boolean result = false;
        if(photosId != null) {
            ArrayList<String> followIds = new ArrayList<>();
            ArrayList<ArrayList<String>> followIdsList = new ArrayList<>();

            // These maps are final so the callback can use them. They are keyed by photo id, so
            // duplicate ids collapse into one entry while followIds still holds each copy.
            final HashMap<String, String> createdTimes = new HashMap<>();
            final HashMap<String, Boolean> completed = new HashMap<>();
            for(PhotoEntry photo : photosId) {
                followIds.add(photo.photoId);
                createdTimes.put(photo.photoId, photo.createdTime);
                completed.put(photo.photoId, false);
            }
            int i = 0;
            ArrayList<String> curFollowIds = null;
            for(String followId : followIds) {
                // A new chunk starts at i equal to 0, 50, 100 and so on, and each id is appended
                // to the chunk that is current at that point.
                if(i == 0 || i % 50 == 0) {
                    curFollowIds = new ArrayList<>();
                    followIdsList.add(curFollowIds);
                }
                curFollowIds.add(followId);
                i++;
            }
            for(ArrayList<String> ids : followIdsList) {
                facebookApi.getPhoto(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.v("TAG", "Facebook Photos response: " + response);
                        JSONObject json = null;
                        JSONArray jsonDataArray = null;
                        try {
                            // An error response is only logged. Its ids stay false in completed,
                            // which makes the method return false.
                            if (response.getError() == null) {

                                json = response.getJSONObject();
                                // A response without "images" also leaves its id unmarked.
                                if (json.has("images")) {
                                    jsonDataArray = json.getJSONArray("images");
                                    String photoId = json.getString("id");
                                    /* 날짜 정보는 사전에 모두 가져온다. */
                                    String createdTime = createdTimes.get(photoId);

                                    addFacebookImages(jsonDataArray, createdTime);
                                    completed.put(photoId, true);
                                }

                            } else {
                                Log.v("TAG", response.getError().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("TAG", "getPhoto Error");
                        }
                    }
                }, new GraphRequestBatch.Callback() {
                    // Batch completion does nothing, so the result depends only on the per-photo
                    // callback.
                    @Override
                    public void onBatchCompleted(GraphRequestBatch graphRequests) {
                    }
                }, ids);

            }
            // Scans the completion map and stops at the first false entry.
            boolean completedAll = true;
            Iterator<String> keys = completed.keySet().iterator();
            while(keys.hasNext()) {
                String key = keys.next();
                if(!completed.get(key)) {
                    completedAll = false;
                    break;
                }
            }
            return completedAll;
        }
        return result;
    }

    /**
     * Returns the id of the final story in the list, which serves as the cursor for the next page,
     * or null for an empty list.
     */
    private String lastStoryId(List<MyStoryInfo> storyInfoList) {
        if (storyInfoList.size() > 0) {
            MyStoryInfo lastObj = storyInfoList.get(storyInfoList.size() - 1);
            return lastObj.getId();
        }
        return null;
    }

    /**
     * Pages through Kakao Story by calling itself from onSuccess. Each non-empty page adds its
     * public photos and requests the page after its last story id. The first empty page sets
     * kakaoDone, builds the list and reports. The session, sign-up and parameter failure paths
     * only log, so onTaskComplete is not called for them.
     */
    private void loadKakaoStories(String lastId, final TaskListener taskListener) {
        try {
            kakaoStoryApi.getMyStories(lastId, new StoryResponseCallback<List<MyStoryInfo>>() {

                @Override
                public void onNotKakaoStoryUser() {
                    Log.d("dev", "onNotKakaoStoryUser");
                }

                @Override
                public void onNotSignedUp() {
                    Log.d("dev", "onNotSignedUp");
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    Log.d("dev", "onSessionClosed");
                }

                @Override
                public void onSuccess(List<MyStoryInfo> storyInfoList) {
                    Log.d("dev", "onSuccess");

                    if (storyInfoList.size() > 0) {

                        /* 공개 설정된 사진이 아닌 이미지는 필터링 한다. */
                        ArrayList<MyStoryInfo> imageList = filterPublicPhotos(storyInfoList);

                        /* 응답된 이미지 파일 정보중 이미지를 내부 리스트에 추가한다. */
                        addKakaoStories(imageList);
                        // The cursor comes from the unfiltered list, so a page made up only of
                        // private or non-photo stories still moves forward.
                        String lastId = lastStoryId(storyInfoList);

                        /* 남아 있는 사진이 있다면, 마지막 사진 ID를 기준으로 재호출하여, 모든 사진을 긁는다. */
                        if (storyInfoList.size() > 0) {
                            loadKakaoStories(lastId, taskListener);
                        }
                    } else {
                        // An empty page is the only signal that the end has been reached. Data is
                        // handed out only after this point.
                        Log.d("dev", "데이터 로드 완료.");
                        kakaoDone = true;
                        buildResultList();
                        TaskResult taskResult = new TaskResult();
                        if( taskListener != null ) {
                            taskResult.setResultCode(0);
                            taskResult.setData(resultsBySns.get(currentSnsType));
                            taskListener.onTaskComplete(taskResult);
                        }
                    }
                }
            });

        } catch (KakaoParameterException e) {
            e.printStackTrace();
            Log.d("dev", "kakaoParam Exception.");
        }
    }

    /**
     * 이미지 데이터 구조체 내에서 날짜/썸네일, 원본 이미지를 관리하는 클래스.
     */
    public class SnsImage implements Comparable {
        private String thumbnailUrl;
        private String originalUrl;
        int originalWidth;
        int originalHeight;
        /**
         * Both start empty. setFileURL fills them, and downloadThumbnail refuses to run while
         * localFileName is still empty.
         */
        String localDirectory = "";
        String localFileName = "";
        String date;
        int exifOrientation;
        public SnsImage(SnsType type) {
            type = SnsType.NONE;
        }

        /**
         * Orders images newest first. With dates as yyyy-MM-dd, a later date gives -1 and sorts
         * earlier. Equal days give 0, and because Collections.sort is stable, same-day images keep
         * the order they were added in.
         */
        @Override
        public int compareTo(Object another) {
            long thisTime = DateUtils.stringDateToLong(this.date,"yyyy-MM-dd");
            SnsImage anotherImage = (SnsImage)another;
            long anotherTime = DateUtils.stringDateToLong(anotherImage.date,"yyyy-MM-dd");
            if(thisTime == anotherTime) return 0;
            if(thisTime > anotherTime)  return -1;
            return 1;
        }
        /**
         * 썸네일 이미지를 다운로드 하는 메소드.
         *
         * @return
         */
        public int downloadThumbnail() {
            // Returns 0 after writing the thumbnail under localDirectory and localFileName. It
            // returns -1 when there is no URL or file name or the URL is malformed, and 2 when the
            // write throws IOException.
            int retCode = -1;

            if (thumbnailUrl != null && localFileName.length() > 0 && thumbnailUrl.length() > 0) {
                URL url;
                try {
                    url = new URL(thumbnailUrl);
                    imageFileWriter.writeNotOverWrite(url, localDirectory, localFileName);
                    retCode = 0;
                } catch (MalformedURLException e) {
                    retCode = -1;
                } catch (IOException e) {
                    retCode = 2;
                }
            }

            return retCode;
        }

        public void asyncDownloadThumbnail(final TaskListener taskListener) {
            new AsyncTask<Void, Void, TaskResult>() {

                @Override
                protected TaskResult doInBackground(Void... voids) {

                    TaskResult taskResult = new TaskResult();
                    String resultMessage = "";
                    // The message depends on the code: 0 leaves it empty, and -1 and 2 get their
                    // own text. The code itself is passed on unchanged.
                    int resultCode = downloadThumbnail();

                    switch(resultCode) {
                        case 0:
                            break;
                        case -1:
                            resultMessage = "[이미지 다운로드 오류] " + "잘못된 요청 URL." ;
                            break;
                        case 2:
                            resultMessage = "[이미지 다운로드 오류] " + "[이미지 다운로드 오류] 다운로드 실패. (내장 메모리 공간 부족 또는 네트워크 오류)";
                            break;
                    }
                    taskResult.setResultCode(resultCode);
                    taskResult.setMsg(resultMessage);
                    return taskResult;
                }

                @Override
                protected void onPostExecute(TaskResult result) {
                    // Both callbacks use taskListener without a check, so it must be non-null.
                    taskListener.onTaskComplete(result);
                }

                @Override
                protected void onPreExecute() {
                    taskListener.onTaskStart();
                }
            }.execute();
        }

        /**
         * Returns true only for an existing, non-empty file at the local path. File.length gives 0
         * for a missing file, so missing and empty files both return false, and disabling the
         * cache makes this false every time.
         */
        public boolean existThumbnailFile() {
            if (thumbnailCacheDisabled) {
                return false;
            } else {
                File imageFile = new File(getLocalFullPath());
                if (imageFile.length() < 1)
                    return false;
                else
                    return imageFile.exists();
            }
        }

        public int getExifOrientation() { return exifOrientation; }

        /**
         * Joins directory and file name with exactly one slash when neither side provides one. For
         * example "/a/b" and "c.jpg" give "/a/b/c.jpg", and "/a/b/" with "c.jpg" gives the same.
         */
        public String getLocalFullPath() {
            return (localDirectory.endsWith("/") || localFileName.startsWith("/")) ? localDirectory + localFileName
                : localDirectory + "/" + localFileName;
        }

        /**
         * 이미지 데이터 구조체의 파일 URL을 지정하는 메소드.
         *
         * @param smallURL
         * @param origianlURL
         */
        public void setFileURL(String smallURL, String origianlURL) {
            // Needs a non-null thumbnail URL and the outer downloadRoot set by init. The local
            // file name comes from the thumbnail URL, and the directory is downloadRoot plus the
            // host-and-path part FileUtils returns for the URL without that name, with double
            // slashes collapsed.
            this.thumbnailUrl = smallURL;
            this.originalUrl = origianlURL;
            String localRoot = downloadRoot + "/";
            this.localFileName = FileUtils.getFileName(thumbnailUrl);

            // The file name is removed before the host and path are extracted, and again
            // afterwards, so it does not end up in the directory.
            String host_and_path = thumbnailUrl.replace(localFileName, "");

            host_and_path = FileUtils.findUri_HostAndPath(host_and_path);
            // If no file name was found, localDirectory keeps its earlier value, which is empty
            // for a new image.
            if (localFileName.length() > 0)
                this.localDirectory = (localRoot + host_and_path.replace(localFileName, "")).replace("//", "/");
        }
    }

    /**
     * 이미지 데이터 구조체 리스트를 가지고, 날짜별로 이미지 리스트 정보를 만드는 메소드.
     */
    private void buildResultList() {
        // Returns early for a missing or empty list, which leaves any earlier list in resultsBySns
        // unchanged. Otherwise it sorts newest first, clears or creates the result list, and emits
        // a header item whenever the date changes, followed by the image item. Three images dated
        // D1, D1, D2 give header D1, image, image, header D2, image, which is five items.
        ArrayList<SnsImage> snsImageList = snsImagesByType.get(currentSnsType);
        if(snsImageList == null) return;
        if(snsImageList.size() < 1 ) return;

        /* 날짜를 기준으로 정렬한다. */
        Collections.sort(snsImagesByType.get(currentSnsType));

        if (!resultsBySns.containsKey(currentSnsType)) {
            resultsBySns.put(currentSnsType, new ArrayList<DateItem>());
        } else {
            resultsBySns.get(currentSnsType).clear();
        }
        ArrayList<DateItem> result = resultsBySns.get(currentSnsType);

        String date = "" /* 구조체의 날짜 */, lastDate = "" /* 과거 날짜 */;
        String[] timeNum = null;
        boolean overPixel = false;
        /* 디폴트 조각 */
        DateItem dateImage;

        /* 이미지 정보 구조체에서 날짜 문자열을 꺼내면서 날짜가 과거와 같은지 다른지 검사하면서 새 날짜 객체를 결과로 추가한다.. */
        for (SnsImage image : snsImageList) {

            if(image == null) continue;
            // With exceptPng on, any original URL that contains ".png" anywhere, ignoring case, is
            // left out. Skipped images also do not update lastDate.
            if (image.originalUrl != null && exceptPng && image.originalUrl.toLowerCase().indexOf(".png") > -1) continue;
            date = image.date;

            // A missing date takes the previous image's date, so the image joins that group
            // without a new header.
            if (date == null)
                date = lastDate;

            // Parsing and reformatting normalises the date, so the equality test against lastDate
            // compares strings in the same format.
            date = DateUtils.time("yyyy-MM-dd", DateUtils.stringDateToLong(date,"yyyy-MM-dd"));

            /* yyyy-mm-dd형태의 날짜 문자열에 매핑하여 별도 문자열로 추출한다.*/
            timeNum = date.split("-");

            /* 이미지 객체를 생성하고 날짜와 함께 결과에 이미지를 추가한다. */
            SnsImageItem imageItem = new SnsImageItem(false, image);
            imageItem.setSnsType(currentSnsType);
            imageItem.setOriginalImgW(image.originalWidth);
            imageItem.setOriginalImgH(image.originalHeight);
            // Whether the image is over the pixel limit is decided by GlobalConfig from the
            // original width and height. For Instagram these are the 1080 placeholders.
            overPixel = globalConfig.overLimitPixel(imageItem.getOriginalImgW(), imageItem.getOriginalImgH());
            imageItem.setImgH(image.originalHeight);
            imageItem.setImgW(image.originalWidth);
            imageItem.setOverLimitPixel(overPixel);

            /* 결과에 이미지 날짜 데이터를 추가한다. */
            if (!lastDate.equalsIgnoreCase(date)) {
                dateImage = new SnsImageItem(true, image);
                if (timeNum != null && timeNum.length > 2) {
                    dateImage.setYear(timeNum[0]);
                    dateImage.setMm(timeNum[1]);
                    dateImage.setDd(timeNum[2]);
                    result.add(dateImage);
                }
            }
            /* 결과 이미지 데이터 정보를 추가한다. */
            if (timeNum != null && timeNum.length > 2) {
                imageItem.setYear(timeNum[0]);
                imageItem.setMm(timeNum[1]);
                imageItem.setDd(timeNum[2]);
            }
            result.add(imageItem);
            // lastDate is updated only for images that were emitted.
            lastDate = date;
        }

        Log.d("dev", String.valueOf(result.size()));
    }

    /**
     * Looks up the image by its local cache path. It returns an empty string for an unknown path,
     * and can return null when the stored image had no date.
     */
    public String getDate(String uri) {

        String result = "";
        if(imagesByPath.containsKey(uri)) {
            SnsImage image = imagesByPath.get(uri);
            if(image != null) {
                result = image.date;
            }
        }

        return result;
    }

    public FacebookManager getFacebookInterface() {
        return facebookApi;
    }

    /**
     * 원본 이미지 링크를 가져오는 메소드.
     * @param path
     * @return
     */
    public String getLink(String path) {
        // The key is the local cache path, not a remote URL. The original remote URL is returned,
        // or null if the path is unknown.
        SnsImage image = imagesByPath.get(path);
        if(image!=null) {
            return image.originalUrl;
        } else {
            return null;
        }
    }

    /**
     * 원본 이미지 높이를 가져오는 메소드.
     * @param uri
     * @return
     */
    public int getOriginalImageHeight(String uri) {
        // Returns 0 for an unknown path, the same value a Kakao image gets when its size could not
        // be parsed.
        int result = 0;
        if(imagesByPath.containsKey(uri)) {
            SnsImage image = imagesByPath.get(uri);
            if(image != null) {
                result = image.originalHeight;
            }
        }

        return result;
    }

    /**
     * 원본 이미지 넓이를 가져오는 메소드.
     * @param uri
     * @return
     */
    public int getOriginalImageWidth(String uri) {
        int result = 0;
        if(imagesByPath.containsKey(uri)) {
            SnsImage image = imagesByPath.get(uri);
            if(image != null) {
                result = image.originalWidth;
            }
        }

        return result;
    }

    /**
     * 썸네일 다운로드 링크를 가져오는 메소드.
     * @param path
     * @return
     */
    public String getThumnnailLink(String path) {
        // Returns the remote thumbnail URL the local file was derived from, or null.
        SnsImage image = imagesByPath.get(path);
        if(image != null) {
            return image.thumbnailUrl;
        } else {
            return null;
        }
    }

    /**
     * 이미지 로더 클래스 초기화 메소드.
     * @param context
     * @param snsType
     */
    public void init(Activity context, SnsType snsType) {
        // The application object must be a GlobalConfig, or the cast below throws
        // ClassCastException. downloadRoot is set before any image is added, so setFileURL can
        // build local paths.
        snsStorage = AppStorage.getInstance(context);
        currentSnsType = snsType;
        globalConfig = (GlobalConfig)context.getApplicationContext();
        String imageSetId = globalConfig.getEditorNum();
        kakaoStoryApi = new KakaoManager();

        // Picks the loader. The loaders read facebookApi and instagramApi only when they run, so
        // creating those after this call is fine.
        setSnsType(snsType);
        facebookApi = new FacebookManager(context);
        instagramApi = InstagramManager.getInstance(context.getApplicationContext());

        downloadRoot = snsStorage.getAbsolute_dir_sns_root();

        // Prepares empty lists for the four supported types only when a type is absent. Calling
        // init again keeps images that were already loaded.
        for (SnsType imSnsType : new SnsType[] {SnsType.FACEBOOK, SnsType.INSTARGRAM, SnsType.KAKAOSTORY, SnsType.WEB_ALBUM}) {
            if (!snsImagesByType.containsKey(imSnsType)) {
                snsImagesByType.put(imSnsType, new ArrayList<SnsImage>());
                resultsBySns.put(imSnsType, new ArrayList<DateItem>());
            }
        }
    }

    public boolean isExceptPNG() {
        return exceptPng;
    }


    /**
     * 지정된 URL과 매칭되는 원본 이미지 파일의 정보를 가지고 있는지 리턴하는 메소드.
     * @param curURL 로컬 URL 패스.
     * @return
     */
    public boolean isSNSFile(String curURL) {

        // The argument must be a local cache path as produced by getLocalFullPath, because that is
        // the key imagesByPath uses.
        return imagesByPath.containsKey(curURL);
    }

    public void setExceptPNG(boolean exceptPNG) {
        // Takes effect on the next buildResultList. Lists that were already built are not changed.
        this.exceptPng = exceptPNG;

    }

    public void setFacebookLoginResultCallback(FacebookCallback<LoginResult> callback) {
        facebookApi.setLoginCallback(callback);
    }

    /**
     * SNS 타입을 지정하고, 해당 타입의 이미지 로더를 선택하는 메소드.
     * @param snsType
     */
    public void setSnsType(SnsType snsType) {
        // Each call creates a new loader, but the done flags live on this object, so switching
        // back to a source reuses its cached results. Any other type leaves the previous loader in
        // place while currentSnsType changes.
        currentSnsType = snsType;
        if (snsType == SnsType.KAKAOSTORY) {
            this.sourceLoader = new KakaoStoryLoader();
        } else if (snsType == SnsType.FACEBOOK) {
            this.sourceLoader = new FacebookLoader();
        } else if (snsType == SnsType.INSTARGRAM) {
            this.sourceLoader = new InstagramLoader();
        } else if (snsType == SnsType.WEB_ALBUM) {
            this.sourceLoader = new WebAlbumLoader();
        }
    }

    /**
     * 이미지 로딩 시작하는 메소드.
     * @param taskListener
     */
    public void startImageLoad(TaskListener taskListener) {
        // When no loader was ever chosen this does nothing, and the listener is never called.
        if( this.sourceLoader != null)  this.sourceLoader.startImageLoad(taskListener);
    }
}
