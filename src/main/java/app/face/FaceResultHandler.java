/*
 * Turns the face boxes from mlFaceDetector into a vertical placement for one picture, writes the
 * outcome into the BitmapPreprocessor's shared TaskResult and forwards it to that preprocessor's
 * listener. Boxes are mapped from bitmap pixels into pRect units with the preprocessor's ratios,
 * and all of them are recorded on the image. The larger ones then decide a vertical shift of the
 * picture so the faces sit inside the insert rect.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.TaskResult;

import app.calendar.TaskListener;

import java.util.Vector;

class FaceResultHandler implements TaskListener {
    final BitmapPreprocessor preprocessor;
    final Bitmap bitmap;

    FaceResultHandler(BitmapPreprocessor preprocessor, Bitmap bitmap) {
        this.preprocessor = preprocessor;
        this.bitmap = bitmap;
    }

    @Override
    public void onTaskStart() {

    }

    @Override
    public void onProgressUpdate(int i, int i1, Object o) {

    }

    @Override
    public void onTaskComplete(Object o) {
        // Error codes -1 and 1 are copied unchanged; any other code is treated as success carrying
        // a Vector<Rect>.
        TaskResult result = (TaskResult)o;

        switch (result.getResultCode()){
            case -1:
                preprocessor.result.setResultCode(result.getResultCode());
                preprocessor.result.setMsg(result.getMsg());
                break;
            case 1:
                preprocessor.result.setResultCode(result.getResultCode());
                preprocessor.result.setMsg(result.getMsg());
                break;
            default:
                    Vector<Rect> vRc = (Vector<Rect>) result.getData();
                    // minSize[0] ends up holding the largest face area, e.g. 10000, which gives a
                    // cutoff of 2850 in the second pass.
                    final float[] 	minSize = new float[]{ 0.0f};
                    // faceBounds is the union of the kept faces as detected; iBounds is the union
                    // of their expanded regions.
                    final RectF faceBounds = new RectF();
                    final RectF iBounds = new RectF();

                    if(vRc.size() <= 0) {
                        preprocessor.result.setMsg("사진에서 얼굴을 찾을 수 없음");
                        preprocessor.result.setResultCode(1);
                    } else {
                        boolean first = true;
                        for( Rect rc : vRc ){
                            RectF rect;
                            // Dividing by the ratios maps pixels to pRect units, e.g. left 500 px
                            // with ratio 5 becomes 100.
                            rect = new RectF(
                                    rc.left   / preprocessor.ratioWHolder[0],
                                    rc.top    / preprocessor.ratioHHolder[0],
                                    rc.right  / preprocessor.ratioWHolder[0],
                                    rc.bottom / preprocessor.ratioHHolder[0]
                            );

                            float size = rect.width() * rect.height();
                            if(size > minSize[0]) minSize[0] = size;
                            // Every face is recorded here, including those the size filter below
                            // drops.
                            preprocessor.image.addFace(rect);

                        }
                        for( Rect rc : vRc ){
                            RectF rect;
                            rect = new RectF(
                                    rc.left   / preprocessor.ratioWHolder[0],
                                    rc.top    / preprocessor.ratioHHolder[0],
                                    rc.right  / preprocessor.ratioWHolder[0],
                                    rc.bottom / preprocessor.ratioHHolder[0]
                            );

                            float size = rect.width() * rect.height();
                            // faces smaller than 28.5% of the largest detected area are ignored
                            if(size > minSize[0]*0.285f) {
                                // The first kept face seeds both unions, and later faces are
                                // merged into faceBounds before their own expansion.
                                if(first){
                                    first = false;
                                    iBounds.left = rect.left;
                                    iBounds.top = rect.top;
                                    iBounds.right = rect.right;
                                    iBounds.bottom = rect.bottom;
                                    faceBounds.left = rect.left;
                                    faceBounds.top = rect.top;
                                    faceBounds.right = rect.right;
                                    faceBounds.bottom = rect.bottom;
                                }
                                else {
                                    RectUtils.union(faceBounds, faceBounds, rect);
                                }


                                float rHeight = rect.height();
                                float end3;

                                // A face whose top is greater than 0.4 only gains 15% of its
                                // height below. Otherwise its top is raised by 30% of its height
                                // and its bottom lowered by 2 heights for a bitmap wider than
                                // tall, or by 50% and 3 heights otherwise. The top is clamped at 0
                                // and the bottom at 1.
                                if(rect.top > 0.4f) {
                                    end3 = rect.bottom + (rHeight*(float)0.15);
                                    rect.bottom  = Math.min(1, end3 );
                                }
                                else {
                                    if(bitmap.getWidth() > bitmap.getHeight() ) {
                                        rect.top = Math.max(0, rect.top - (rHeight*(float)0.3) );
                                        end3 =  Math.min(1, rect.bottom +  (rHeight*(float)2));
                                    } else {
                                        rect.top = Math.max(0, rect.top - (rHeight*(float)0.5) );
                                        end3 =  Math.min(1, rect.bottom +  (rHeight*(float)3));
                                    }
                                    rect.bottom  = end3;
                                }
                                RectUtils.union(iBounds, iBounds, rect );
                            }
                        }
                        // When the expanded region is taller than the insert area, only the faces
                        // are kept in view. The picture is shifted so their centre meets the
                        // insert centre, then pulled back so its edge stays 2 units beyond the
                        // insert edge. E.g. pRect top 0 and height 600, face centre 100, insert
                        // top 200 and height 300: offset 250 is cut by 52 to 198.
                        if(preprocessor.insertRect.height() < iBounds.height()){
                            preprocessor.image.setmFaceBounds(faceBounds);
                            float cCenterY = faceBounds.top + (faceBounds.height()/2);
                            float aCenterY = preprocessor.pRect.top + cCenterY;
                            float iCenterY = (preprocessor.insertRect.height()/2);
                            float offset = (preprocessor.insertRect.top + iCenterY) - aCenterY;
                            if(offset > 0){
                                float max = cCenterY - 2;
                                if(iCenterY > max ) {
                                    offset -=  iCenterY - max;
                                }
                            }else{
                                float max = preprocessor.pRect.height() - cCenterY - 2;
                                if(iCenterY > max ) {
                                    offset +=  iCenterY - max;
                                }
                            }
                            preprocessor.image.offsetWithAngle(0, offset);
                        }
                        else {
                            // Here the expanded region fits, so the picture moves up when that
                            // region ends below the insert bottom, then down when it starts above
                            // the insert top; ft, the first shift, is subtracted from the second.
                            preprocessor.frameImage.setmFaceBounds(iBounds);
                            float ft = 0.0f;
                            if(preprocessor.insertRect.bottom < preprocessor.pRect.top + iBounds.bottom) {
                                ft = (preprocessor.insertRect.bottom - (preprocessor.pRect.top + iBounds.bottom));
                                preprocessor.image.offsetWithAngle(0, ft);
                            }
                            if(preprocessor.insertRect.top > preprocessor.pRect.top + iBounds.top){
                                preprocessor.image.offsetWithAngle(0, (preprocessor.insertRect.top - (preprocessor.pRect.top + iBounds.top)) - ft);
                            }
                        }

                        // Empties the detection vector once its boxes have been used.
                        vRc.clear();
                    }

                break;

        }

        // Reached from every branch, handing the shared result to the listener of the frame loop.
        preprocessor.listener.onTaskComplete(preprocessor.result);
    }
}
