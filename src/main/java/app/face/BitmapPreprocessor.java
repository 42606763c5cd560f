/*
 * Receives the bitmap decoded for one picture frame, brings it to a fixed size and upright
 * orientation, and passes it to FaceDetector.mlFaceDetector with a FaceResultHandler that reads
 * this object's fields. The one-element float arrays are boxes shared with
 * FaceDetector.detectFaceProcess; onTaskComplete overwrites them with the resized bitmap's size
 * and its pixels-per-unit ratios against pRect, which the handler uses to map face boxes back onto
 * the picture.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.zentalin.ilark.bean.TaskResult;

import app.calendar.TaskListener;
import app.image.util.ImageUtils;
import app.image.util.RotateUtils;
import album.config.ImageTag2;

class BitmapPreprocessor implements TaskListener {
    final FaceDetector detector;
    final TaskResult result;
    final TaskListener listener;
    final ImageTag2 image;
    final float[] bitmapWidthHolder;
    final float[] bitmapHeightHolder;
    final float[] ratioWHolder;
    final RectF pRect;
    final float[] ratioHHolder;
    final RectF insertRect;
    /**
     * detectFaceProcess passes the same ImageTag2 here and as image, so face bounds set through
     * either land on one object.
     */
    final ImageTag2 frameImage;

    BitmapPreprocessor(FaceDetector detector, TaskResult result, TaskListener listener, ImageTag2 image, float[] bitmapWidthHolder, float[] bitmapHeightHolder, float[] ratioWHolder, RectF pRect, float[] ratioHHolder, RectF insertRect, ImageTag2 frameImage) {
        this.detector = detector;
        this.result = result;
        this.listener = listener;
        this.image = image;
        this.bitmapWidthHolder = bitmapWidthHolder;
        this.bitmapHeightHolder = bitmapHeightHolder;
        this.ratioWHolder = ratioWHolder;
        this.pRect = pRect;
        this.ratioHHolder = ratioHHolder;
        this.insertRect = insertRect;
        this.frameImage = frameImage;
    }

    @Override
    public void onTaskStart() {

    }

    @Override
    public void onProgressUpdate(int i, int i1, Object o) {

    }

    @Override
    public void onTaskComplete(Object o) {
        // A null or non-Bitmap result, such as a failed decode, ends this frame with code -1,
        // which stops the page loop in setImageFaceDetector.
        if(o == null || !(o instanceof Bitmap)){
            result.setResultCode(-1);
            result.setMsg("Bitmap을 불러올 수 없습니다. ");
            listener.onTaskComplete(result);
            return;
        }
        Bitmap pResize = (Bitmap)o;

        // The longer side is scaled to 1500 px, which enlarges smaller images too; e.g. 3000x2000
        // gives scale 0.5 and a 1500x1000 bitmap.
        float maxSize = 1500.0f;
        float scaleSize = 1.0f;
        float w = pResize.getWidth(), h = pResize.getHeight();
        if(w > h) {
            scaleSize = maxSize / w;
        } else {
            scaleSize = maxSize / h;
        }


        // OPTIONS_RECYCLE_INPUT recycles the decoded bitmap, so only pResize may be used from here
        // on.
        pResize = ThumbnailUtils.extractThumbnail(pResize,(int)(w*scaleSize), (int)(h*scaleSize), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // The EXIF rotation and flip are applied here because mlFaceDetector hands the bitmap to
        // ML Kit with rotation 0.
        String exifState = ImageUtils.exifOrientationToRotateFlipString(image.getLocalFilePath());
        int degree = RotateUtils.getRotate(exifState);
        boolean isFlip = RotateUtils.isFlip(exifState);
        if(degree != 0 || isFlip){
            pResize = ImageUtils.imgRotate(pResize, degree, isFlip);
        }


        bitmapWidthHolder[0] = pResize.getWidth();
        bitmapHeightHolder[0] = pResize.getHeight();
        // The ratios are bitmap pixels per pRect unit, which FaceResultHandler divides face boxes
        // by; e.g. a 1500 px wide bitmap in a 300-wide pRect gives 5.
        ratioWHolder[0] = bitmapWidthHolder[0] / pRect.width();
        ratioHHolder[0] = bitmapHeightHolder[0] / pRect.height();

        Log.d("ai","bitmapW : "+bitmapWidthHolder[0]  + " / pRectW : "+pRect.width() + " / ratioW + " + ratioWHolder[0] );
        detector.mlFaceDetector(pResize, new FaceResultHandler(this, pResize));
    }
}
