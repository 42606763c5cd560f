/*
 * Grid of gallery images from which the user picks one to place into the book editor's currently
 * selected frame. A tap starts an ImageAddThread, which skips unusable items (missing SNS
 * thumbnail, over the upload pixel limit, CMYK, date headers) and checks quality. It then adds the
 * image at once or, for a low-quality pick outside multi-select mode, opens a preview dialog for
 * the user to confirm. Adds go through an ImageAdder picked at construction, and a successful add
 * ends in finishActivity, which may first run face detection in the background.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.zentalin.ilark.sbook2.activity.ImageLargeViewSelectorActivity;
import com.zentalin.ilark.sbook2.activity.adapter.ImageGridAdapter2;
import com.zentalin.ilark.sbook2.activity.picker.DateItem;
import com.zentalin.ilark.sbook2.activity.picker.SnsImageItem;
import com.zentalin.stopbook.R;

import album.config.ImageFrameTag;
import app.calendar.BookEditor;
import app.calendar.FrameImageManager;

import java.util.ArrayList;

/*
 * func : 이미지 선텍용 그리드 뷰
 * */
public class ImageSelector extends BaseImageSelector {

    /**
     * Intent extra key under which the boolean add result is returned with RESULT_OK.
     */
    public static String INTENT_KEY_RESULT = "IMAGE_ADD";

    /**
     * The width and height thresholds are passed to the quality check for items that are not SNS
     * images.
     */
    private float thresholdWidth;
    private float thresholdHeight;
    BookEditor imageSelectController;
    /**
     * Shared by the worker threads, the preview's add button and finishActivity; each
     * ImageWorkerThread constructor, including ImageAddThread's, resets it to false for a new tap.
     */
    private boolean imageAdded = false;
    private ImageAddThread imageAddThread;
    private ProgressDialog progressDialog;
    private ImageAdder imageAdder;

    public ImageSelector(Context context,
                         GridView gridView,
                         FrameImageManager selectionHelper,
                         float thresholdW,
                         float thresholdH,
                         LoadProgressCallback progressCallback) {
        super(context, gridView, null,selectionHelper, progressCallback);
        this.thresholdWidth = thresholdW;
        this.thresholdHeight = thresholdH;
        imageAdder=createImageAdder();
        // The book editor behind every add, quality check and face-detection call in this class.
        imageSelectController=editorControl.getBookControl();

        this.gridView.setOnItemClickListener(itemClickListener);
        // The long-click listener is cleared first and reinstalled only in large-view mode, so
        // without that setting long presses do nothing here.
        this.gridView.setOnItemLongClickListener(null);
        if(BookEditor.Settings.imageSelectorLageviewMode)this.gridView.setOnItemLongClickListener((parent, view, position, id)-> handleItemLongClick(parent,view,position,id));

    }

    /**
     * Returns true (low quality) for a null item. SNS items are judged by the original pixel size
     * they report, through selectionHelper. Other items are judged by path against w and h,
     * through the book editor.
     */
    private boolean isLowQualityItem(DateItem item, float w, float h){
        if(item!=null){
            if(item instanceof SnsImageItem){
                SnsImageItem 	snsImageItem=(SnsImageItem)item;
                int ow=snsImageItem.getOriginalImgW();
                int oh=snsImageItem.getOriginalImgH();
                Log.d("dev", "checkLowQuality filename :  " +  item.getImageSrcPath() + "size  w :  " + ow + " /  h : " + oh);
                return selectionHelper.isLowQuality(ow, oh);
            }else{
                return isLowQualityPath(item.getImageSrcPath() ,w, h);
            }
        }
        return true;
    }
    private boolean isLowQualityPath(String path, float w, float h){
        return imageSelectController.isLowQuality(path, w, h);
    }


    /**
     * Two calls with the same signature: addImage serves single selection and addImageMultiple the
     * flow that first clears the frame's multiple images. GroupImageAdder routes both to
     * addImageGroupMultiple.
     */
    interface ImageAdder{
        boolean addImage(String fileName, boolean ckeckQuality, ImageFrameTag frameTag, String orientation);
        boolean addImageMultiple(String fileName, boolean ckeckQuality, ImageFrameTag frameTag, String orientation);
    }

