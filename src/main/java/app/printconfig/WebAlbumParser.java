/*
 * Fetches a shop's web album in two rounds and turns the JSON answers into folder and image
 * objects. parseWebFolder must run first, because it fills the folder list that parseImageList
 * then walks. For each folder, parseImageList asks for that folder's images through
 * folderImagesUrl and request. Both steps share request, which turns a missing address, a failed
 * fetch, unreadable JSON or a non-zero result into an error code and message on the TaskResult it
 * was given. The two lists live in fields, and each run sets its field to null first, so after a
 * failed run the getter returns null.
 */
package app.printconfig;

import android.util.Log;

import com.zentalin.ilark.bean.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import album.config.WebAlbumInfo;
import album.config.WebAlbumInfo.WebAlbumImage;
import app.network.ApiClient;

/**
 * Reads the shop's web album through the two addresses the config names: the folder list
 * (webalbum_folderlist), then the image list of each folder (webalbum_imagelist with
 * folder_id=&lt;id&gt;). Both answer JSON with "result" (0 = ok) and "message":
 * <pre>
 * {"result":0,"folders":[{"id":"...","name":"..."}]}
 * {"result":0,"images":[{"id":"...","date":"yyyy-MM-dd HH:mm:ss","thumbPath":"url","imgPath":"url",
 *                        "width":"1200","height":"800","exifOrientation":1}]}
 * </pre>
 * The requests go out with the web shop's session cookies, which say whose album it is. Each
 * parse step answers a TaskResult: 0 when read, a negative code with a message otherwise.
 */
public class WebAlbumParser {

    /**
     * These are the codes that request and parseImageList put on the TaskResult. All are negative,
     * since 0 means the answer was read.
     */
    public static final int ERROR_NO_URL = -1;
    public static final int ERROR_NO_ANSWER = -2;
    public static final int ERROR_BAD_ANSWER = -3;
    public static final int ERROR_REFUSED = -4;

    private final String folderListUrl;
    private final String imageListUrl;
    private final ApiClient apiClient = new ApiClient();

    /**
     * Set only when parseWebFolder gets a good answer. parseImageList refuses to run while this is
     * null, and it adds each folder's images to these same folder objects.
     */
    private ArrayList<WebAlbumInfo> mWebAlbumFolderListBean;
    private ArrayList<WebAlbumImage> allImageFile;

    public WebAlbumParser(String folderListUrl, String imageListUrl) {
        this.folderListUrl = folderListUrl;
        this.imageListUrl = imageListUrl;
    }

    /** The folders the last parseWebFolder read (null before), each with the images read for it. */
    public ArrayList<WebAlbumInfo> getmWebAlbumFolderListBean() {
        return mWebAlbumFolderListBean;
    }

    /** The images of every folder that parseImageList read, folder by folder (null before). */
    public ArrayList<WebAlbumImage> getAllImageFile() {
        return allImageFile;
    }

