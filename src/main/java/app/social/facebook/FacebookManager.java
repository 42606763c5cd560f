/*
 * Wraps the Facebook SDK for login and for Graph API reads of the signed-in user's profile, albums
 * and photos. Construction initializes the SDK if needed, creates the shared static
 * CallbackManager if none exists yet, and builds an ApiClient. login() starts the SDK login flow.
 * The host Activity must forward its onActivityResult to the static onActivityResult here, so that
 * the callback registered by setLoginCallback fires. Album and photo reads come in two forms:
 * blocking ones that build a graph.facebook.com URL by hand and fetch it through ApiClient, and
 * ones that send a GraphRequest and deliver the result to a caller's callback. Every Graph read
 * takes the current AccessToken, so a login must already have happened.
 */
package app.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.network.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FacebookManager  {
    /**
     * Base host for the hand-built URLs in getAlbums(), getPhoto(String) and getPhotos(String).
     */
    public static String API_HOST = "https://graph.facebook.com";
    /**
     * Page size sent as "limit" on photo requests, so each call returns at most 100 photos.
     */
    public static int LIMIT_POST_COUNT = 100;

    /**
     * Static so that the static onActivityResult can reach it and all instances share one manager;
     * created only by the first initFacebook call.
     */
    public static CallbackManager callbackManager;

    private ApiClient httpClient;

    private FacebookCallback<LoginResult> loginCallback;	// 로그인 성공 콜백

    public FacebookManager(Activity activity) {
        initFacebook(activity);
    }

    public FacebookManager(Activity activity, FacebookCallback<LoginResult> loginCallback) {
        initFacebook(activity);
        setLoginCallback(loginCallback);
    }

    /**
     * Runs from both constructors, so callbackManager and httpClient exist before setLoginCallback
     * or any request is used.
     */
    private void initFacebook(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        FacebookSdk.setIsDebugEnabled(true);

        AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());
        httpClient = new ApiClient();
    }

    /**
     * 페이스북 SDK에서 애플리케이션에 로그인한 사용자의 정보를 조회한다.
     */
    public static void getUserInfo(GraphRequest.GraphJSONObjectCallback requestCallback){
        // The request runs asynchronously, and requestCallback receives the parsed JSON object of
        // the /me response.
        GraphRequest request=GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),requestCallback);
        Bundle params = new Bundle();
        params.putString("field", "id,name,email,gender");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * SDK를 실행한 Activity에서 호출할 메서드이다.
     * Activity의 onActivityResult 메서드를 위임한다.
     */
    public static void onActivityResult(int reqCode, int resCode, Intent intent) {
        // If no FacebookManager has been constructed yet, callbackManager is null and the activity
        // result is dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(reqCode, resCode, intent);
        }
    }

    /**
     * Swallows IOException and returns null, so null means either a failed request or an empty
     * body from ApiClient.
     */
    public String get(String url) {
        String response = null;
        try {
            response = httpClient.get(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * me/albums에 요청하고 json을 리턴한다.
     */
    public String getAlbums() throws IOException {
        String getAlbumsUrl = API_HOST+"/v2.7/me/albums?";

        // Dereferences the current token directly, so a user must be logged in first; isLogin()
        // reports whether a token exists.
        String accessToken = AccessToken.getCurrentAccessToken().getToken();

        if (accessToken != null) {
            getAlbumsUrl += "access_token=" + accessToken;
        }

        return httpClient.get(getAlbumsUrl);
    }
    /**
     * 사용자의 앨범 목록을 비동기로 요청한다.
     */
    public void getAlbums(GraphRequest.Callback requestCallback) {
        // The path is built from the token's user id, for example "/123/albums" for user 123.
        String userId = AccessToken.getCurrentAccessToken().getUserId();
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+userId+"/albums",
                null,
                HttpMethod.GET,
                requestCallback
        ).executeAsync();
    }

    /**
     * {photoId}/?fields=images를 호출하여 JSON형태의 데이터를 리턴한다.
     */
    public String getPhoto(String photoId) throws IOException {
        if (photoId == null) {
            return null;
        }

        String getPhotoUrl = API_HOST+"/v2.7/" + photoId + "?";

        String accessToken = AccessToken.getCurrentAccessToken().getToken();

        getPhotoUrl += "fields=images";

        if (accessToken != null) {
            getPhotoUrl += "&access_token=" + accessToken;
        }

        return httpClient.get(getPhotoUrl);
    }

    /**
     * Builds one GraphRequest per photo id, all sharing the same "fields=images" bundle.
     * requestCallback fires once for each photo and requestsBatch fires once for the whole batch.
     * executeAndWait blocks the calling thread on network I/O, so this must not run on Android's
     * main thread.
     */
    public List<GraphResponse> getPhoto(GraphRequest.Callback requestCallback,GraphRequestBatch.Callback requestsBatch,ArrayList<String> arrayList) {
        Bundle bundle = new Bundle();
        bundle.putString("fields","images");
        GraphRequestBatch requests = new GraphRequestBatch();
        for(String photoId : arrayList) {
            requests.add(new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/"+photoId,
                    bundle,
                    HttpMethod.GET,
                    requestCallback
            ));
        }
        requests.addCallback(requestsBatch);
        return requests.executeAndWait();
    }

    public void getPhoto(GraphRequest.Callback requestCallback,String photoid){
        Bundle bundle = new Bundle();
        bundle.putString("fields","images");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+photoid,
                bundle,
                HttpMethod.GET,
                requestCallback
        ).executeAsync();
    }
    /**
     * {albumId}/photos에 요청하고 json을 리턴한다.
     */
    public String getPhotos(String albumId) throws IOException {
        if (albumId == null) {
            return null;
        }

        String getPhotosUrl = API_HOST+"/v2.7/" + albumId + "/photos?";

        String accessToken = AccessToken.getCurrentAccessToken().getToken();

        // limit comes first, so the token is appended with "&"; for album 42 the URL is
        // .../v2.7/42/photos?limit=100&access_token=....
        getPhotosUrl += "limit=" + LIMIT_POST_COUNT;

        if (accessToken != null) {
            getPhotosUrl += "&access_token=" + accessToken;
        }

        return httpClient.get(getPhotosUrl);
    }
    /**
     * {albumId}/photos를 비동기로 요청한다.
     */
    public void getPhotos(GraphRequest.Callback requestCallback, String albumId, String afterPhotos) {
        Bundle bundle = new Bundle();
        bundle.putInt("limit",LIMIT_POST_COUNT);
        // afterPhotos is passed unchanged as a request parameter of that name, and only when
        // non-null.
        if(afterPhotos != null) {
            bundle.putString("afterPhotos", afterPhotos);
        }
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+albumId+"/photos",
                bundle,
                HttpMethod.GET,
                requestCallback
        ).executeAsync();
    }

    public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
        this.loginCallback = loginCallback;

        // Registers on the shared static callbackManager, which the constructors have already
        // created before calling this.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

	/* LoginManager 기능 사용 */

    /**
     * 인식된 토큰이 존재하는 경우 true를 리턴한다.
     *
     * @return	true / false
     */
    public boolean isLogin() {
        // Checks only that a token object exists, not whether it has expired or is still accepted
        // by the server.
        return (AccessToken.getCurrentAccessToken() != null) ? true : false;
    }

    /**
     * 애플리케이션 로그인한다.
     * 권한 요청과 같이 사용한다.
     *
     */
    public void login(Activity activity) {
        // Asks for read permissions on the public profile and the user's photos; the outcome
        // arrives through the registered loginCallback.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_photos"));
    }

    /**
     * 애플리케이션 로그아웃한다.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
