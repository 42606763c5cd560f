/*
 * Uploads the images selected for a cart to a storage server on a background thread, checks each
 * upload against the server's reply, and then hands the resulting URLs to a follow-up task.
 * doInBackground obtains a storage id, builds a CartSession, hashes each image's source and
 * thumbnail files, uploads each pair with retries, and verifies the returned file types and hashes
 * or sizes. Verified URLs collect in uploadedUrls, keyed by source file name. The method returns 0
 * on success or a negative status code. onPostExecute either starts CartNextTask with uploadedUrls
 * and cartSession, or shows an error dialog whose retry button starts the upload again.
 */
package app.cart.upload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.activities.printseditor.PrintsUploadActivity;
import com.zentalin.ilark.bean.CartImageBean;
import com.zentalin.ilark.bean.CartSession;
import com.zentalin.ilark.bean.CartUrls;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.UploadImage;

import app.storage.AppStorage;
import app.error.ErrorMessages;
import app.dialog.DialogHelper;
import app.network.ApiClient;
import app.printconfig.ResponseParser;
import album.config.AlbumConfig;
import album.config.NamedItem;
import album.config.UploadFile;
import album.config.UploadResponse;
import album.config.UrlEntry;
import app.sns.loader.SnsImageLoader;
import app.util.CryptoUtils;
import app.util.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The Integer parameters are not read. Progress values are the count of images verified so far.
 * The result is 0 for success or a negative status code that onPostExecute maps to a dialog.
 */
public class CartUploadTask extends AsyncTask<Integer, Integer, Integer> {

    private ApiClient apiClient;
    private Context context;
    private AppStorage fileStorage;

    /**
     * Holds the most recently parsed reply, from either the storage id request or an image upload.
     * onPostExecute passes it to the -500 dialog. It becomes null when an upload reply fails to
     * parse.
     */
    private UploadResponse lastResponse;

    private GlobalConfig config;

