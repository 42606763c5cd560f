/*
 * Static entry points the editor screens call to start background work. The two config downloads
 * share ConfigDownloadTask: the plain one lets the task end on its own, the book one overrides its
 * ending so the loader, wrapped in ResultListenerContext, gets a result callback and builds its
 * editor itself. The keep-alive thread sits in one static slot guarded by the class lock, so
 * starting one always stops the previous one.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.zentalin.ilark.activities.handler.result.ResultTaskListener;
import com.zentalin.ilark.activities.listener.ConfigThemeDownloadListener;
import com.zentalin.ilark.activities.listener.OpenCartFileListener;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.edit.EditData;

import album.config.AlbumConfig;
import app.download.ConfigDownloadTask;
import app.download.SessionKeepAliveThread;
import lib.common.app.cart.file.CartFileTask;

/**
 * Starts the editor's background work: downloading the config and theme catalog, reopening a
 * saved cart, and keeping the web session alive while the shop is open.
 */
public class ConfigDownloader {

    /** Request code a ResultTaskListener gets once the config is in: open the cart file next. */
    public static final int REQUEST_OPEN_CART_FILE = 1000;

    /**
     * Only runSessionMaintainTask and stopSessionMaintainTask touch this, both synchronized, so at
     * most one keep-alive is held.
     */
    private static SessionKeepAliveThread sessionThread;

    /**
     * Downloads the config at url and its theme catalog into config. The activity must implement
     * ConfigThemeDownloadListener (retry) and OpenCartFileListener (what follows for a saved work).
     */
    public static void runConfigThemeXMLDownload(String url, GlobalConfig config, Activity activity) {
        new ConfigDownloadTask(activity, config).execute(url);
    }

    /**
     * The same download for the book editors' loader, which implements ResultTaskListener: when
     * the config is in, it gets resultTask(REQUEST_OPEN_CART_FILE, 0, null), for a new work as
     * for a saved one.
     */
    public static void runConfigDownloader(final String url, final GlobalConfig config, final Activity activity) {
        // A new wrapper per call; it keeps the activity and config so a retry can start the same
        // download again.
        final ResultListenerContext host = new ResultListenerContext(activity, config);
        new ConfigDownloadTask(host, config) {
            @Override
            protected void onPostExecute(Void result) {
                if (downloadStatus <= -1) {
                    // the task's own retry dialog; its button calls host.runConfigThemeDownload
                    super.onPostExecute(result);
                    return;
                }
                // The task's own ending would init config.getEditorControl(), which is the print
                // editor's or the book the loader builds only after this: the loader takes the
                // config and catalog here and builds its editor itself.
                dismissProgress(this);
                // Stored on the shared config before the callback, because the loader takes the
                // config and catalog from there when it builds its editor.
                config.setConfigXMLObj(getConfigXMLObj());
                config.setThemeXMLObj(getThemeXMLObj());
                host.runOpenCartFileTask();
            }
        }.execute(url);
    }

    /** The task keeps its progress dialog to itself; it is closed as the task's own ending would. */
    private static void dismissProgress(ConfigDownloadTask task) {
        try {
            // Looked up on ConfigDownloadTask itself, not the anonymous subclass, since
            // getDeclaredField sees only fields of that exact class; a renamed field makes the
            // lookup throw, and the dialog stays open.
            java.lang.reflect.Field field = ConfigDownloadTask.class.getDeclaredField("progressDialog");
            field.setAccessible(true);
            android.app.Dialog dialog = (android.app.Dialog) field.get(task);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** Reopens the saved cart storageId of the shop into the editor. */
    public static void runOpenCartFileTask(Activity activity, AlbumConfig albumConfig, GlobalConfig config, String storageId) {
        new CartFileTask(albumConfig, storageId, config, activity).execute();
    }

    /** Loads a saved print order's edit data into the prints editor. */
    public static void runPrintXMLResDownloader(Activity activity, EditData editData) {
        // The application object is cast to GlobalConfig, so the app's Application class must be
        // GlobalConfig or extend it, or this cast throws.
        GlobalConfig config = (GlobalConfig) activity.getApplicationContext();
        config.getPrintEditorControl().loadEditDataStructure(editData, config, activity);
    }

    /**
     * Calls helloUrl every intervalMs in the background and copies its cookies to cookieUrl in the
     * WebView's cookie store, until stopSessionMaintainTask. A keep-alive already running is
     * stopped first.
     */
    public static synchronized void runSessionMaintainTask(Context context, String helloUrl, String cookieUrl, int intervalMs) {
        stopSessionMaintainTask();
        // The application context goes to the long-lived thread so it does not keep the calling
        // activity alive.
        sessionThread = new SessionKeepAliveThread(context.getApplicationContext() != null
                ? context.getApplicationContext() : context, helloUrl, cookieUrl, intervalMs);
        sessionThread.start();
    }

    public static synchronized void stopSessionMaintainTask() {
        if (sessionThread != null) {
            // Both the flag and an interrupt are sent, so a thread blocked in a sleep or wait is
            // woken; the slot is then cleared so a second stop does nothing.
            sessionThread.setmStop(true);
            sessionThread.interrupt();
            sessionThread = null;
        }
    }

    /**
     * The loader activity as the download task's context: dialogs still open on the activity,
     * and "open the cart file" becomes resultTask(REQUEST_OPEN_CART_FILE, 0, null).
     */
    private static class ResultListenerContext extends ContextWrapper
            implements OpenCartFileListener, ConfigThemeDownloadListener {
        private final Activity activity;
        private final GlobalConfig config;

        ResultListenerContext(Activity activity, GlobalConfig config) {
            super(activity);
            this.activity = activity;
            this.config = config;
        }

        @Override
        public void runOpenCartFileTask() {
            // An activity that is not a ResultTaskListener gets no call, so the chain stops after
            // the download.
            if (activity instanceof ResultTaskListener) {
                ((ResultTaskListener) activity).resultTask(REQUEST_OPEN_CART_FILE, 0, null);
            }
        }

        @Override
        public void runConfigThemeDownload(String configUrl) {
            // A retry builds a whole new task and wrapper through runConfigDownloader, so the
            // retried download ends the same way as the first.
            runConfigDownloader(configUrl, config, activity);
        }
    }
}
