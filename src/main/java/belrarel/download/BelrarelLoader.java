package belrarel.download;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zentalin.ilark.activities.handler.result.ResultTaskListener;
import com.zentalin.ilark.bean.GlobalConfig;

import album.config.AlbumConfig;
import album.config.EditStructure;
import album.config.UrlEntry;
import app.network.ApiClient;
import belrarel.export.BelrarelParser;

import java.lang.ref.WeakReference;

/**
 * Opens a book saved in the cart: asks the storage's "opencartfiles" address for the book of a
 * storage id, reads the belrarel XML it answers into an edit structure, and reports to the
 * listener with request code 1002 (result 0, or a negative code when nothing could be read; the
 * structure then stays null).
 */
public class BelrarelLoader {
    public static final int REQUEST_OPEN_CART_FILE = 1002;
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_URL = -1;
    public static final int RESULT_CONNECTION_FAIL = -2;
    public static final int RESULT_PARSE_FAIL = -3;

    private final WeakReference<Activity> contextRef;
    private EditStructure mLoadBelrarelXMLObj;

    public BelrarelLoader(Activity context) {
        this.contextRef = new WeakReference<>(context);
    }

    public EditStructure getmLoadBelrarelXMLObj() {
        return mLoadBelrarelXMLObj;
    }

    public void runOpenCartFileTask2(ResultTaskListener listener, String storageId) {
        new OpenCartFileTask(listener, storageId).execute();
    }

    /** The opencartfiles address of the product config, or null. */
    static String openCartFilesUrl(AlbumConfig config) {
        if (config == null || config.getStorage() == null || config.getStorage().getUrls() == null)
            return null;
        UrlEntry entry = config.getStorage().getUrls().get("opencartfiles");
        return entry != null ? entry.getCdate() : null;
    }

    /** Reads the cart's book; the result code of the task. */
    int load(Context context, String storageId) {
        mLoadBelrarelXMLObj = null;
        if (context == null)
            return RESULT_NO_URL;
        AlbumConfig config = ((GlobalConfig) context.getApplicationContext()).getConfigXMLObj();
        String url = openCartFilesUrl(config);
        if (url == null || storageId == null)
            return RESULT_NO_URL;
        String siteId = config.getSite() != null ? config.getSite().getId() : null;
        String xml;
        try {
            xml = new ApiClient().openCartFiles(url, storageId, siteId);
        } catch (Exception e) {
            e.printStackTrace();
            return RESULT_CONNECTION_FAIL;
        }
        if (xml == null || xml.indexOf('<') < 0)
            return RESULT_CONNECTION_FAIL;
        try {
            mLoadBelrarelXMLObj = new BelrarelParser(context.getApplicationContext()).parse(xml);
        } catch (Exception e) {
            e.printStackTrace();
            mLoadBelrarelXMLObj = null;
        }
        // A refusal (e.g. nothing saved for the storage id) is XML too, but holds no page.
        if (mLoadBelrarelXMLObj != null && mLoadBelrarelXMLObj.emptyPage())
            mLoadBelrarelXMLObj = null;
        return mLoadBelrarelXMLObj != null ? RESULT_OK : RESULT_PARSE_FAIL;
    }

    private class OpenCartFileTask extends AsyncTask<Void, Void, Integer> {
        private final WeakReference<ResultTaskListener> listenerRef;
        private final String storageId;

        OpenCartFileTask(ResultTaskListener listener, String storageId) {
            this.listenerRef = new WeakReference<>(listener);
            this.storageId = storageId;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return load(contextRef.get(), storageId);
        }

        @Override
        protected void onPostExecute(Integer result) {
            ResultTaskListener listener = listenerRef.get();
            if (listener != null)
                listener.resultTask(REQUEST_OPEN_CART_FILE, result, mLoadBelrarelXMLObj);
        }
    }
}
