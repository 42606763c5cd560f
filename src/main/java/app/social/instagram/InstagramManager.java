/*
 * Keeps Instagram login state and performs Graph reads as a process-wide singleton. The first
 * getInstance call loads the client id, secret and redirect URI from string resources into static
 * fields, opens the private "instagram" SharedPreferences file and creates the ApiClient. login()
 * opens InstaLoginActivity for a result. The token and user id are kept in preferences through
 * saveAccessToken and saveUserId, and logout clears both. Every Graph read builds its
 * graph.instagram.com URL from the stored token. getUserInfo and isLogin do their network call on
 * an AsyncTask and report back on the main thread.
 */
package app.social.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zentalin.ilark.sbook2.activity.InstaLoginActivity;
import com.zentalin.stopbook.R;

import app.calendar.TaskListener;
import app.network.ApiClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Instagram Oauth manager.
 */
public class InstagramManager {
    /**
     * Sent as "limit" on the media request, so at most 500 items come back per call.
     */
    public final static int REQUEST_MEDIA_LIMIT = 500;

    public final static String SHARED_KEY_ACESSTOKEN = "accessToken";
    public final static String SHARED_KEY_USERID = "userId";

    /**
     * Stay empty strings until the singleton is first built, so AUTHENTICATION_URL() needs
     * getInstance to have run first.
     */
    public static String CLIENT_ID = "";
    public static String CLIENT_SECREAT = "";
    public static String REDIRECTION_URI = "";

    /**
     * Request code used by login(); the caller's onActivityResult matches on it to recognise the
     * login result.
     */
    static public int INTENT_REQUEST_CODE = 1212;

    private ApiClient httpClient;
    private SharedPreferences preferences;

    /**
     * Created lazily by getInstance without synchronization; the Context from the first call is
     * the one used.
     */
    private static InstagramManager instance;

    private InstagramManager(Context context) {
        preferences = context.getSharedPreferences("instagram", Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);

        httpClient = new ApiClient();

        CLIENT_ID = context.getString(R.string.instagram_client_id);
        CLIENT_SECREAT = context.getString(R.string.instagram_client_secret);
        REDIRECTION_URI = context.getString(R.string.instagram_redirection_url);
    }

    /**
     * After the first call, the context argument is ignored and the same instance is returned.
     */
    public static InstagramManager getInstance(Context context) {
        if (null == instance) {
            instance = new InstagramManager(context);
        }

        return instance;
    }

    /** Raw comm method.
     */
    public String get(String url) {
        // Uses getNotEncode, unlike the other reads, so the URL goes out as given; an IOException
        // yields null.
        String response = null;
        try {
            response = httpClient.getNotEncode(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /** Get instagram access token.
     *
     * @return stored access token, or null.
     */
    public String getAccessToken() {
        // Returns null when no token is stored or the preference read throws; see getStringPref.
        return getStringPref(SHARED_KEY_ACESSTOKEN, null);
    }

    /** Uri for showing authentication view.
     *
     * Maybe caller should check the access token is valid or not by using {#getAccessToken}
     *
     * @return authentication uri.
     */
    public static String AUTHENTICATION_URL() {
        // Concatenates the static credentials, so with client id "abc" the query starts
        // "?client_id=abc&redirect_uri=...".
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.instagram.com/oauth/authorize/");
        builder.append("?");
        builder.append("client_id=" + CLIENT_ID);
        builder.append("&redirect_uri=" + REDIRECTION_URI);
        builder.append("&response_type=code");
        builder.append("&scope=user_profile,user_media");

        return builder.toString();
    }

    /** Fetching user media.
     * @return json string.
     */
    public String getRecentMedia() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://graph.instagram.com/me/media");
        builder.append("?");
        builder.append("fields=id,caption,permalink,id,media_type,username,timestamp,children." +
                "id, children.media_type,children.permalink,children.timestamp");
        builder.append("&access_token=" + getAccessToken());
        builder.append("&limit=" + REQUEST_MEDIA_LIMIT);

        String response = null;
        try {
            // Blocking network call, so callers must run it off the main thread; an IOException
            // yields null.
            response = httpClient.get(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Get User Info
     */
    public void getUserInfo(final UserInfoCallback callback) {

        String accessToken = getAccessToken();
        // With no stored token, onComplete(null) runs at once on the caller's thread and no
        // request is made.
        if(accessToken == null) {
            callback.onComplete(null);
            return;
        }

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://graph.instagram.com/me");
        urlBuilder.append("?");
        urlBuilder.append("fields=id,username&access_token="+accessToken);

        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // callback always runs on the main thread.
        AsyncTask<Void, Void, JSONObject> userTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject user = null;

                try {
                    String value = httpClient.get(urlBuilder.toString());
                    // user stays null on an IOException, a null response or unparseable JSON, and
                    // onComplete cannot tell these cases apart.
                    if (value != null) {
                        try {
                            user = new JSONObject(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return user;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                callback.onComplete(result);
            }
        };
        userTask.execute();
    }

    /**
     * Within this class, getUserInfo and logout both deliver only through onComplete, with null
     * for no token or a failed request.
     */
    public interface UserInfoCallback {
        void onComplete(JSONObject user);
        void onCancel();
    }

    /**
     * 이미 로그인 된 상태인가?
     * 결과 코드: 0 로그인됨, 1 토큰 없음, -1 확인 실패.
     */
    public void isLogin(final TaskListener listener) {

        // onTaskStart is called before the token check, so it fires even when the result will be
        // 1.
        listener.onTaskStart();

        String accessToken =  getAccessToken();

        if(accessToken == null) {
            listener.onTaskComplete(1);
            return;
        }

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://graph.instagram.com/me");
        urlBuilder.append("?");
        urlBuilder.append("fields=id,username&access_token="+accessToken);

        AsyncTask<Void, Void, Integer> isLoginTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Stays -1 unless the response parses and contains "id". A network error gives -1,
                // an error object without "id" gives -1, and {"id":"5","username":"x"} gives 0.
                int result = -1;
                try {
                    String value = httpClient.get(urlBuilder.toString());
                    if (value != null) {
                        try {
                            JSONObject user = new JSONObject(value);
                            if(user.has("id")) {
                                result = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            e.getLocalizedMessage();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    e.getLocalizedMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                listener.onTaskComplete(result);
            }
        };
        isLoginTask.execute();
    }


    /**
     * Any exception, for example a non-string value stored under the key, falls back to
     * default_value.
     */
    private String getStringPref(String key, String default_value) {
        try {
            return preferences.getString(key, default_value);
        } catch (Exception e) {
            return default_value;
        }
    }

    private void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the caller waits for the disk write to finish.
        editor.commit();
    }

    /**
     * 로그인 실행.
     */
    public void login(Activity activity) {
        Intent intent = new Intent(activity, InstaLoginActivity.class);
        activity.startActivityForResult(intent, INTENT_REQUEST_CODE);
    }

    /** 로그아웃.
     */
    public void logout(InstagramManager.UserInfoCallback callback) {
        // Storing null through putString removes the key, so getAccessToken returns null
        // afterwards and isLogin reports 1.
        saveUserId(null);
        saveAccessToken(null);

        // The callback runs synchronously on the caller's thread with null.
        callback.onComplete(null);
    }

    public void saveAccessToken(String token) {
        putStringPref(SHARED_KEY_ACESSTOKEN, token);
    }

    public void saveUserId(String id) {
        putStringPref(SHARED_KEY_USERID, id);
    }
}
