/*
 * Fetches the current event notice from the server in the background and hands it to a
 * TaskResultListener. doInBackground posts the device id up to three times and maps the HTTP
 * status to a code. It then parses the first entry of the Meventinfo array into the EventInfo
 * created in the constructor. onPostExecute reads that same object back on the UI thread, so the
 * object must only be used after the background step has finished. Unlike the other startup tasks,
 * a failure shows no dialog; the listener just receives -1.
 */
package app.startup.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.zentalin.ilark.activities.TaskResultListener;

import app.model.event.EventInfo;
import app.network.api.ServerApi;

import app.shared.core.config.AppConfig;
import app.book.core.util.DisplayUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInfoTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Held as the listener interface but also cast to Activity for the device id lookup, so it
     * must be an Activity.
     */
    private TaskResultListener activity;
    private ServerApi serverApi;
    private EventInfo eventInfo;

    public EventInfoTask(TaskResultListener activity) {
        this.activity = activity;
        this.serverApi = new ServerApi();
        this.eventInfo = new EventInfo();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result = -500;

        String deviceId = DisplayUtils.getDeviceId((Activity) activity);

        Response response = null;

        int tryCount = 0;

        // Same retry rule as the other startup tasks: at most three attempts, a one-second pause
        // after each, stopping early on cancel.
        while (response == null && !isCancelled() &&  tryCount < 3) {

        response = serverApi.getEventInfo(deviceId);

            tryCount++;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (response == null) {
            //response가 있어야 성공
            return -1;
        }

        int code = response.code();
        String body;
        String startdate;
        String enddate;
        String no;
        String sel;
        String title;
        String content;
        String img;
        String url;

        try {
            body = response.body().string();

            // Non-200 statuses return before any parsing: 300 gives -503, 400 gives -504 and
            // others -500.
            if (code != 200) {
                if (code == 300) {
                    result = -503;
                } else if (code == 400) {
                    result = -504;
                } else {
                    result = -500;
                }
                return result;
            }

            // From here, a JSON failure on the top object or on the first entry returns -10001. A
            // single missing field does not.
            result = -10001;

            JSONArray array = null;

            try {
                JSONObject mainObject = new JSONObject(body);
                array = (JSONArray) mainObject.get("Meventinfo");
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }

            // An empty array still ends in success (0), with an EventInfo whose fields are all
            // null.
            if(array != null && array.length() > 0) {
                JSONObject element = null;
                try {
                    element = (JSONObject) array.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }

                // Each field is read on its own. A missing key is printed and that field becomes
                // null, and the rest of the entry stays usable.
                try {
                    no = (String)element.get("Mno");
                } catch (JSONException e) {
                    e.printStackTrace();
                    no = null;
                }

                try {
                    sel = (String)element.get("Msel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    img = (String)element.get("Mimg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    title = (String)element.get("Mtitle");
                } catch (JSONException e) {
                    e.printStackTrace();
                    title = null;
                }

                try {
                    content = (String)element.get("Mcontent");
                } catch (JSONException e) {
                    e.printStackTrace();
                    content = null;
                }

                try {
                    startdate = (String)element.get("Msdate");
                } catch (JSONException e) {
                    e.printStackTrace();
                    startdate = null;
                }

                try {
                    enddate = (String)element.get("Medate");
                } catch (JSONException e) {
                    e.printStackTrace();
                    enddate = null;
                }

                url = null;
                try {
                    url = (String)element.get("Murl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (no != null) {
                    eventInfo.setNo(no);
                }

                if (url != null) {
                    try {
                        // Murl is relative and is appended to the base URL held in AppConfig's
                        // connection info; for example, base B and /ev/1 give B/ev/1. If that info
                        // is not set yet, the NullPointerException is caught and the relative path
                        // is stored unchanged.
                        url = AppConfig.getmConnectionInfo().getmUrl() + url;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                    if (url != null) {
                        eventInfo.setUrl(url);
                    }
                }

                if (startdate != null) {
                    eventInfo.setStartDate(startdate);
                }

                if (enddate != null) {
                    eventInfo.setEndDate(enddate);
                }

                if (title != null) {
                    eventInfo.setTitle(title);
                }

                if (content != null) {
                    eventInfo.setContent(content);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = -502;
            return result;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);

        // A cancelled task reports nothing to the listener.
        if (isCancelled()) return;

        int result = -1;
        EventInfo eventinfo = null;

        // Success sends 0 with the filled EventInfo. Any negative code collapses to -1 with null,
        // so the detailed error code is not passed on.
        if (code > -1) {
            // A null listener fails this check, and the method returns without any callback.
            if (this.activity instanceof TaskResultListener) {
                result = 0;
                eventinfo = eventInfo;
            } else {
                return;
            }
        }
        activity.taskResult(114, result, eventinfo);
    }
}