    class GroupImageAdder implements ImageAdder{
        @Override public boolean addImage(String filePath, boolean checkQuality, ImageFrameTag frametag, String orientation) { return imageSelectController.addImageGroupMultiple(filePath, checkQuality, frametag, orientation); }
        @Override public boolean addImageMultiple(String filePath,boolean checkQuality, ImageFrameTag frametag, String orientation) { return imageSelectController.addImageGroupMultiple(filePath, checkQuality, frametag, orientation); }
    }

    class PlainImageAdder implements ImageAdder {
        @Override public boolean addImage(String filePath,boolean checkQuality,ImageFrameTag frametag, String orientation) { return imageSelectController.addImage(filePath, checkQuality, frametag, orientation); }
        @Override public boolean addImageMultiple(String filePath,boolean checkQuality, ImageFrameTag frametag, String orientation) { return imageSelectController.addImageMultiple(filePath, checkQuality, frametag, orientation); }
    }

    /**
     * Called once in the constructor, so the adder stays fixed for this selector: group adds in
     * the ID-photo editor, plain adds otherwise.
     */
    private ImageAdder createImageAdder(){
        if(editorControl.isIDPhotoEditor()) {
            return new GroupImageAdder();
        } else {
            return new PlainImageAdder();
        }
    }
    /**
     * Opens the large view only for a real photo: not a date header, within the pixel limit, not
     * CMYK and not from an SNS source. It always returns true, which consumes the long press.
     */
    private boolean handleItemLongClick(AdapterView<?> parent, View view,int position, long id){
        Log.d("dev", "onItemLongClick");
        DateItem item = imageItems.get(position);
        if(!item.isDateColumn() && !item.isOverLimitPixel(editorControl) && !item.isCymk() && !item.isSnsImage())
            goLargeImgViewActivity(item.getImageSrcPath(), imageItems);
        return true;
    }

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        runImagAddWork(position);
    }
    AdapterView.OnItemClickListener itemClickListener = (parent,view,position,id)->handleItemClick(parent,view,position,id);

    /**
     * Wires the dialog's cancel and add buttons, then shows it with the file size, the recommended
     * pixels for the frame and the image. Cancel only unmarks the item and dismisses. Add runs the
     * chosen adder and then always calls finishActivity, so the activity closes even when the add
     * fails and returns false.
     */
    private void showPreview(final DateItem item, final Thread thread, final ImageFrameTag frameTag, final boolean multiSelect) {
        if(item==null || frameTag==null) return;
        final String path = item.getImageSrcPath();
        // Only SNS items carry an EXIF orientation; local files pass null.
        final String orientation = item instanceof SnsImageItem ? String.valueOf(((SnsImageItem) item).getExifOrientation()) : null;
        if(path == null) return;
        // preiviewDialog
        previewDialog.setClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 이미지 추가취소
                item.setIsSelected(false);

                previewDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 이미지 추가하기
                if(!multiSelect) {
                    if(!selectionHelper.isSelected(path)) {
                        if(imageAdder.addImage(path, true, frameTag , orientation)) {
                            item.setIsSelected(true);
                            imageAdded = true;
                        }
                    }
                }else{
                    imageSelectController.removeMultipleImage_selectImageFrame();
                    if(imageAdder.addImageMultiple(path, true, frameTag, orientation)) {
                        item.setIsSelected(true);
                        imageAdded = true;
                    }
                }
                previewDialog.dismiss();

                if(imageAdded){
                    notifyDataSetChanged();

                }
                finishActivity(imageAdded, frameTag);
            }});

        previewDialog.show();
        previewDialog.setFileSize(getFileSize(path));
        previewDialog.setRecommendSize(selectionHelper.getValidePixel(frameTag));
        previewDialog.setImage(path);
        previewDialog.hideCheckbox();
    }

    /**
     * FaceDetectListener calls this when detection completes; any exception from dismiss is
     * discarded.
     */
    public void dismissLoadProgress(){
        try{
            if(progressDialog!=null)progressDialog.dismiss();
        }catch (Exception e){}
    }
    public void finishActivity(boolean addResult){
        if(activity!=null) {
            Intent i = activity.getIntent();
            i.putExtra(INTENT_KEY_RESULT, addResult);
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        }
    }

    /**
     * Face detection runs only if the add succeeded, a frame tag exists, and the editor is a smart
     * photobook editor or has face detection enabled. In that case setResult and finish are left
     * to FaceDetectListener, which gets this intent through FaceDetectTask. Otherwise the activity
     * finishes here.
     */
    public void finishActivity(boolean addResult, ImageFrameTag frameTag){
        if(activity!=null) {
            Intent i = activity.getIntent();
            i.putExtra(INTENT_KEY_RESULT, addResult);

            //sbook editor face detect
            boolean enableFaceDetect =
                    editorControl.isSmartPhotobookEditor() ? true :
                        editorControl.isEnableFaceDetector()? true:false;

            if (addResult && (frameTag!=null) && enableFaceDetect) {
                // The detector is initialised before the task starts because the task fetches it
                // from the book editor in the background.
                imageSelectController.initFaceDetector();
                if(progressCallback != null) {progressCallback.showLoadProgress();}
                // 얼굴인식
                FaceDetectTask faceDetectTask = new FaceDetectTask(this, frameTag, i);
                faceDetectTask.execute();
                return;
            }

            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        }

    }

    /**
     * The chosen path and the whole item list travel through the editor rather than the intent;
     * request code 5000 marks this launch.
     */
    @Override public void goLargeImgViewActivity(String filePath,ArrayList<DateItem> imageItems)
    {
        editorControl.setSelectImgFilePath(filePath);
        editorControl.setImgList(imageItems);
        Intent goImageLarge = new Intent(activity, ImageLargeViewSelectorActivity.class);
        goImageLarge.putExtra("imageMultiSelectMode",true);
        activity.startActivityForResult(goImageLarge, 5000);
    }

    @Override
    public void runImagAddWork(int position)
    {
        // Joins any previous add thread first, so only one add runs at a time and a new tap waits
        // on the calling thread until the earlier one ends.
        stopImgAddAndRemove();
        imageAddThread = new ImageAddThread(position);
        imageAddThread.start();
    }

    /**
     * Replaces the base run with the multi-add flow; from the base class it keeps only index and
     * the constructor's reset of imageAdded.
     */
    public class ImageAddThread extends ImageWorkerThread {
        public ImageAddThread(int index) {
            super(index);
        }
        @Override public void run() {
            final ImageFrameTag frameTag = imageSelectController.getmSelectImageFrame();
            final DateItem item = (DateItem) imageAdapter.getItem(index);
            // These early returns show no toast and leave the activity open.
            if(item==null) return;
            if(item.isSnsImage()){
                if(!((SnsImageItem)item).snsImageInfo.existThumbnailFile()){
                    return;
                }
            }
            // Refusal for size applies only when a positive upload limit is set; the toast checks
            // the item again on the UI thread and starts its message with the limit value.
            if( item.isOverLimitPixel(editorControl) && editorControl.getUploadLimitResoution()>0){
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if(item.isOverLimitPixel(editorControl)) {
                            String message=editorControl.getUploadLimitResoution()+activity.getString(R.string.limitPixelOverImageMessage);
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return;
            }
            if(item.isCymk()) {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(activity, activity.getString(R.string.cymkMassage), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            if(item.isDateColumn()) return;
            if(item.getImageSrcPath() == null) return;

            final String path = item.getImageSrcPath();
            String orientation = null;
            if(item instanceof SnsImageItem) {
                orientation = String.valueOf(((SnsImageItem) item).getExifOrientation());
            }
            if(path == null) return;

            if(activity.equals(path)) {
                activity.runOnUiThread(new Runnable() {public void run() {Toast.makeText(activity, "같은 사진 입니다.", Toast.LENGTH_LONG).show();}});
                return;
            }

            // True means low quality, and the same flag is passed to the adder as its
            // check-quality argument.
            boolean ckeckQuality=isLowQualityItem(item, thresholdWidth, thresholdHeight);

            // Low quality outside multi-select mode defers to the preview and passes multiSelect
            // true, so the preview's add button also clears the frame's multiple images first.
            if(ckeckQuality) {
                // 다중 선택시 미리보기를 지원해야할까?
                if(!multiSelectMode) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPreview(item, ImageAddThread.this, frameTag, true );
                        }
                    });
                    return;
                }
            }

            imageSelectController.removeMultipleImage_selectImageFrame();

            if(imageAdder.addImageMultiple(path, ckeckQuality, frameTag, orientation )){

                item.setIsSelected(true);
                imageAdded = true;

                // The activity finishes only after a successful add with a grid present; a failed
                // add leaves the selector open without a message.
                try{
                    if(imageAdded && gridView!=null){
                        final ImageGridAdapter2 adapter = (ImageGridAdapter2) gridView.getAdapter();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                if(activity != null) {
                                    finishActivity(imageAdded, frameTag );
                                }
                            }
                        });
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /* 선택한 이미지를 추가하고, 저품질 이미지는 미리보기로 확인받는다.
     * */
    class ImageWorkerThread extends Thread {
        protected int index;
        public ImageWorkerThread(int index) {
            this.index = index;
            // Resetting the shared flag means every new thread starts from nothing added.
            imageAdded = false;
        }

        /**
         * Single-select flow: the list holds only the tapped item, so the loop runs at most once.
         * An unselected path is added directly, unless it is low quality outside multi-select;
         * then the preview is posted and the thread waits on its own monitor. An already selected
         * path only shows a toast. On success the activity finishes with IMAGE_ADD set to whether
         * the path was unselected.
         */
        public void run() {

            synchronized (this) {
                final ImageFrameTag frameTag = imageSelectController.getmSelectImageFrame();
                // Casts context, so this flow needs the selector to be built on an Activity
                // context.
                final Activity activity = (Activity) context;
                final DateItem item = (DateItem) imageAdapter.getItem(index);

                if(item.isSnsImage()){
                    if(!((SnsImageItem)item).snsImageInfo.existThumbnailFile()){
                        return;
                    }
                }

                final ArrayList<DateItem> paths = new ArrayList<DateItem>();
                if(item.isDateColumn()) return;

                final boolean isNotSelected;
                final String path = item.getImageSrcPath();
                if(path == null) return;

                isNotSelected = !selectionHelper.isSelected(path);
                paths.add(item);

                for(final DateItem listItem: paths) {
                    if(listItem == null) continue;
                    final String listItemPath = listItem.getImageSrcPath();
                    String orientation = null;
                    if(listItem instanceof SnsImageItem) {
                        orientation = String.valueOf(((SnsImageItem) listItem).getExifOrientation());
                    }
                    if(listItemPath == null) continue;
                    if(isNotSelected) {

                        boolean checkQuality=isLowQualityItem(item, thresholdWidth, thresholdHeight);

                        // 1.다중 선택여부
                        if(checkQuality && !multiSelectMode) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPreview(listItem, ImageWorkerThread.this, frameTag, false);
                                }
                            });
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imageSelectController.removeImage_selectImageFrame();
                            if(imageAdder.addImage(listItemPath, checkQuality, frameTag, orientation)) {
                                listItem.setIsSelected(true);
                                imageAdded = true;
                            }
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "이미 선택된 사진 입니다.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                try{
                    if(imageAdded && gridView!=null){
                        final ImageGridAdapter2 adapter = (ImageGridAdapter2) gridView.getAdapter();
                        final boolean innerIsNotSelected = isNotSelected;
                        activity.runOnUiThread(() -> {
                                adapter.notifyDataSetChanged();
                                if(activity != null) {
                                    Intent i = activity.getIntent();
                                    i.putExtra(INTENT_KEY_RESULT, innerIsNotSelected);
                                    activity.setResult(Activity.RESULT_OK, i);
                                    activity.finish();
                                }
                        });
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Built on the activity context. The dialog is created once and reused; any exception while
     * showing it is ignored.
     */
    public void showLoadProgress(String message){
        try {
            if(progressDialog==null) progressDialog=new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
            progressDialog.show();
        }catch (Exception e){}
    }

    /**
     * Blocks the caller until the running add thread ends, then drops the reference; with no
     * thread it returns at once.
     */
    @Override public void stopImgAddAndRemove(){
        if(imageAddThread!=null){
            try{imageAddThread.join();}catch(InterruptedException e){e.printStackTrace();}
            imageAddThread=null;
        }
    }

}// class