    /**
     * The progress dialog is only prepared here. onPreExecute shows it, and its bar later counts
     * verified images up to the number of cart images.
     */
    public CartUploadTask(Context context, GlobalConfig config) {
        this.config = config;
        this.apiClient = new ApiClient();
        fileStorage = AppStorage.getInstance(context);

        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("데이터 저장 중..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // cancel(true) also interrupts the worker. If the worker is in a 300 ms retry pause, the
        // InterruptedException is caught and the loop goes on. The cancellation then takes effect
        // at the next isCancelled check, before the next image or after the image loop. A
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so no error dialog
        // appears.
        progressDialog.setButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CartUploadTask.this.cancel(true);
                progressDialog.dismiss();
            }
        });

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setNeutralButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
    }

    private ResponseParser parser = new ResponseParser();

    private CartUrls cartUrls;
    private CartSession cartSession;

    /**
     * Maps a source file name to a two-element array of the server's source URL and thumbnail URL.
     * An entry is added only after both files of an image pass verification. Its size is compared
     * with the image list at the end, and the map is handed to CartNextTask.
     */
    private HashMap<String, String[]> uploadedUrls = new HashMap<String, String[]>();

    private ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;

    /**
     * Extra text appended to the error message, such as a file name, path, link or raw server
     * reply. It is only cleared to "" on the final count-mismatch path.
     */
    private String errorDetail = "";

    /**
     * 로컬파일과 서버로 업로드한 파일의 사이즈가 같은지 확인
     */
    public static boolean checkFileSizeMatch(File localFile, long uploadfilesize) {

        boolean match = false;
        if (localFile != null && localFile.exists() && localFile.isFile()) {
            long localFileSize = localFile.length();
            match = localFileSize == uploadfilesize;

            Log.d("dev", "fileName : " + localFile.getAbsolutePath() + " / match : " + match
                    + " / localFileSize : " + localFileSize + " / uploadfilesize : " + uploadfilesize);
        }
        return match;
    }


    @Override
    protected Integer doInBackground(Integer... integers) {

        // Each early failure returns its own negative code. The message for it is looked up later
        // in onPostExecute.
        if (config == null) {
            return -208;
        }

        cartUrls = null;

        AlbumConfig albumConfig = config.getConfigXMLObj();
        if (albumConfig == null) {
            return -250;
        }
        // The endpoint URLs come from getCdate of named entries in the storage URL map. Only the
        // two custom entries are checked for absence; each one becomes null in the session when
        // missing.
        HashMap<String, UrlEntry> urlsEntry = albumConfig.getStorage().getUrls();

        String userId = albumConfig.getUser().getId();
        String userNum = albumConfig.getUser().getNum();
        String userKey = albumConfig.getUser().getKey();

        UrlEntry get_storage_id = urlsEntry.get("get_storage_id");
        UrlEntry uploadcartimage = urlsEntry.get("uploadcartimage");
        UrlEntry savecartstartup = urlsEntry.get("savecartstartup");
        UrlEntry savecartupdate = urlsEntry.get("savecartupdate");
        UrlEntry savecartcomplete = urlsEntry.get("savecartcomplete");
        UrlEntry savecartok = urlsEntry.get("savecartok");
        UrlEntry opencartfiles = urlsEntry.get("opencartfiles");
        UrlEntry savecartcustom1 = urlsEntry.get("savecartcustom1"); // 선택적
        UrlEntry savecartcustom2 = urlsEntry.get("savecartcustom2"); // 선택적

        String get_storage_id_url = get_storage_id.getCdate();
        String uploadcartimage_url = uploadcartimage.getCdate();
        String savecartstartup_url = savecartstartup.getCdate();
        String savecartupdate_url = savecartupdate.getCdate();
        String savecartcomplete_url = savecartcomplete.getCdate();
        String savecartok_url = savecartok.getCdate();
        String opencartfiles_url = opencartfiles.getCdate();
        String savecartcustom1_url = savecartcustom1 != null ? savecartcustom1.getCdate() : null;
        String savecartcustom2_url = savecartcustom2 != null ? savecartcustom2.getCdate() : null;

        if (get_storage_id_url == null) {
            return -211;
        }
        String sid = null;
        // In the isNewwork case, the storage id is taken from config if it was cached before,
        // otherwise it is fetched from the server. Otherwise the id comes from the URL scheme
        // parameters.
        if (config.isNewwork()) {

            sid = config.getStoraegeID();
            if (sid == null) {

                String result = null;
                int retryCount_fortoken = 0;
                // Retries with a 300 ms pause and returns -4 when a third attempt also gets no
                // answer. An IOException only leaves result null and counts as an attempt.
                while (result == null) {
                    try {
                        // URLs containing ".html" are fetched with read(url, "UTF-8"), and all
                        // others with get(url).
                        int index = get_storage_id_url.indexOf(".html");
                        if (index != -1) {
                            result = apiClient.read(get_storage_id_url, "UTF-8");
                        } else {
                            result = apiClient.get(get_storage_id_url);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    retryCount_fortoken++;
                    if (result == null && retryCount_fortoken > 2) {
                        return -4;
                    }

                    // The pause also follows a successful attempt, so a successful response still
                    // waits 300 ms before the loop exits.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The reply must parse (otherwise -603), and its sId becomes the storage id.
                UploadResponse uploadResponse = parser.parse(result);

                if (uploadResponse == null) {
                    return -603;
                }
                lastResponse = uploadResponse;
                sid = uploadResponse.getsId();
            }
        } else {
            sid = config.getUrlSchemeParamObj().getStorageId();
        }

        // A null or empty id fails with the same code, -223.
        if (sid == null) {
            return -223;
        }
        if (sid.length() < 1) {// 아이디 길이
            return -223;
        }

        // Caching the id lets a later run, such as the retry started from the error dialog, skip
        // the network request.
        if (config.isNewwork()) {
            config.setStoraegeID(sid);
        }

        // siteId stays null when the config has no site or the site has no id.
        NamedItem site = albumConfig.getSite();

        String siteId = null;
        if (site != null) {
            if (site.getId() != null) {
                siteId = site.getId();
            }

        }

        {
            cartUrls = new CartUrls();
            // The session carries the user identity, storage id and every endpoint URL to
            // CartNextTask through runNextTask.
            cartSession = new CartSession();

            cartUrls.setUploadCartImageUrl(uploadcartimage_url);
            cartUrls.setOpenCartFiles(opencartfiles_url);
            cartUrls.setSaveCartStartUpUrl(savecartstartup_url);
            cartUrls.setSaveCartUpdateUrl(savecartupdate_url);
            cartUrls.setSaveCartCompleteUrl(savecartcomplete_url);
            cartUrls.setSaveCartOkUrl(savecartok_url);

            cartSession.setSiteId(siteId);
            cartSession.setUserNum(userNum);
            cartSession.setUserId(userId);
            cartSession.setUserKey(userKey);
            cartSession.setSid(sid);
            cartSession.setUploadCartImageUrl(uploadcartimage_url);
            cartSession.setOpenCartFiles(opencartfiles_url);
            cartSession.setSaveCartStartUpUrl(savecartstartup_url);
            cartSession.setSaveCartUpdateUrl(savecartupdate_url);
            cartSession.setSaveCartCompleteUrl(savecartcomplete_url);
            cartSession.setSaveCartOkUrl(savecartok_url);
            cartSession.setSaveCartCustom1(savecartcustom1_url);
            cartSession.setSaveCartCustom2(savecartcustom2_url);
        }

        ArrayList<UploadImage> list = new ArrayList<UploadImage>();

        // Images are gathered in the map's key iteration order, which a HashMap leaves undefined.
        // Upload order therefore does not follow the order in which images were added.
        HashMap<String, UploadImage> imageList = config.getUploadImageList();
        if (imageList.size() > 0) {
            Set<String> imageKey = imageList.keySet();
            SnsImageLoader sns = config.getEditorControl().getSnsImageManager();
            for (String key : imageKey) {
                if (key != null) {
                    list.add(imageList.get(key));
                    // An SNS photo was copied from its thumbnail: its original replaces the copy.
                    String link = sns != null ? sns.getLink(key) : null;
                    if (link != null) {
                        try {
                            // The full-size SNS image overwrites the copy in the temp directory
                            // before any hashing is done below. If the download fails, the task
                            // stops with -1 and the link as detail.
                            new FileDownloader().write(new URL(link), fileStorage.getAbsolute_dir_temp(), imageList.get(key).getCopyFileName());
                        } catch (IOException e) {
                            errorDetail = "\n" + link;
                            return -1;
                        }
                    }
                }
            }
        }

        int listSize = list.size();

        ArrayList<CartImageBean> cartImages = new ArrayList<CartImageBean>();
        if (list != null && list.size() > 0) {

            for (UploadImage img : list) {
                {
                    if (img != null) {
                        // An image without a copy or thumbnail name gets no bean and so never
                        // reaches uploadedUrls. It still counts in list, so the run ends with -218
                        // naming that image's path.
                        if (img.getCopyFileName() == null || img.getThumbNailName() == null) {
                            continue;
                        }
                        CartImageBean cartImage = new CartImageBean();
                        cartImage.setUserNum(userNum);
                        cartImage.setSiteId(siteId);
                        cartImage.setSid(sid);
                        cartImage.setUserKey(userKey);
                        cartImage.setUserId(userId);

                        File sourceFile = new File(fileStorage.getAbsolute_dir_temp(), img.getCopyFileName());
                        File thumbnailFile = new File(fileStorage.getAbsolute_dir_temp_thumb(), img.getThumbNailName());
                        cartImage.setSource(sourceFile);
                        cartImage.setThumbnail(thumbnailFile);

                        // Local MD5 hashes of both files are computed once here. Later they are
                        // compared with the hashes the server reports for this image.
                        String sourceHash = CryptoUtils.buildMD5(sourceFile);
                        String thumbnailHash = CryptoUtils.buildMD5(thumbnailFile);
                        cartImage.setSourceHash(sourceHash);
                        cartImage.setThumbailHash(thumbnailHash);

                        cartImages.add(cartImage);
                    }

                }
            }
        }

        // The upload URL is checked only after hashing. When it is null, the task fails with -209
        // before any network upload.
        if (uploadcartimage_url == null) {
            return -209;
        }

        if (cartImages.size() > 0) {
            progressDialog.setMax(cartImages.size());
            int index = 0;
            for (CartImageBean im : cartImages) {

                if (im == null) {
                    continue;
                }

                // Cancellation is checked once per image, so an image whose upload is already
                // under way is finished first.
                if (isCancelled()) {
                    return -2001;
                }

                if (!isCancelled()) {
                    String response = null;
                    int retryCount_forTransferdata = 0;
                    // Uses the same retry rule as the storage id request: a null response is
                    // retried after 300 ms, and the task returns -4 when a third try also gets none.
                    while (response == null) {
                        {
                            response = apiClient.uploadCartImage(uploadcartimage_url, im);
                        }
                        retryCount_forTransferdata++;
                        if (response == null && retryCount_forTransferdata > 2) {
                            return -4;
                        }

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The raw reply goes into errorDetail on both failures below. A non-zero
                    // resCode returns -500, which onPostExecute shows through lastResponse rather
                    // than through a message code.
                    UploadResponse response1 = parser.parse(response);
                    lastResponse = response1;
                    if (response1 == null) {
                        if (response != null) {
                            errorDetail = "\n" + response;
                        }
                        return -212;
                    }

                    if (response1.getResCode() != 0) {
                        if (response != null) {
                            errorDetail = "\n" + response;
                        }
                        return -500;
                    }

                    ArrayList<UploadFile> files = response1.getFiles();
                    // A reply with fewer than two file entries records nothing and publishes no
                    // progress for this image. The loop moves on, and the missing entry later
                    // causes -218.
                    if (files.size() > 1) {
                        String fileUrl1 = files.get(0).getFileUrl();
                        String hashStr1 = files.get(0).getHash();
                        long fileSize1 = files.get(0).getFileSize();
                        String fileType1 = files.get(0).getFileType();

                        String fileUrl2 = files.get(1).getFileUrl();
                        String hashStr2 = files.get(1).getHash();
                        long fileSize2 = files.get(1).getFileSize();
                        String fileType2 = files.get(1).getFileType();

                        // 전달받은 정보가 'source' 또는 'thumbnail' 이어야 한다.
                        {
                            if (!isSourceOrThumbnail(fileType1) || !isSourceOrThumbnail(fileType2)) {
                                // 'source' 또는 'thumbnail' 중 하나가 아닌 경우 알 수 없는 상태.
                                return -231;
                            }
                            if (fileType1.equalsIgnoreCase(fileType2)) {
                                // 'source' 가 2개, 또는 'thumbnail' 가 2개 인 경우
                                return -231;
                            }
                        }

                        // Swaps the values so that index 1 always describes the source and index 2
                        // the thumbnail. Example: a reply ordered [thumbnail, source] ends with
                        // fileUrl1 as the source URL. The checks above guarantee exactly one of
                        // each type.
                        if (!fileType1.equalsIgnoreCase("source")) {// fileType1이 'source' 가 아닌 경우 바꾼다.
                            String temp = fileType1;
                            fileType1 = fileType2;
                            fileType2 = temp;


                            String temp2 = fileUrl1;
                            fileUrl1 = fileUrl2;
                            fileUrl2 = temp2;

                            temp = hashStr1;
                            hashStr1 = hashStr2;
                            hashStr2 = temp;

                            long temp3 = fileSize1;
                            fileSize1 = fileSize2;
                            fileSize2 = temp3;
                        }

                        // Pass 0 checks the source file against the server's source entry, and
                        // pass 1 checks the thumbnail against the thumbnail entry. Any mismatch
                        // ends the whole task, not just this image.
                        for (int i = 0; i < 2; i++) {
                            File source = null;
                            String token = null;
                            String serverhash = null;
                            long filesize = 0;
                            String fileName1 = null;
                            if (i == 0) { // source 파일 걸러내는 부분
                                token = im.getSourceHash();
                                serverhash = hashStr1;
                                source = im.getSource();
                                filesize = fileSize1;
                                fileName1 = source.getName();
                            } else { // thumbnail 파일 걸러내는 부분
                                token = im.getThumbailHash();
                                serverhash = hashStr2;
                                source = im.getThumbnail();
                                filesize = fileSize2;
                                fileName1 = source.getName();
                            }

                            // hash 비교함
                            boolean skip = false;
                            // A non-empty server hash must equal the local MD5, ignoring case, or
                            // the task fails with -203. Only a null or empty server hash falls
                            // through to the size check.
                            if (serverhash != null && serverhash.length() >= 1) { // 서버로 부터 받은 해시 코드를 사용함
                                if (serverhash.equalsIgnoreCase(token)) {
                                    skip = true;
                                } else {
                                    // 서버에서 전달된 해시와 로컬 해시가 서로 다를 때 실패로 처리
                                    errorDetail = " 파일이름:" + fileName1;
                                    return -203;
                                }
                            }

                            if (!skip) {
                                // 서버 해시가 없으면 9MB(9437184) 이상인 로컬 파일만 허용하고 사이즈를 비교한다.
                                boolean temp = isLargeFile(source);
                                // Example: a 5 MB file with no server hash fails here with -230,
                                // even if its size matches the reported one.
                                if (!temp) {
                                    errorDetail = "파일이름 : " + fileName1;
                                    return -230;
                                }
                                boolean match = checkFileSizeMatch(source, filesize);
                                if (!match) {
                                    errorDetail = " 파일이름:" + fileName1;
                                    return -201;
                                }
                            }
                        }

                        String source = fileUrl1;// SOURCE 파일의 URL
                        String thumbnail = fileUrl2;// THUMBNAIL 파일의 URL

                        String[] urls = new String[2];
                        urls[0] = source;
                        urls[1] = thumbnail;

                        // The key is the source file's name. This equals the copy file name that
                        // the final check rebuilds from the image list.
                        uploadedUrls.put(im.getSource().getName(), urls);

                        // index counts only images whose URLs were recorded, so the bar can stop
                        // short of its maximum without the loop failing.
                        index++;
                        publishProgress(index);
                    }
                }
            }
        }

        if (isCancelled()) {
            return -2001;
        }

        // The first image whose name has no URL entry is reported with its temp path. If every
        // name is present but the counts still differ, -218 is returned with empty detail.
        // Example: two images sharing one copy file name give a list of 2 and a map of 1.
        if (list.size() != uploadedUrls.size()) {

            for (UploadImage uploadImage : list) {
                String name = uploadImage.getCopyFileName() == null ? null
                        : new File(fileStorage.getAbsolute_dir_temp(), uploadImage.getCopyFileName()).getName();

                if (!uploadedUrls.containsKey(name)) {
                    String path = fileStorage.getAbsolute_dir_temp() + "/" + uploadImage.getCopyFileName();
                    errorDetail = "파일경로 : " + path;
                    return -218;
                }
            }
            errorDetail = "";
            return -218;
        }
        return 0;
    }

    /**
     * The threshold 9437184 is 9 × 1024 × 1024 bytes. A null, missing or non-regular file counts
     * as not large.
     */
    boolean isLargeFile(File file) {
        boolean temp = false;
        if (file != null && file.exists() && file.isFile()) {
            long len = file.length();
            Log.i("dev", "limit size : " + 9437184);
            if (len >= 9437184) {
                temp = true;
            }
        }
        return temp;
    }

    /**
     * Null-safe, case-insensitive check that the reported file type is "source" or "thumbnail".
     */
    private boolean isSourceOrThumbnail(String fName) {
        if (fName != null) {
            boolean b1 = fName.equalsIgnoreCase("source");
            boolean b2 = fName.equalsIgnoreCase("thumbnail");
            if (b1 || b2) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        progressDialog.dismiss();
        if (integer == 0) {
            runNextTask();
        } else {
            if (integer < 0) {

                // The retry builds a new CartUploadTask because an AsyncTask instance can be
                // executed only once. The new task reuses config, so a storage id cached by this
                // run is not fetched again.
                DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // PrintsUploadActivity restarts its own upload; a book's upload starts again here.
                        if (context instanceof PrintsUploadActivity) {
                            ((PrintsUploadActivity) context).runUpload();
                        } else {
                            new CartUploadTask(context, config).execute();
                        }
                    }
                };
                AlertDialog.Builder builder = null;
                if (integer == -500) {
                    builder = DialogHelper.resErrorDialog(context, lastResponse, positive);
                } else {
                    // Every code other than -500 is turned into text by ErrorMessages, together
                    // with whatever errorDetail was last set to.
                    String message = ErrorMessages.getErrorMassage(integer, errorDetail);
                    builder = DialogHelper.taskRetryDialog_addCancelBtn(context, message, positive);
                }
                builder.show();

            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // values[0] is the count of verified images published from doInBackground.
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
        // upload.
        progressDialog.show();
    }

    private CartNextTask nextTask;

    /**
     * Any earlier follow-up task is cancelled before a new one is started with the collected URLs
     * and the session. This keeps only one CartNextTask owned by this instance.
     */
    public void runNextTask() {
        if (nextTask != null) {
            nextTask.cancel(true);
        }

        nextTask = new CartNextTask(this, config, context, uploadedUrls, cartSession);
        nextTask.execute();
    }
}
