/*
 * Callback interface with one method, through which the resource download manager reports each
 * finished task's type, result code and message.
 */
package belrarel.download;

/**
 * Told when a resource download of ResDownloadManager ends: requestCode is the task type
 * (ResDownloadManager.TASK_TYPE_CREATEDOWNLOADLIST or TASK_TYPE_PODLITERESDOWN), erroCode 0 on
 * success, object an error message or null.
 */
public interface DownloadTaskListener {
    void belrarelResourceDonwloadTaskListener(int requestCode, int erroCode, Object object);
}
