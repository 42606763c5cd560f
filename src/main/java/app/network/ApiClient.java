/*
 * Wraps a single OkHttp client that sends the app's HTTP calls: plain and URL-encoded GETs, form
 * POSTs for pricing, version and cart steps, and multipart uploads of images and XML. Most methods
 * build a form or multipart body from the non-null values they are given. They either hand that
 * body to post or execute the call directly, and return the response body as a string. The default
 * client stores cookies through WebViewCookieHandler, so cookies set by these calls are shared
 * with web views. The Boolean constructor can build a client without cookies. All calls are
 * synchronous and block the calling thread until the server answers.
 */
package app.network;

import com.zentalin.ilark.bean.CartCompleteBean;
import com.zentalin.ilark.bean.CartImageBean;
import com.zentalin.ilark.bean.CartSession;
import com.zentalin.ilark.bean.CartSessionBean;

import app.mediastore.error.AlbumException;

import app.shared.core.config.AppConfig;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
  private static final MediaType JPEG_TYPE = MediaType.parse("image/jpeg");
  private static final MediaType PNG_TYPE = MediaType.parse("image/png");
  private static final MediaType GIF_TYPE = MediaType.parse("image/gif");
  private static final MediaType XML_TYPE = MediaType.parse("text/xml");
  /**
   * Set once by a constructor or by init and reused by every request; calling init again replaces
   * it with a new cookie-backed client.
   */
  private OkHttpClient client;
  
  public ApiClient() {
    init();
  }
  
  /**
   * useCookie must not be null, because the if unboxes it. False gives a client with retries and
   * no cache but no cookie jar, so cookies are neither sent nor kept.
   */
  public ApiClient(Boolean useCookie) {
    if (useCookie) {
      init();
    } else {
      client = new OkHttpClient.Builder().retryOnConnectionFailure(true).cache(null).build();
    }    
  }
  
  /**
   * Posts a multipart form with an optional "param" text part and the file under "source", named
   * by its absolute path. The type comes from the first match in the lowercased path, checking
   * PNG, then JPEG, then GIF. For example, "/sdcard/Photo.JPG" becomes ".../photo.jpg" and is sent
   * as image/jpeg, while any other extension throws AlbumException before any network call. If the
   * file does not exist no part is added, and OkHttp refuses to build a multipart body with no
   * parts.
   */
  public String UploadFile(String url, File file, String param) throws AlbumException, IOException {
    if (url == null || file == null) {
      return null;
    }
    MediaType types = JPEG_TYPE;
    MultipartBody.Builder requestBody = new MultipartBody.Builder();
    requestBody.setType(MultipartBody.FORM);
    if (file != null && file.exists()) {
      if (file.getAbsolutePath().toLowerCase().indexOf(".png") != -1) {
        types = PNG_TYPE;
      } else if (file.getAbsolutePath().toLowerCase().indexOf(".jpg") != -1 || file.getAbsolutePath().toLowerCase().indexOf(".jpeg") != -1) {
        types = JPEG_TYPE;
      } else if (file.getAbsolutePath().toLowerCase().indexOf(".gif") != -1) {
        types = GIF_TYPE;
      } else {
        throw new AlbumException("UploadFile : Not support file type");
      }
      if (param != null) {
        requestBody.addFormDataPart("param", param);
      }
      requestBody.addFormDataPart("source", file.getAbsolutePath(), RequestBody.create(types, file));
    }
    RequestBody mBodyRequest = requestBody.build();
    Request request = new Request.Builder().url(url).post(mBodyRequest).build();
    // The body is returned whatever the HTTP status, since execute throws only on transport
    // failures; string() reads the body fully and closes the response.
    return client.newCall(request).execute().body().string();
  }
  
  /**
   * Encodes the URL with FileUtils.encode before the call, and removes every U+FEFF character from
   * the body so parsers do not meet a byte order mark. A ConnectException is printed and gives
   * null; other IOExceptions reach the caller.
   */
  public String get(String url) throws IOException {
    if (url == null) {
      return null;
    }
    url = FileUtils.encode(url, "UTF-8");
    Request request = new Request.Builder().url(url).build();
    try {
      Response response = client.newCall(request).execute();
      String responseBody = response.body().string();
      if (responseBody != null) {
        responseBody = responseBody.replace("\uFEFF", "");
      }
      return responseBody;
    } catch (ConnectException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Uses the same encoding and ConnectException handling as get, but returns the unread Response,
   * so the caller owns it and must read or close its body.
   */
  public Response get2(String url) throws IOException {
    if (url == null) {
      return null;
    }
    url = FileUtils.encode(url, "UTF-8");
    Request request = new Request.Builder().url(url).build();
    try {
      return client.newCall(request).execute();
    } catch (ConnectException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Like get, except that the URL is used as given, without FileUtils.encode.
   */
  public String getNotEncode(String url) throws IOException {
    if (url == null) {
      return null;
    }
    Request request = new Request.Builder().url(url).build();
    try {
      Response response = client.newCall(request).execute();
      String responseBody = response.body().string();
      if (responseBody != null) {
        responseBody = responseBody.replace("\uFEFF", "");
      }
      return responseBody;
    } catch (ConnectException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Posts a pricing form in which every field is always present, because null strings become empty
   * first and the later null checks therefore all pass. siteId is sent twice, as siteId and cid.
   * The page counts go out as decimal text; for example, base 20 and added 4 give "20" and "4".
   */
  public String getPrice(String url1, String userKey, String userId, String userNum, String siteId, String productId,
      int base_page_count, int added_page_count) throws IOException {
    if (url1 == null) {
      return  null;
    }
    if (userKey == null) {
      userKey = "";
    }
    if (userId == null) {
      userId = "";
    }
    if (userNum == null) {
      userNum = "";
    }
    if (siteId == null) {
      siteId = "";
    }
    if (productId == null) {
      productId = "";
    }
    FormBody.Builder builder = new FormBody.Builder();
    if (userKey != null) {
      builder.add("userKey", userKey);
    }
    if (userId != null) {
      builder.add("userId", userId);
    }
    if (userNum != null) {
      builder.add("userNum", userNum);
    }
    if (siteId != null) {
      builder.add("siteId", siteId);
      builder.add("cid", siteId);
    }
    if (productId != null) {
      builder.add("product_id", productId);
    }
    String base_page_countStr = String.valueOf(base_page_count);
    String added_page_countStr = String.valueOf(added_page_count);
    builder.add("base_page_count", base_page_countStr);
    builder.add("added_page_count", added_page_countStr);
    RequestBody formBody = builder.build();
    return post(url1, formBody);
  }
  
  /**
   * Returns null for a null URL, an HTTP status of 400 or more, or an IOException. Otherwise it
   * returns the open body stream, which the caller must close to release the connection.
   */
  public InputStream getStream(String url) {
    if (url == null) {
      return null;
    }
    url = FileUtils.encode(url, "UTF-8");
    Request request = new Request.Builder().url(url).build();
    InputStream stream = null;
    try {
      Response response = client.newCall(request).execute();
      int status = 0;
      status = response.code();
      if (status >= 400) {
        return null;
      }
      stream = response.body().byteStream();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return stream;
  }
  
  /**
   * Builds a client whose cookie jar goes through WebViewCookieHandler, so cookies are read from
   * and written to the WebView CookieManager; the HTTP cache is turned off and failed connections
   * are retried.
   */
  public void init() {
    CookieHandler handler = new WebViewCookieHandler();
    JavaNetCookieJar cookieJar = new JavaNetCookieJar(handler);
    client = new OkHttpClient.Builder()
    .cookieJar(cookieJar)
    .retryOnConnectionFailure(true)
    .cache(null)
    .build();
  }
  
  /**
   * Posts the app id as the single form field appID; a null URL or id returns null without making
   * a request.
   */
  public String mobileVersionXML(String url, String appId) throws IOException {
    if (url == null || appId == null) {
      return null;
    }
    FormBody.Builder builder = new FormBody.Builder();
    if (appId != null) {
      builder.add("appID", appId);
    }
    RequestBody formBody = builder.build();
    return post(url, formBody);
  }
  
  /**
   * siteId defaults to empty before the check, so it is always sent. The session id goes out as
   * both sid and rsid, and the site id as both site_id and siteId.
   */
  public String openCartFiles(String url, String sessionId, String siteId) throws IOException {
    if (siteId == null) {
      siteId = "";
    }
    if (url == null || sessionId == null) {
      return null;
    }
    FormBody.Builder builder = new FormBody.Builder();
    if (sessionId != null) {
      builder.add("sid", sessionId);
      builder.add("rsid", sessionId);
    }
    if (siteId != null) {
      builder.add("site_id", siteId);
      builder.add("siteId", siteId);
    }
    RequestBody formBody = builder.build();
    return post(url, formBody);
  }
  
  /**
   * Shared form poster: a null URL or body gives null; otherwise it returns the response body text
   * for any status, with the response closed by string().
   */
  public String post(String url, RequestBody jsonObject) throws IOException {
    if (url == null || jsonObject == null) {
      return null;
    }
    Request request = new Request.Builder()
      .url(url)
      .post(jsonObject)
      .build();
    return client.newCall(request).execute().body().string();
  }

  /**
   * Like post, but returns the Response itself, which the caller must close.
   */
  public Response post2(String url, RequestBody jsonObject) throws IOException {
    if (url == null || jsonObject == null) {
      return null;
    }
    Request request = new Request.Builder()
      .url(url)
      .post(jsonObject)
      .build();
    return client.newCall(request).execute();
  }
  
  /**
   * Delegates to get, with the same encoding, BOM removal and error handling.
   */
  public String read(String url, String charset) throws IOException {
    return get(url);
  }
  
  /**
   * Returns null when get hits a ConnectException and an empty string for any other IOException,
   * so callers can see two different empty results.
   */
  public String readXML(String url) {
    try {
      return get(url);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "";
  }
  
  /**
   * Sends only sid and userNum; if either is null, or the URL or bean is null, it returns null and
   * makes no request.
   */
  public String saveCartComplete(String url, CartSessionBean bean) throws IOException {
    if (url == null || bean == null || bean.getSid() == null || bean.getUserNum() == null) {
      return null;
    }
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("sid", bean.getSid());
    builder.add("userNum", bean.getUserNum());
    RequestBody formBody = builder.build();
    return post(url, formBody);
  }
  
  /**
   * Each argument is sent only when non-null, and several go out under two names: sessionId as sid
   * and rsid, editorSessionId as userId and user_id, and siteId as siteId and site_id.
   */
  public String saveCartComplete(String url, String sessionId, String userKey, String editorSessionId, String userNum,
      String siteId) throws IOException {
    if (url == null) {
      return null;
    }
    FormBody.Builder builder = new FormBody.Builder();
    if (sessionId != null) {
      builder.add("sid", sessionId);
      builder.add("rsid", sessionId);
    }
    if (editorSessionId != null) {
      builder.add("userId", editorSessionId);
      builder.add("user_id", editorSessionId);
    }
    if (userNum != null) {
      builder.add("userNum", userNum);
    }
    if (userKey != null) {
      builder.add("userKey", userKey);
    }
    if (siteId != null) {
      builder.add("siteId", siteId);
      builder.add("site_id", siteId);
    }
    RequestBody formBody = builder.build();
    return post(url, formBody);
  }
  
  /**
   * Copies each non-null bean field into the form under its own key; siteId is the only value sent
   * twice, as siteId and site_id.
   */
  public String saveCartOk(String mSaveCartOKUrl, CartCompleteBean bean) throws IOException {
    if (mSaveCartOKUrl == null || bean == null) {
      return null;
    }
    FormBody.Builder builder = new FormBody.Builder();
    if (bean.getUserKey() != null) {
      builder.add("userKey", bean.getUserKey());
    }
    if (bean.getUserId() != null) {
      builder.add("userId", bean.getUserId());
    }
    if (bean.getUserNum() != null) {
      builder.add("userNum", bean.getUserNum());
    }
    if (bean.getSiteId() != null) {
      builder.add("siteId", bean.getSiteId());
    }
    if (bean.getComplete() != null) {
      builder.add("complete", bean.getComplete());
    }
    if (bean.getMask_count() != null) {
      builder.add("mask_count", bean.getMask_count());
    }
    if (bean.getCount() != null) {
      builder.add("count", bean.getCount());
    }
    if (bean.getPage_total_count() != null) {
      builder.add("page_total_count", bean.getPage_total_count());
    }
    if (bean.getPage_pure_count() != null) {
      builder.add("page_pure_count", bean.getPage_pure_count());
    }
    if (bean.getSkinSetId() != null) {
      builder.add("skinSetId", bean.getSkinSetId());
    }
    if (bean.getSid() != null) {
      builder.add("sid", bean.getSid());
    }
    if (bean.getRsid() != null) {
      builder.add("rsid", bean.getRsid());
    }
    if (bean.getPid() != null) {
      builder.add("pid", bean.getPid());
    }
    if (bean.getUser_id() != null) {
      builder.add("user_id", bean.getUser_id());
    }
    if (bean.getSiteId() != null) {
      builder.add("site_id", bean.getSiteId());
    }
    if (bean.getTotalcount() != null) {
      builder.add("totalcount", bean.getTotalcount());
    }
    if (bean.getProgress() != null) {
      builder.add("progress", bean.getProgress());
    }
    // mode and mode2 are sent only when the global connection info reports ismBlueapp as true;
    // otherwise they are left out even if set.
    if (AppConfig.getmConnectionInfo().ismBlueapp()){
      if (bean.getMode() != null) {
        builder.add("mode", bean.getMode());
      }
      if (bean.getMode2() != null) {
        builder.add("mode2", bean.getMode2());
      }
    }
    if (bean.getEditor() != null) {
      builder.add("editor", bean.getEditor());
    }
    if (bean.getSessionParam() != null) {
      builder.add("sessionparam", bean.getSessionParam());
    }
    if (bean.getPages() != null) {
      builder.add("pages", bean.getPages());
    }
    if (bean.getPage_added_count() != null) {
      builder.add("page_added_count", bean.getPage_added_count());
    }
    if (bean.getOrderInfo() != null) {
      builder.add("orderinfo", bean.getOrderInfo());
    }
    if (bean.getAddpage() != null) {
      builder.add("addpage", bean.getAddpage());
    }
    if (bean.getPlatform() != null) {
      builder.add("platform", bean.getPlatform());
    }
    if (bean.getOpenwork() != null) {
      builder.add("openwork", bean.getOpenwork());
    }
    RequestBody formBody = builder.build();
    return post(mSaveCartOKUrl, formBody);
  }
  
  /**
   * bean must not be null, since its getters are called before any check; a null URL still returns
   * null through post. sid, siteId and userId each go out under two keys.
   */
  public String saveCartStartup(String url, CartSession bean) throws IOException {
    FormBody.Builder builder = new FormBody.Builder();
    if (bean.getSid() != null) {
      builder.add("sid", bean.getSid());
      builder.add("rsid", bean.getSid());
    }
    if (bean.getSiteId() != null) {
      builder.add("site_id", bean.getSiteId());
      builder.add("siteId", bean.getSiteId());
    }
    if (bean.getUserNum() != null) {
      builder.add("userNum", bean.getUserNum());
    }
    if (bean.getUserId() != null) {
      builder.add("userId", bean.getUserId());
      builder.add("user_id", bean.getUserId());
    }
    if (bean.getUserKey() != null) {
      builder.add("userKey", bean.getUserKey());
    }
    RequestBody formBody = builder.build();
    return post(url, formBody);
  }
  
  /**
   * Requires URL, userNum and sessionId. The session goes out only as sid here, and site_id is
   * added when siteId is non-null.
   */
  public String saveCartStartup(String url, String userNum, String sessionId, String siteId) throws IOException {
    if (url == null || userNum == null || sessionId == null) {
      return null;
    }
    FormBody.Builder builder = new FormBody.Builder();
    if (sessionId != null) {
      builder.add("sid", sessionId);
    }
    if (userNum != null) {
      builder.add("userNum", userNum);
    }
    if (siteId != null) {
      builder.add("site_id", siteId);
    }
    RequestBody formBody = builder.build();
    String response = post(url, formBody);
    return response;
  }
  
  /**
   * Posts the cart's XML file and preview images as one multipart form to the session's
   * save-cart-update URL. When multipart is true, the part names get a [] suffix and become exml[]
   * and preview[]. Returns null when sourceImage or cartSession is null.
   */
  public String saveCartUpdate(CartSession cartSession, File sourceImage, ArrayList<File> smallImages, String targetFileName,
      boolean multipart) throws IOException {
    if (sourceImage == null) {
      return null;
    }
    String exsTag = "exml";
    String previewTag = "preview";
    if (multipart) {
      exsTag = "exml[]";
      previewTag = "preview[]";
    }
    String responseBody = null;
    if (cartSession != null) {
      MultipartBody.Builder builder = new MultipartBody.Builder();
      builder.setType(MultipartBody.FORM);
      if (cartSession.getSid() != null) {
        builder.addFormDataPart("rsid", cartSession.getSid());
      }
      if (cartSession.getUserKey() != null) {
        builder.addFormDataPart("userKey", cartSession.getUserKey());
      }
      if (cartSession.getUserId() != null) {
        builder.addFormDataPart("userId", cartSession.getUserId());
      }
      if (cartSession.getUserNum() != null) {
        builder.addFormDataPart("userNum", cartSession.getUserNum());
      }
      if (cartSession.getSiteId() != null) {
        builder.addFormDataPart("siteId", cartSession.getSiteId());
      }
      if (cartSession.getSid() != null) {
        builder.addFormDataPart("sid", cartSession.getSid());
      }
      if (cartSession.getUserId() != null) {
        builder.addFormDataPart("user_id", cartSession.getUserId());
      }
      if (cartSession.getSiteId() != null) {
        builder.addFormDataPart("site_id", cartSession.getSiteId());
      }
      // sourceImage is sent as text/xml under targetFileName, not under its own file name.
      builder.addFormDataPart(exsTag, targetFileName, RequestBody.create(XML_TYPE, sourceImage));
      // smallImages must not be null; each non-null file is added as an image/jpeg part under the
      // preview name, using its own file name.
      if (smallImages.size() > 0) {
        for (File smallImage : smallImages) {
          if (smallImage != null) {
            builder.addFormDataPart(previewTag, smallImage.getName(), RequestBody.create(JPEG_TYPE, smallImage));
          }
        }
      }
      RequestBody mBodyRequest = builder.build();
      Request request = new Request.Builder()
        .url(cartSession.getSaveCartUpdateUrl())
        .post(mBodyRequest)
        .build();
      responseBody = client.newCall(request).execute().body().string();
    }
    return responseBody;
  }
  
  /**
   * Uploads a source image and its thumbnail along with session fields. Absent bean values are
   * sent as empty strings, and user_id is always empty. Any IOException is printed and gives null
   * instead of being thrown.
   */
  public String uploadCartImage(String url, CartImageBean imageBean) {
    if (url == null || imageBean == null) {
      return null;
    }
    String sessionId = "";
    if (imageBean.getSid() != null) {
      sessionId = imageBean.getSid();
    }
    String siteId = "";
    if (imageBean.getSiteId() != null) {
      siteId = imageBean.getSiteId();
    }
    String userNum = "";
    if (imageBean.getUserNum() != null) {
      userNum = imageBean.getUserNum();
    }
    //filename
    String source_name = "";
    if (imageBean.getSource() != null) {
      source_name = imageBean.getSource().getName();
    }
    String thumb_name = "";
    if (imageBean.getThumbnail() != null) {
      thumb_name = imageBean.getThumbnail().getName();
    }
    //editor session Id
    String editorSessionId = "";
    if (imageBean.getUserKey() != null) {
      editorSessionId = imageBean.getUserKey();
    }
    // When userId is present it replaces userKey, and the chosen value is sent under the userKey
    // field.
    if (imageBean.getUserId() != null) {
      editorSessionId = imageBean.getUserId();
    }
    MediaType types = JPEG_TYPE;
    MultipartBody.Builder builder = new MultipartBody.Builder()
    .setType(MultipartBody.FORM)
    .addFormDataPart("rsid", sessionId)
    .addFormDataPart("sid", sessionId)
    .addFormDataPart("site_id", siteId)
    .addFormDataPart("siteId", siteId)
    .addFormDataPart("user_id", "")
    .addFormDataPart("userKey", editorSessionId)
    .addFormDataPart("userNum", userNum);
    File source = imageBean.getSource();
    File thumb = imageBean.getThumbnail();
    // Both files are attached only if both exist; otherwise the form carries the text fields
    // alone. The type comes from the source path only and applies to the thumbnail too. ".png" or
    // ".PNG" anywhere in the path gives image/png, while any other case, such as ".Png", gives
    // image/jpeg.
    if (source != null && thumb != null && source.exists() && thumb.exists()) {
      if (source.getAbsolutePath().indexOf(".png") != -1 || source.getAbsolutePath().indexOf(".PNG") != -1) {
        types = PNG_TYPE;
      } else {
        types = JPEG_TYPE;
      }
      builder.addFormDataPart("source", source_name, RequestBody.create(types, source));
      builder.addFormDataPart("thumbnail", thumb_name, RequestBody.create(types, thumb));
    }
    RequestBody mBodyRequest = builder.build();
    Request request = new Request.Builder().url(url).post(mBodyRequest).build();
    String body = null;
    try {
      body = client.newCall(request).execute().body().string();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return body;
  }
  
}
