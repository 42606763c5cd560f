/*
 * Copies a list of selected images into the app temp directory and makes a thumbnail of each in
 * the temp-thumb directory. Each success is recorded in the GlobalConfig upload image map, keyed
 * by source path. doInBackground first compares free internal storage with the needed size, then
 * prepares the two directories, clearing them if asked. It then copies each image or, for editor
 * "3010", converts PNG and GIF images to JPEG. The integer result is 0 when all went well, -1 for
 * a null list, -2 when any item failed and -7 when space is short. onPostExecute turns this into
 * dialogs and activity updates, or passes it to the TaskListener when one was given.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.zentalin.ilark.activities.printseditor.PrintsSelectListActivity;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.ImageObject;
import com.zentalin.ilark.bean.TaskResult;
import com.zentalin.ilark.bean.UploadImage;
import com.zentalin.stopbook.R;

import app.dialog.DialogHelper;
import app.image.util.ThumbnailMaker;
import app.calendar.TaskListener;
import app.storage.AppStorage;
import app.util.BitmapUtil;
import app.util.UrlQueryUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;

@SuppressWarnings("unchecked")
public class ImageCopyTask extends AsyncTask<Void, Integer, Integer> {
    private GlobalConfig config;        // 전역적으로 쓰이고 있는 설정
    private Context context;            // 이미지를 얻어올 수 있는 컨텍스트
    private AppStorage storage;// 앱에서 사용할 path 정보들을 낙낙하게 들고있는 클래스
    private TaskListener listener;
    /**
     * When true, existing files in both temp directories are deleted before copying starts.
     */
    private boolean clearExisting = false;
    /**
     * Used only on the out-of-space dialog: when true and the context is an Activity, closing the
     * dialog finishes it.
     */
    private boolean finishOnFail = false;
    private boolean copyFlag = false;
    /**
     * Set for -7 in the background; on the listener path onPostExecute replaces it with a generic
     * message for other negative results.
     */
    private String resultMessage = "";

    private ArrayList<ImageObject> imageItems; // 복사할 이미지 정보 리스트
    private ProgressDialog progressDialog;    // 프로그래스 다이얼로그
    private boolean useBitmapBuffer = true;

    private BitmapUtil fileCopier;

    public ImageCopyTask(ArrayList<ImageObject> items, GlobalConfig config, boolean clearExisting, boolean finishOnFail, Context context, TaskListener listener) {
        imageItems = items;
        this.context = context;
        storage = AppStorage.getInstance(this.context);
        this.config = config;
        fileCopier = new BitmapUtil(context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.copy_image));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        this.clearExisting = clearExisting;
        this.finishOnFail = finishOnFail;
        this.copyFlag = copyFlag;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if ((progressDialog != null) && !progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A null list returns -1; an empty list skips all work and returns 0.
        if (imageItems == null)
            return -1;

        int copyStatus = 0;

        // 복사할 이미지의 총 크기를 구해 남은 저장 공간과 비교한다.
        if (imageItems.size() > 0) {
            long totalFileSize = 0;
            long storageFreeSize = AppStorage.getAvailableInternalMemorySize();
            ArrayList<ImageObject> validItems = new ArrayList<>();
            for (ImageObject item : imageItems) {
                File file;
                String srcUri = item.getSrc();

                if (srcUri == null)
                    continue;

                file = new File(srcUri);

                // Items already in the upload map, or whose file does not exist, are left out of
                // the size total.
                if (!config.getUploadImageList().containsKey(srcUri) && file.exists()) {
                    validItems.add(item);
                    totalFileSize += file.length();
                }
            }

            // 여유 공간이 부족하면 종료한다.
            long copyImgCnt = validItems.size() * 100 * 1024;
            long requiredSize = totalFileSize + copyImgCnt;
            String requiredSizeText = AppStorage.FormatSize(requiredSize);
            if (storageFreeSize < requiredSize) {
                Log.d("dev", " totalFileSize :  " + totalFileSize);
                Log.d("dev", " storageFreeSize :  " + storageFreeSize);
                resultMessage = "내장 메모리 용량이 부족합니다. 여유공간( " + requiredSizeText + ") 확보 후 다시 시도해 주세요. ";
                return -7;
            }

            int totalImage = imageItems.size();
            // The maximum counts every list entry, including ones skipped below.
            progressDialog.setMax(totalImage);

            File tempPath = new File(storage.getAbsolute_dir_temp());
            File convertPath = new File(storage.getAbsolute_dir_temp_thumb());
            ArrayList<File> copyPaths = new ArrayList<>();
            copyPaths.add(tempPath);
            copyPaths.add(convertPath);
            // A missing directory is created with mkdir; an existing one is emptied only when
            // clearExisting is set.
            for (File path : copyPaths) {
                if (!path.exists()) {
                    path.mkdir();
                } else if (clearExisting) {
                    File[] files = path.listFiles();

                    if (files.length > 0) {
                        for (File delFile : files) {
                            if (delFile.exists())
                                delFile.delete();
                        }
                    }
                }
            }

            String fileName = "";
            int copied = 0;
            for (ImageObject item : imageItems) {
                if (item == null)
                    continue;

                String srcImgFilePath = item.getSrc();

                if (srcImgFilePath == null)
                    continue;

                // Sources already copied are skipped, so running the task again on the same list
                // copies only the new images.
                if (config.getUploadImageList().containsKey(srcImgFilePath))
                    continue;

                // The copy name is generated from the last path segment, and the thumbnail name is
                // the copy name with the extension chosen by ThumbnailMaker.
                fileName = UrlQueryUtils.getUrlLastString(srcImgFilePath);
                String convertedFileName = BitmapUtil.generateFileName(fileName);
                String thumbnailFile = UrlQueryUtils.replaceExt(convertedFileName, ThumbnailMaker.thumbnailExt(convertedFileName));

                Log.d("dev", "fileName : " + fileName + ", copyFileName :" + convertedFileName);
                // A null generated name stops the whole loop, so the remaining items are neither
                // copied nor counted.
                if (convertedFileName == null)
                    break;
                String resDstFile = storage.getAbsolute_dir_temp() + "/" + convertedFileName;
                String thumbDstPath = storage.getAbsolute_dir_temp_thumb() + "/" + thumbnailFile;

                // 복사 경로 체크 후 없는 경우 하위 디렉토리를 생성함
                tempPath = new File(storage.getAbsolute_dir_temp());
                convertPath = new File(storage.getAbsolute_dir_temp_thumb());
                if (!tempPath.exists())
                    tempPath.mkdirs();

                if (!convertPath.exists())
                    convertPath.mkdirs();

                // copy result code
                int copyResult = 0;
                int thumbnailResult = 0;

                // 에디터별 복사 및 썸네일생성 로직의 분리
                if ("3010".equalsIgnoreCase(config.getEditorNum())) {

                    boolean convertJPG = isConverFile(new File(item.getSrc()));
                    Log.d("dev", "fileName : " + fileName + " / convertJPG : " + convertJPG);

                    if (convertJPG) {
                        ArrayList<String> newFileName = new ArrayList<>();
                        newFileName.add(convertedFileName);
                        newFileName.add(fileName);
                        int index = 0;

                        // Replaces the text after the last dot with ".jpg" in both names, e.g.
                        // "photo.png" becomes "photo.jpg". A name without a dot gets ".jpg"
                        // appended.
                        for (String eachName : newFileName) {
                            // Replaces the text after the last dot with ".jpg" in both names, so
                            // "photo.png" becomes "photo.jpg"; a name without a dot gets ".jpg"
                            // appended.
                            int dot = eachName.lastIndexOf(".");
                            newFileName.set(index, (dot < 0 ? eachName : eachName.substring(0, dot)) + ".jpg");
                            index += 1;
                        }

                        convertedFileName = newFileName.get(0);
                        fileName = newFileName.get(1);

                        // Writes the JPEG into the temp directory under the renamed copy name. If
                        // that fails, both results are marked -1 and the item counts as failed.
                        boolean jpegFlag = BitmapUtil.saveJPG(srcImgFilePath, storage.getAbsolute_dir_temp(), convertedFileName);

                        if (jpegFlag) {
                            // The thumbnail reuses the JPEG copy name and is made from the saved
                            // JPEG, not from the original file.
                            thumbnailFile = convertedFileName;
                            thumbDstPath = storage.getAbsolute_dir_temp_thumb() + "/" + thumbnailFile;
                            thumbnailResult = BitmapUtil.makeThumbNail(storage.getAbsolute_dir_temp() + "/" + thumbnailFile, thumbDstPath);
                        } else {
                            copyResult = -1;
                            thumbnailResult = -1;
                        }
                    } else {

                        copyResult = this.fileCopier.copy(srcImgFilePath, resDstFile);

                        // 썸네일 이미지 생성
                        thumbnailResult = BitmapUtil.makeThumbNail(srcImgFilePath, thumbDstPath);
                    }
                } else {
                    copyResult = this.fileCopier.copy(srcImgFilePath, resDstFile);

                    // 썸네일 이미지 생성
                    thumbnailResult = BitmapUtil.makeThumbNail(srcImgFilePath, thumbDstPath);
                }


                // Both the copy and the thumbnail must succeed. The record keeps the original name
                // (renamed to .jpg if converted), the copy name, the thumbnail name and the print
                // quality.
                if ((copyResult > -1)
                        && (thumbnailResult > -1)
                        ) {
                    UploadImage uploadImage = new UploadImage();

                    uploadImage.setFileName(fileName);
                    uploadImage.setCopyFileName(convertedFileName);
                    uploadImage.setThumbNailName(thumbnailFile);
                    uploadImage.setPrintQuality(item.getPrintsQuality());
                    config.getUploadImageList().put(srcImgFilePath, uploadImage);
                } else {
                    // 복사를 실패시 고른 이미지에서 제거한다. 지우는 기준은 Src uri를 기준으로 한다.
                    copyStatus = -2;
                    config.getEditorControl().removeImage(item.getSrc());
                }

                // Counts every processed item, whether its copy succeeded or failed.
                copied++;
                publishProgress(copied);
            }
        }

        return copyStatus;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // The first value is the processed count, which fills the horizontal bar against the max
        // set above.
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        if (listener == null) {
            // Without a listener, -7 shows the storage message, and nothing else happens after the
            // dialog.
            if (result == -7) {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (context instanceof Activity && finishOnFail) {
                            ((Activity) context).finish();
                        }
                    }
                };

                DialogHelper.resultDialog(
                        context,
                        resultMessage,
                        dialogListener).show();
                return;
            }

            // Any other negative result shows an alert that has only a title.
            if (result < 0) {


                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("일부 파일이 복사되지 않았습니다.");
                builder.show();
            }


            // For a PrintsSelectListActivity host, every input item with a non-null source path is
            // added, whatever its per-item result.
            if (config.getEditorNum() != null) {
                if (context instanceof PrintsSelectListActivity) {
                    if (imageItems != null && imageItems.size() > 0) {
                        for (ImageObject item : imageItems) {
                            if (item == null) continue;

                            String path = item.getSrc();

                            if (path == null) continue;

                            ((PrintsSelectListActivity) context).addImage(path);
                        }
                    }
                }
            }
        } else {
            // With a listener, -7 keeps the storage message; other negatives get a generic
            // message, and 0 passes an empty message.
            if (result < 0 && result != -7) {
                resultMessage = "일부 파일이 복사되지 않았습니다. 내장 메모리 용량 확보 후 다시 시도해 보시기 바랍니다.";
            }

            TaskResult taskResult = new TaskResult();
            taskResult.setResultCode(result);
            taskResult.setMsg(resultMessage);
            listener.onTaskComplete(taskResult);
        }
    }

    /**
     * True when Commons Imaging reads the content as PNG, or when the content is another format
     * but the name ends in ".png". A read failure returns false.
     */
    public boolean isPngFile(File imageFile) {
        boolean result = false;
        try {
            ImageInfo imageInfo = Imaging.getImageInfo(imageFile);
            if (imageInfo.getFormat() == ImageFormats.PNG) {
                result = true;
            } else {
                if (imageFile.getAbsolutePath().toLowerCase().endsWith(".png")) {
                    result = true;
                }
            }
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Same test as isPngFile, but GIF content also counts. A file that cannot be read returns
     * false, so it is copied without conversion.
     */
    public boolean isConverFile(File imageFile) {
        boolean result = false;
        try {
            ImageInfo imageInfo = Imaging.getImageInfo(imageFile);
            if (imageInfo.getFormat() == ImageFormats.PNG || imageInfo.getFormat() == ImageFormats.GIF) {
                result = true;
            } else {
                if (imageFile.getAbsolutePath().toLowerCase().endsWith(".png")) {
                    result = true;
                }
            }
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isUseBitmapBuffer() {
        return useBitmapBuffer;
    }

    public void setUseBitmapBuffer(boolean useBitmapBuffer) {
        this.useBitmapBuffer = useBitmapBuffer;
    }
}
