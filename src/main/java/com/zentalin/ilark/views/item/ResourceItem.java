/*
 * Describes one downloadable resource file and fetches it on demand. getLocalFullPath joins
 * localPath and fileName, and isDownload counts the file as present only when that path exists
 * with non-zero length. download checks that state, copies srcUrl to the path on a new thread, and
 * sends a TaskResult to the listener through the main looper. The downloading flag stops a second
 * call from starting a parallel fetch of the same item.
 */
package com.zentalin.ilark.views.item;

import android.os.Handler;
import android.os.Looper;

import com.zentalin.ilark.bean.TaskResult;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import app.calendar.TaskListener;
import app.util.FileDownloader;
import lib.common.app.book.image.ResourceLoader;

/**
 * A design resource shown in a picker (background, icon, skin sample): where its file comes from
 * (srcUrl) and where it is kept (localPath/fileName). download() fetches it once; the listener
 * gets a TaskResult (0 = ok) on the main thread.
 */
public class ResourceItem {

    private String id;
    private String itemId;
    private String groupId;
    private String groupName;
    private String resName;
    private String resType;
    private String srcUrl;
    private String localPath;
    private String fileName;
    /**
     * This flag is set while the background fetch runs and cleared before its result is reported;
     * it is volatile so the calling thread sees the worker's update.
     */
    private volatile boolean downloading;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalFullPath() {
        // Both parts are needed; if either is unset there is no local file, and isDownload returns
        // false.
        if (localPath == null || fileName == null) {
            return null;
        }
        return new File(localPath, fileName).getAbsolutePath();
    }

    /**
     * True when the file is on the device.
     */
    public boolean isDownload() {
        String path = getLocalFullPath();
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A zero-length file, such as one from a fetch that wrote nothing, counts as not
        // downloaded.
        return file.exists() && file.length() > 0;
    }

    /**
     * Fetches the file in the background unless it is there already.
     */
    public void download(ResourceLoader loader, final FileDownloader downloader, final TaskListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            // onTaskStart runs at once on the calling thread, while every completion goes through
            // report and arrives later on the main thread.
            listener.onTaskStart();
        }
        if (isDownload() || downloading) {
            // Code 0 means the file is already there and 1 means another fetch of this item is
            // still running; isDownload is read again to tell the two apart.
            report(mainHandler, listener, isDownload() ? 0 : 1, "");
            return;
        }
        if (srcUrl == null || localPath == null || fileName == null) {
            report(mainHandler, listener, -1, "잘못된 리소스 주소");
            return;
        }
        // The flag is set before the thread starts, so a call made while the thread runs gets code
        // 1 instead of starting a second download.
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String message = "";
                try {
                    new File(localPath).mkdirs();
                    downloader.write(new URL(srcUrl), localPath, fileName);
                    // A write that returned without error is still checked against the file on
                    // disk, so a missing or empty result reports -1.
                    if (!isDownload()) {
                        code = -1;
                        message = "리소스 다운로드 실패 : " + srcUrl;
                    }
                } catch (IOException e) {
                    code = -1;
                    message = "리소스 다운로드 실패 : " + srcUrl;
                }
                downloading = false;
                report(mainHandler, listener, code, message);
            }
        }).start();
    }

    private static void report(Handler handler, final TaskListener listener, final int code, final String message) {
        // With no listener the result is dropped; otherwise it is always delivered on the main
        // thread, whatever thread called download.
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                TaskResult result = new TaskResult();
                result.setResultCode(code);
                result.setMsg(message);
                listener.onTaskComplete(result);
            }
        });
    }
}
