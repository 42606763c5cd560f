/*
 * Asks the server whether the installed app version needs updating and reports an update level to
 * AppStartActivity. doInBackground sends the device id and current version up to three times, then
 * reads the criticalupdate and normalupdate flags into the updateLevel field. onPostExecute passes
 * that field as the task result, or shows a retry dialog on failure. The field is written on the
 * background thread and read on the UI thread after that thread finishes.
 */
package app.startup.task;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.activities.AppStartActivity;
import com.zentalin.ilark.activities.listener.TaskResultListener;

import app.network.api.ServerApi;

import app.error.ErrorMessages;
import app.dialog.DialogHelper;
import app.book.core.util.DisplayUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<Void, Void, Integer> {
    private AppStartActivity activity;
    private ServerApi serverApi;
    /**
     * Starts at 3, outside the 0 to 2 values assigned below, and stays 3 if neither branch runs.
     */
    private int updateLevel = 3; // 0:no update, 1:ordinary, 2: critical

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public VersionCheckTask(AppStartActivity activity) {
        this.activity = activity;
        this.serverApi = new ServerApi();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result = -500;

        String deviceId = DisplayUtils.getDeviceId(activity);
        String currentVersion = DisplayUtils.getAppVersion(activity);

        Response response = null;
        int tryCount = 0;

        // Up to three attempts while not cancelled, with a one-second sleep after each one.
        while (response == null && !isCancelled() &&  tryCount < 3) {
            response = serverApi.getVersionInfo(deviceId, currentVersion);
            tryCount++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (response != null) {
            int code = response.code();

            try {
                String body = response.body().string();

                Log.d("dev", "res code :" + code + ", body :" + body);

                if (code == 200) {
                    // After a 200, any JSON problem, such as a missing criticalupdate,
                    // normalupdate or lastversion key, returns -10001.
                    result = -10001;
                    try {
                        JSONObject mainObject = new JSONObject(body);
                        String criticalUpdate = (String)mainObject.get("criticalupdate");
                        String normalUpdate = (String)mainObject.get("normalupdate");
                        String lastVersion = (String)mainObject.get("lastversion");

                        Log.d("dev", "=======================================");
                        Log.d("dev", "CriticalUpdate : " + criticalUpdate);
                        Log.d("dev", "normalUpdate : " + normalUpdate);
                        Log.d("dev", "lastVersion : " + lastVersion);
                        Log.d("dev", "CriticalUpdate : " + criticalUpdate);
                        Log.d("dev", "=======================================");

                        // Both flags are compared without regard to case. Critical YES gives 2
                        // whatever normal says. Normal YES with critical anything else gives 1;
                        // for example, normal yes and critical NO give 1. Neither flag YES gives
                        // 0.
                        if (normalUpdate != null && criticalUpdate != null) {
                            if (normalUpdate.equalsIgnoreCase("YES") || criticalUpdate.equalsIgnoreCase("YES")) {
                                if (!criticalUpdate.equalsIgnoreCase("YES")) {
                                    updateLevel = 1; // 보통 업데이트
                                } else {
                                    updateLevel = 2; // 필수 업데이트
                                }
                            } else {
                                updateLevel = 0; // 업데이트 필요 없음
                            }

                        }
                    } catch (JSONException e) {
                        return result;
                    }
                    return 0;
                } else if (code == 300) {
                    result = -503;
                } else if (code == 400) {
                    result = -504;
                } else {
                    result = -500;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = -502;
            }
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);
        // Success passes updateLevel itself as the result, so 0, 1 or 2 reaches the activity. A
        // failure reaches it only as -1, when the dialog's OK is pressed.
        if (code > -1) {
            if (activity instanceof TaskResultListener) {
                activity.taskResult(AppStartActivity.TASK_VERSION_CHECK, updateLevel);
            }
        } else {
            String errMsg = ErrorMessages.getErrorMassage(code);
            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.taskResult(AppStartActivity.TASK_VERSION_CHECK, -1);
                }
            };
            DialogHelper.retryDialog(activity, errMsg, onOkClick).show();
        }
    }
}
