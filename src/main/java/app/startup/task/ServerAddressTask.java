/*
 * Looks up the admin server address for this device and app part during startup. It writes the
 * derived URLs into the ConnectionInfo passed in by the caller. That object is changed in place
 * from the background thread, and only a 0 result means it was filled. onPostExecute then reports
 * success to AppStartActivity or shows a retry dialog whose OK reports -1.
 */
package app.startup.task;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zentalin.ilark.activities.AppStartActivity;
import com.zentalin.ilark.activities.listener.TaskResultListener;

import app.network.api.ServerApi;

import app.config.ConnectionInfo;
import app.error.ErrorMessages;
import app.dialog.DialogHelper;
import app.book.core.util.DisplayUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerAddressTask extends AsyncTask<Void, Void, Integer> {

    private AppStartActivity activity;
    private ServerApi serverApi;
    private ConnectionInfo connectionInfo;
    private String appPart;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public ServerAddressTask(AppStartActivity activity, ConnectionInfo connectionInfo, String appPart) {
        this.activity = activity;
        this.serverApi = new ServerApi();
        this.connectionInfo = connectionInfo;
        this.appPart = appPart;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result = -500;

        String deviceId = DisplayUtils.getDeviceId(activity);

        Response response = null;
        int tryCount = 0;

        // At most three attempts while not cancelled, each followed by a one-second sleep.
        while (response == null && !isCancelled() &&  tryCount < 3) {
            response = serverApi.getServerAddress(deviceId, appPart);
            tryCount++;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // response가 있어야 성공
        if (response == null) return -1;

        int code = response.code();
        String body;

        try {
            body = response.body().string();

            // Status mapping matches the other startup tasks: 300 gives -503, 400 gives -504,
            // other non-200 codes -500, and a body read failure -502.
            if (code != 200) {
                if (code == 300) {
                    result = -503;
                } else if (code == 400) {
                    result = -504;
                } else {
                    result = -500;
                }
            } else {
                // Preset so that unparsable JSON or a missing adminserveraddress key returns
                // -10001 and leaves ConnectionInfo untouched, because all setters run after the
                // read.
                result = -10001;
                try {
                    JSONObject mainObject = new JSONObject(body);
                    String adminserveraddress = (String) mainObject.get("adminserveraddress");

                    String url;
                    String appid;
                    String homeUrl;
                    String cartUrl;
                    String userRegUrl;
                    String versionServerUrl;

                    url = adminserveraddress;
                    // The app id passed on is this app's own package name, not a value from the
                    // server.
                    appid = activity.getPackageName();

                    // Built by plain concatenation, so an address A yields
                    // A/main/?app_check_val=APP_CHECK_VALUE and A/mypage/cart?app_method=. A
                    // trailing slash on A would appear doubled.
                    homeUrl = url + "/main/?app_check_val=APP_CHECK_VALUE";
                    cartUrl = url + "/mypage/cart?app_method=";
                    // The user registration and version server URLs are always set to null here.
                    userRegUrl = null;
                    versionServerUrl = null;

                    connectionInfo.setmAppId(appid);
                    connectionInfo.setmUrl(url);
                    connectionInfo.setmHomeUrl(homeUrl);
                    connectionInfo.setmCartUrl(cartUrl);
                    connectionInfo.setmVersionServerUrl(versionServerUrl);
                    connectionInfo.setmUserRegUrl(userRegUrl);
                } catch (JSONException e) {
                    return result;
                }
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = -502;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);

        // Only 0 counts as success, since every failure code is negative.
        if (code > -1) {
            if (activity instanceof TaskResultListener) {
                activity.taskResult(AppStartActivity.TASK_SERVER_ADDRESS, 0);
            }
        } else {
            String errMsg = ErrorMessages.getErrorMassage(code);
            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.taskResult(AppStartActivity.TASK_SERVER_ADDRESS, -1);
                }
            };
            // Nothing is retried automatically; the activity decides what to do with -1.
            DialogHelper.retryDialog(activity, errMsg, onOkClick).show();
        }
    }
}