    /** Reads the folder list. */
    public TaskResult parseWebFolder() {
        TaskResult result = new TaskResult();
        // Cleared before the request, so a failed read leaves null rather than the folders of an
        // earlier run.
        mWebAlbumFolderListBean = null;
        JSONObject answer = request(folderListUrl, result);
        if (answer == null) {
            return result;
        }
        ArrayList<WebAlbumInfo> folders = new ArrayList<WebAlbumInfo>();
        JSONArray list = answer.optJSONArray("folders");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Skips entries that are not objects, or whose id is missing or empty, because the
                // id is what folderImagesUrl sends later.
                if (item == null || item.optString("id", "").length() == 0) {
                    continue;
                }
                WebAlbumInfo folder = new WebAlbumInfo();
                folder.setId(item.optString("id"));
                // A folder without a name shows its id instead.
                folder.setName(item.optString("name", folder.getId()));
                folders.add(folder);
            }
        }
        // An answer without a folders array still counts as read and gives an empty list.
        mWebAlbumFolderListBean = folders;
        result.setData(folders);
        return result;
    }

    /** Reads the image list of every folder parseWebFolder found; stops at the first failure. */
    public TaskResult parseImageList() {
        TaskResult result = new TaskResult();
        allImageFile = null;
        // Without a folder list there is nothing to ask for, so the step ends with ERROR_NO_URL
        // and its own message.
        if (mWebAlbumFolderListBean == null) {
            result.setResultCode(ERROR_NO_URL);
            result.setMsg("웹 앨범 폴더 목록을 먼저 읽어야 합니다.");
            return result;
        }
        ArrayList<WebAlbumImage> images = new ArrayList<WebAlbumImage>();
        for (WebAlbumInfo folder : mWebAlbumFolderListBean) {
            String url = folderImagesUrl(folder.getId());
            // Every request gets the same result object, so the caller sees the code and message
            // of the first failure. Folders handled before that failure keep the images already
            // read, but allImageFile stays null.
            JSONObject answer = request(url, result);
            if (answer == null) {
                return result;
            }
            // Cleared only after a good answer. A failed request therefore leaves the folder's
            // earlier images in place, and a second run does not add duplicates.
            folder.getImages().clear();
            JSONArray list = answer.optJSONArray("images");
            if (list == null) {
                continue;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                WebAlbumImage image = new WebAlbumImage();
                // Each field goes through text. A numeric width such as 1200 arrives as the string
                // "1200", and an absent or JSON-null field arrives as null.
                image.setId(text(item, "id"));
                image.setDate(text(item, "date"));
                image.setThumbPath(text(item, "thumbPath"));
                image.setImgPath(text(item, "imgPath"));
                image.setWidth(text(item, "width"));
                image.setHeight(text(item, "height"));
                // An absent or unreadable orientation becomes 0.
                image.setExifOrientation(item.optInt("exifOrientation", 0));
                folder.getImages().add(image);
                // The same image object goes into the folder and into the flat list, so a change
                // made through one is seen through the other.
                images.add(image);
            }
        }
        allImageFile = images;
        result.setData(images);
        return result;
    }

    /** The image-list address of one folder: folder_id added to the config's address. */
    String folderImagesUrl(String folderId) {
        // With no address configured this returns null, which request then reports as
        // ERROR_NO_URL.
        if (imageListUrl == null) {
            return null;
        }
        String id = folderId;
        try {
            // Encoding keeps an id that has blanks or reserved characters inside one query value;
            // a blank becomes '+'.
            id = URLEncoder.encode(folderId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An address without a query gets "?folder_id=", and one that already has a query gets
        // "&folder_id=". For example, "…/list?shop=1" with id 42 becomes
        // "…/list?shop=1&folder_id=42".
        return imageListUrl + (imageListUrl.indexOf('?') < 0 ? "?" : "&") + "folder_id=" + id;
    }

    /** A value as text; null when absent. */
    private static String text(JSONObject item, String name) {
        // isNull is true for a missing key and for a JSON null alike, so neither turns into the
        // text "null".
        if (item.isNull(name)) {
            return null;
        }
        return item.optString(name, null);
    }

    /** Gets one answer; on failure sets the result's code and message and gives null. */
    private JSONObject request(String url, TaskResult result) {
        // The checks run in this order: address, fetch, JSON, result code. Each failure stops
        // there with its own code, so the caller can tell the cases apart.
        if (url == null || url.length() == 0) {
            result.setResultCode(ERROR_NO_URL);
            result.setMsg("웹 앨범 주소가 설정되지 않았습니다.");
            return null;
        }
        String body = null;
        try {
            // A thrown IOException is only logged and leaves body null, so it ends in the same
            // ERROR_NO_ANSWER as a null answer from the client.
            body = apiClient.get(url);
        } catch (IOException e) {
            Log.e("dev", "web album : " + url, e);
        }
        if (body == null) {
            result.setResultCode(ERROR_NO_ANSWER);
            result.setMsg("웹 앨범 서버에 연결할 수 없습니다.");
            return null;
        }
        JSONObject answer = null;
        try {
            // Trimming drops whitespace around the JSON. A parse failure is logged together with
            // the body and then handled by the check below.
            answer = new JSONObject(body.trim());
        } catch (JSONException e) {
            Log.e("dev", "web album : " + body);
        }
        // A JSON object without a result key counts as unreadable, not as refused.
        if (answer == null || !answer.has("result")) {
            result.setResultCode(ERROR_BAD_ANSWER);
            result.setMsg("웹 앨범 응답을 읽을 수 없습니다.");
            return null;
        }
        // A result that cannot be read as a number counts as -1. Any non-zero code becomes
        // ERROR_REFUSED, with the server's code in brackets before its message: for example "[3] "
        // plus the message, or just "[3] " when there is no message.
        int code = answer.optInt("result", -1);
        if (code != 0) {
            result.setResultCode(ERROR_REFUSED);
            result.setMsg("[" + code + "] " + answer.optString("message", ""));
            return null;
        }
        return answer;
    }
}
