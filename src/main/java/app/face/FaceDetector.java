/*
 * Runs ML Kit face detection over the picture frames of a page, one frame at a time, and reports
 * through TaskListener callbacks. setImageFaceDetector walks the frame list and starts the next
 * frame only when the previous one reports back. For each frame, detectFaceProcess validates it,
 * loadBitmap decodes the file off the main thread into a BitmapPreprocessor, and that calls
 * mlFaceDetector, whose result goes to FaceResultHandler. Result code 1 marks a frame that was
 * skipped or had no usable faces, while -1 stops the page walk.
 */
package app.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.TaskResult;

import app.decode.BitmapDecoder;
import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.editor.page.model.PageModel;
import app.util.BitmapUtil;
import app.util.FileDownloader;
import app.util.UrlQueryUtils;
import album.config.ImageFrameTag;
import album.config.ImageTag2;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FaceDetector {
    /**
     * Built once in the constructor and reused for every detection client.
     */
    private FaceDetectorOptions detectorOptions;
    private FileDownloader cacheWriter = new FileDownloader();;

    public FaceDetector(){
        detectorOptions = new FaceDetectorOptions.Builder()
                .setPerformanceMode(2)
                .setLandmarkMode(1)
                .setClassificationMode(1)
                .build();
    }

    /**
     * Decodes cacheKey as a file on a background thread and delivers the Bitmap, or null, to
     * listener from onPostExecute on the main thread. When imageUrl and cacheKey are both given,
     * the file is first downloaded into cacheKey's folder, and a download failure skips decoding,
     * so null is delivered.
     */
    private void loadBitmap(URL imageUrl, String cacheKey, TaskListener listener ){
        new AsyncTask<Void, Void, Void>() {
            Bitmap bitmap = null;
            @Override
            protected Void doInBackground(Void... params) {

                String fName = "";
                if(imageUrl!=null&& cacheKey!=null){
                    try {
                        fName = UrlQueryUtils.getUrlLastString(cacheKey);
                        // Removing the last segment from cacheKey leaves the directory to download
                        // into.
                        String path = cacheKey.replace(fName, "");
                        cacheWriter.write(imageUrl,path, fName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                bitmap = BitmapDecoder.decodeFile(cacheKey);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listener.onTaskComplete(bitmap);
            }
        }.execute();
    }

    /**
     * Checks one frame and starts loading its picture only if it is a picture taller than the
     * frame's insert area and at least 100 px on each side. Every other case reports code 1 to
     * listener at once.
     */
    public void detectFaceProcess(final Context context, final BookEditor book, final ImageFrameTag container, TaskListener listener){

        TaskResult result = new TaskResult();
        if (container == null){
            result.setResultCode(1);
            result.setMsg("파라미터 오류. container 객체가 존재 하지 않음");
            listener.onTaskComplete(result);
            return;
        }
        final ImageTag2 image = container.getImage();
        if(image == null){
            result.setResultCode(1);
            result.setMsg(" image 객체가 존재 하지 않음");
            listener.onTaskComplete(result);
            return;
        }

        if("picture".equalsIgnoreCase(image.getType())) {

            TaskListener bitmapListener = null;
            RectF pRect = image.getRect();
            RectF cRect =  container.getRect();
            RectF iRect = container.getInsertRect();

            // The insert rect is offset by the container's left and top so it can be compared with
            // pRect below.
            RectUtils.offset(iRect,cRect.left,cRect.top);

            // wd is half the height by which the picture exceeds the insert area, e.g. 600 against
            // 400 gives 100; zero or less means there is no vertical room to move, so the frame is
            // skipped.
            float wd = (pRect.height() - iRect.height())/2;
            if(wd <= 0){
                result.setResultCode(1);
                listener.onTaskComplete(result);
                return;
            }


            Log.d("ai","pRect height : "+ pRect.height());
            Log.d("ai","iRect height : "+ iRect.height());
            Log.d("ai","cRect height : "+ cRect.height());

            final float[] bitmapWidth = new float[1];
            final float[] bitmapHeight = new float[1];
            final float[] ratioW = new float[1];
            final float[] ratioH = new float[1];
            // Sizes come from the SNS image manager for SNS files and from the file otherwise;
            // they only gate the 100 px check, since BitmapPreprocessor overwrites these holders
            // later.
            boolean isSns = book.isSnsImgFile(image.getLocalFilePath());

            if(isSns){
                bitmapWidth[0] = book.getSnsImageManager().getOriginalImageWidth(image.getLocalFilePath());
                bitmapHeight[0] = book.getSnsImageManager().getOriginalImageHeight(image.getLocalFilePath());
            }else {
                File file = new File(image.getLocalFilePath());
                if(!file.exists()) {
                    result.setResultCode(1);
                    result.setMsg("파일이 존재하지 않음");
                    listener.onTaskComplete(result);
                    return;
                }
                bitmapWidth[0] = BitmapUtil.getBitmapOfWidth(image.getLocalFilePath());
                bitmapHeight[0] = BitmapUtil.getBitmapOfHeight(image.getLocalFilePath());
            }
            if(bitmapWidth[0] < 100 || bitmapHeight[0] < 100 ){
                result.setResultCode(1);
                result.setMsg("사진이 작아 얼굴 인식을 수행 할 수 없습니다.");
                listener.onTaskComplete(result);
                return;
            }

            bitmapListener  = new BitmapPreprocessor(this, result, listener, image, bitmapWidth, bitmapHeight, ratioW, pRect, ratioH, iRect, image);


            // A null URL skips the download, so the local file is only decoded.
            loadBitmap(null, image.getLocalFilePath(),  bitmapListener);

        }else{
            result.setResultCode(1);
            result.setMsg("사용자 사진 객체가 존재하지 않음");
            listener.onTaskComplete(result);
        }

    }

    /**
     * Runs ML Kit on bitmap and reports asynchronously: code 0 with a Vector<Rect> of face boxes
     * in bitmap pixels, or 1 when detection fails. A null bitmap gets -1 at once. The closing log
     * line prints before the result callbacks run.
     */
    public void mlFaceDetector(Bitmap bitmap,  TaskListener listener ){

        final TaskResult taskResult = new TaskResult();
        final Vector<Rect> vFace = new Vector<Rect>();

        listener.onTaskStart();
        if( bitmap == null){
            taskResult.setResultCode(-1);
            taskResult.setMsg("FaceDetector : image is null");
            listener.onTaskComplete(taskResult);
            return;
        }

        // Rotation is 0 because BitmapPreprocessor has already applied the EXIF orientation.
        InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
        com.google.mlkit.vision.face.FaceDetector detector = FaceDetection.getClient(detectorOptions);

        Log.d("ai","start face detect");
        detector.process(inputImage)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                                Log.d("ai","result face detect");
                                for (Face face : faces) {
                                    Rect bounds = face.getBoundingBox();
                                    // stretch each face box upward by a third of its height
                                    if(bounds!=null && bounds.height()>0) {
                                        // The third comes from integer division before conversion,
                                        // so a 100 px box moves up 33 px.
                                        float offset = bounds.height() / 3;
                                        bounds.top -= (int)offset;
                                        if(bounds.top < 0) bounds.top = 0;
                                    }
                                    vFace.add(bounds);
                                }
                                taskResult.setResultCode(0);
                                taskResult.setData(vFace);
                                listener.onTaskComplete(taskResult);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d("ai","result face detect ");
                                taskResult.setResultCode(1);
                                taskResult.setMsg("얼굴 인식 실패 : "+(e.getLocalizedMessage()==null ? "":e.getLocalizedMessage()));
                                listener.onTaskComplete(taskResult);
                            }
                        });
        Log.d("ai","end face detect");

    }
    /**
     * Detects faces in each image frame of page in order and calls listener once at the end with a
     * fresh TaskResult, not the per-frame results. A null page reports -1, and an empty frame list
     * completes immediately.
     */
    public void setImageFaceDetector(final Context context, final BookEditor bookEditor, PageModel page, TaskListener listener){
        final TaskResult result = new TaskResult();
        if (page == null){
            result.setResultCode(-1);
            result.setMsg("편집 데이터 객체가 존재하지 않음");
            listener.onTaskComplete(result);
            return;
        }

        final ArrayList<ImageFrameTag> container = page.getImageFrameList();
        final int size = container.size();
        if(size < 1) {
            listener.onTaskComplete(result);
            return;
        }

        // A one-element array lets the anonymous listener advance the shared index.
        final int[] index = {0};

        final TaskListener nextListener = new TaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onProgressUpdate(int i, int i1, Object o) {

            }

            @Override
            public void onTaskComplete(Object o) {
                TaskResult r = (TaskResult) o;

                // A -1 from a frame, such as an unreadable bitmap, stops the walk and is reported
                // as 1. Any other code, including a skipped frame, moves on to the next frame.
                if(r.getResultCode() == -1) {
                    r.setResultCode(1);
                    listener.onTaskComplete(r);
                } else {

                    index[0]++;
                    if (index[0] < size) {
                        // this is nextListener itself, so each frame's completion starts the next
                        // and detections never overlap.
                        detectFaceProcess(context, bookEditor, container.get(index[0]), this);
                    } else {
                        listener.onTaskComplete(result);
                    }
                }

            }
        };


        detectFaceProcess(context, bookEditor, container.get(index[0]), nextListener);



    }



}
