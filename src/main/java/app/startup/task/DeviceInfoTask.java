/*
 * Registers this device with the server in the background during app start. It gathers the device
 * id, model, OS version and app version, sends them with the push token, and reports back to
 * AppStartActivity. doInBackground turns the outcome into a small status code. onPostExecute, on
 * the UI thread, then either reports success or shows a retry dialog whose OK button reports
 * failure.
 */
package app.startup.task;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zentalin.ilark.activities.AppStartActivity;
import com.zentalin.ilark.activities.listener.TaskResultListener;

import app.network.api.ServerApi;

import app.error.ErrorMessages;
import app.dialog.DialogHelper;
import app.book.core.util.DisplayUtils;

import java.io.IOException;

import okhttp3.Response;

public class DeviceInfoTask extends AsyncTask<Void, Void, Integer> {
    private AppStartActivity activity;
    private ServerApi serverApi;
    private String pushToken;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public DeviceInfoTask(AppStartActivity activity, String pushToken) {
        this.activity = activity;
        this.serverApi = new ServerApi();
        this.pushToken = pushToken;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result = -500;

        String deviceId = DisplayUtils.getDeviceId(activity);
        String devicetype = DisplayUtils.getPhoneModel();
        String osVersion = DisplayUtils.getOSVersion();
        String appVersion = DisplayUtils.getAppVersion(activity);

        Response response = null;

        int tryCount = 0;
        // Makes up to three attempts while not cancelled. The one-second sleep runs after every
        // attempt, so even a first-try success adds a second of delay.
        while (response == null && !isCancelled() &&  tryCount < 3) {
            response = serverApi.sendDeviceInfo(deviceId, pushToken, "android", osVersion, devicetype, appVersion);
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
                // An IOException while reading the body maps to -502, even when the status was
                // 200.
                String body = response.body().string();
                // Status mapping: 200 gives 0, 300 gives -503, 400 gives -504 and anything else
                // -500; no response at all gives -1.
                if (code == 200) {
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
        // Only 0 passes this test, since every failure code is negative.
        if (code > -1) {
            if (activity instanceof TaskResultListener) {
                activity.taskResult(AppStartActivity.TASK_DEVICE_INFO, 0);
            }
        } else {
            String errMsg = ErrorMessages.getErrorMassage(code);
            DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.taskResult(AppStartActivity.TASK_DEVICE_INFO, -1);
                }
            };
            // Nothing is retried automatically here; the dialog's OK reports -1, and the activity
            // decides what happens next.
            DialogHelper.retryDialog(activity, errMsg, onOkClick).show();
        }
    }
}
