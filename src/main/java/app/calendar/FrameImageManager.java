/*
 * Tracks the image frames of the editor's pages and routes adding, removing and quality checks of
 * photos through a handler chosen per editor mode. The constructor takes the context, quality
 * checker and selection manager from the EditorControl. It picks a handler from the application's
 * GlobalConfig flags and, for a BookEditor, builds one FrameSlot for each ImageFrameTag on each
 * page. The paged handler fills the selected slot, moves the selection to the first empty slot and
 * turns the ViewPager to that slot's page. The other handlers pass paths straight to the
 * EditorControl. UI updates are posted to the activity's UI thread, using a selection count read
 * beforehand.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;

import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.activities.fullscreen.RectUtils;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.bean.PrintEditorControl;
import com.zentalin.ilark.sbook2.activity.EditorActivity;
import com.zentalin.ilark.sbook2.activity.adapter.ImageGridAdapter;

import app.image.util.QualityChecker;
import app.util.BitmapUtil;
import app.photo.core.common.control.EditorControl;

import album.config.DrawTag;
import album.config.EditStructure;
import album.config.ImageFrameTag;
import album.config.ImageTag2;
import album.config.PageTag;

import app.editor.page.model.ImageInfo;
import app.editor.page.model.PageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FrameImageManager {

    /**
     * Strategy chosen per editor mode by createImageOps; the String and int overloads of
     * isLowQuality differ only in whether the pixel size is read from the file at pathName or
     * passed in by the caller.
     */
    interface ImageOperations {
        boolean addImage(final String pathName, boolean isNew, ViewPager vp, final EditorActivity sbEditorActivity, String id);
        boolean isLowQuality(int oriImageWidth, int oriImageHeight);
        boolean isLowQuality(String pathName);
        void removeImage(String pathName, ViewPager vp, final EditorActivity sbEditorActivity);
    }

    /**
     * Fills frames one at a time in book or calendar mode when smart placement is off: the image
     * goes into the slot at selectedFrameIdx, and the selection then advances to the first slot
     * that is still empty.
     */
    class PagedImageHandler implements ImageOperations{

        @Override
        public boolean addImage(final String pathName, boolean isNew, ViewPager vp, final EditorActivity sbEditorActivity, String id) {
            // Guards run in this order: pager, path, selection limit, slot index, file existence;
            // each failure returns false before any slot, page or editor state is touched.
            if ( vp == null )
                return false;

            if ( pathName == null )
                return false;

            if (isMaxSelect())
                return false;

            if ( selectedFrameIdx >= frameSlots.size() || selectedFrameIdx < 0 )
            {
                return false;
            }

            File file = new File(pathName);
            if(!file.exists())
                return false;

            // Turns the pager to the selected slot's page before placing the image; unless the
            // pager already shows that page, this blocks the caller for 300 ms inside
            // movePaperViewPage.
            movePaperViewPage(vp, currentPageIdx);

            FrameSlot frameImageMgr = frameSlots.get(selectedFrameIdx);

            if ( frameImageMgr == null )
                return false;

            ImageFrameTag frame = frameImageMgr.getImageFrameTagObj();

            // The cast requires imageEditor to be a BookEditor; if the editor rejects the image,
            // the slot stays empty and the selection does not move.
            if ( ((BookEditor)imageEditor).addImage(pathName, isNew, frame, id) == false )
            {
                return false;
            }

            // Marks the slot as filled and stores the path as its file id, which removeImage later
            // matches by equality.
            frameImageMgr.setAddedImage(true);
            frameImageMgr.setAddedFileId(pathName);

            // Advances to the first empty slot, updating currentPageIdx and the editor's target
            // frame; if every slot is filled, the selection stays on this one.
            selectFirstEmptyFrame();


            // Read here, on the calling thread, so the Runnable shows the count as it was right
            // after this add.
            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);

                        // The pager's adapter must be an ImageGridAdapter or this cast throws on
                        // the UI thread.
                        ImageGridAdapter adapter = (ImageGridAdapter) vp.getAdapter();
                        adapter.setReloadImage(true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            return true;
        }

        /**
         * Compares the selected frame's real size with the file's pixel size; returns false when
         * there is no path, no selected slot or no frame tag.
         */
        @Override
        public boolean isLowQuality(String pathName) {
            if (pathName == null)
                return false;

            FrameSlot slot = getSelectedFrame();

            if ( slot == null )
                // no slot has selected.
                return false;

            DrawTag selectedFrameTag = slot.getImageFrameTagObj();

            if ( selectedFrameTag != null )
            {
                String optFrameRealWidth = selectedFrameTag.getRealWidth();
                String optFrameRealHeight = selectedFrameTag.getRealHeight();

                // A missing or unparsable real size stays 0 and is passed to the checker as 0.
                float optFrameRealWidthF = 0;
                if ( optFrameRealWidth != null )
                {
                    try {
                        optFrameRealWidthF = Float.parseFloat(optFrameRealWidth);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                float optFrameRealHeightF=0;
                if ( optFrameRealHeight != null )
                {
                    try {
                        optFrameRealHeightF = Float.parseFloat(optFrameRealHeight);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                File originalImgMgr = new File(pathName);

                // BitmapUtil returns the pixel size as int, widened to float for the checker.
                float imgWidth = BitmapUtil.getBitmapOfWidth(pathName) ;		//in pixel
                float imgHeight = BitmapUtil.getBitmapOfHeight(pathName) ;

                return qualityChecker.isQualityLow(optFrameRealWidthF, optFrameRealHeightF, imgWidth, imgHeight);
            }

            return false;
        }

        /**
         * Same check as the String overload, with the pixel size supplied by the caller instead of
         * read from a file.
         */
        @Override
        public boolean isLowQuality(int oriImageWidth, int oriImageHeight) {
            FrameSlot slot = getSelectedFrame();

            if ( slot == null )
                // no slot has selected.
                return false;

            DrawTag selectedFrameTag = slot.getImageFrameTagObj();

            if ( selectedFrameTag != null )
            {
                String optFrameRealWidth = selectedFrameTag.getRealWidth();
                String optFrameRealHeight = selectedFrameTag.getRealHeight();

                float optFrameRealWidthF = 0;
                if ( optFrameRealWidth != null )
                {
                    try {
                        optFrameRealWidthF = Float.parseFloat(optFrameRealWidth);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                float optFrameRealHeightF=0;
                if ( optFrameRealHeight != null )
                {
                    try {
                        optFrameRealHeightF = Float.parseFloat(optFrameRealHeight);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                return qualityChecker.isQualityLow(optFrameRealWidthF, optFrameRealHeightF, oriImageWidth, oriImageHeight);
            }

            return false;
        }

        /**
         * Clears every slot whose file id equals pathName, so an image placed in several frames
         * leaves all of them; a path that matches no slot still triggers reselection and a UI
         * refresh.
         */
        @Override
        public void removeImage(String pathName, ViewPager vp, final EditorActivity sbEditorActivity) {

            if ( pathName == null )
                return;

            for (FrameSlot frameImageMgr : frameSlots)
            {
                if ( frameImageMgr == null )
                    continue;

                String addedFileName = frameImageMgr.getAddedFileId();

                // In this class a slot's id is only ever the empty string or a non-null path, so
                // equals is called on a non-null string here.
                if ( addedFileName.equals(pathName))
                {
                    frameImageMgr.setAddedImage(false);
                    frameImageMgr.setAddedFileId("");

                    ImageFrameTag frame = frameImageMgr.getImageFrameTagObj();

                    ((BookEditor)imageEditor).removeImage(frame);				// to remove from Book Object
                }
            }

            // The search for an empty slot starts at index 0, so the selection moves to the
            // earliest empty frame, which may be one just freed.
            selectFirstEmptyFrame();

            // Unlike addImage, a null pager is allowed here; only the page turn and the adapter
            // refresh are skipped.
            if( vp != null )
            {
                movePaperViewPage(vp, currentPageIdx);
            }

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);

                        if ( vp != null )
                        {
                            ImageGridAdapter adapter = (ImageGridAdapter) vp.getAdapter();
                            adapter.setReloadImage(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Used when smart placement is on, or in smart photobook mode; the EditorControl places the
     * image, so no slot, pager or page index is touched.
     */
    class SmartImageHandler implements ImageOperations{

        @Override
        public boolean addImage(String pathName, boolean isNew, ViewPager vp, EditorActivity sbEditorActivity, String id) {
            if ( pathName == null )
                return false;

            if (isMaxSelect())
                return false;

            File file = new File(pathName);
            if(!file.exists())
                return false;

            // The id is passed through unchanged, and the editor's result alone decides success.
            boolean bOK = imageEditor.addImage(pathName, isNew, id);

            if ( bOK == false )
            {
                return false;
            }

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);
                        sbEditorActivity.refreshImageLocker();
                    }
                });
            }

            return true;
        }

        @Override
        public boolean isLowQuality(String pathName) {
            if ( pathName == null )
                return false;

            File originalImgMgr = new File(pathName);

            int imgWidth = BitmapUtil.getBitmapOfWidth(pathName) ;
            int imgHeight = BitmapUtil.getBitmapOfHeight(pathName) ;

            // An editor score below 1 counts as low quality; for example, a score of 0 gives true
            // and a score of 1 gives false.
            int quality = imageEditor.checkQualityLow(imgWidth, imgHeight);

            return (quality < 1) ? true:false;
        }

        @Override
        public boolean isLowQuality(int oriImageWidth, int oriImageHeight) {
            // Returns false instead of throwing when there is no editor.
            return (imageEditor != null) ? (imageEditor.checkQualityLow(oriImageWidth, oriImageHeight) < 1):false;
        }

        @Override
        public void removeImage(String pathName, ViewPager vp, final EditorActivity sbEditorActivity) {
            // The count is read after the editor returns, so the UI shows the count after removal.
            imageEditor.removeImage(pathName);

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);
                        sbEditorActivity.refreshImageLocker();
                    }
                });
            }
        }

    }

    /**
     * Used for the multi-fancy and ID photo editors; it adds and removes through the EditorControl
     * and scores quality with its checkQualityLow, the same way SmartImageHandler does.
     */
    class DefaultImageHandler implements ImageOperations{
        @Override
        public boolean addImage(String pathName, boolean isNew, ViewPager vp, EditorActivity sbEditorActivity, String id) {
            if ( pathName == null )
                return false;

            if (isMaxSelect())
                return false;

            File file = new File(pathName);
            if(!file.exists())
                return false;

            boolean bOK = imageEditor.addImage(pathName, isNew, id);

            if ( bOK == false )
            {
                return false;
            }

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);
                        sbEditorActivity.refreshImageLocker();
                    }
                });
            }

            return true;
        }

        @Override
        public boolean isLowQuality(String pathName) {
            if ( pathName == null )
                return false;

            File originalImgMgr = new File(pathName);

            int imgWidth = BitmapUtil.getBitmapOfWidth(pathName) ;
            int imgHeight = BitmapUtil.getBitmapOfHeight(pathName) ;

            // A score below 1 means low quality, as in SmartImageHandler.
            int quality = imageEditor.checkQualityLow(imgWidth, imgHeight);

            return (quality < 1) ? true:false;
        }

        @Override
        public boolean isLowQuality(int oriImageWidth, int oriImageHeight) {
            return (imageEditor != null) ? (imageEditor.checkQualityLow(oriImageWidth, oriImageHeight) < 1):false;
        }

        @Override
        public void removeImage(String pathName, ViewPager vp, final EditorActivity sbEditorActivity) {
            imageEditor.removeImage(pathName);

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);
                        sbEditorActivity.refreshImageLocker();
                    }
                });
            }
        }

    }

    /**
     * Print editor handler: it adds and removes through the EditorControl like DefaultImageHandler
     * but never reports low quality.
     */
    class PrintImageHandler implements ImageOperations{
        @Override
        public boolean addImage(String pathName, boolean isNew, ViewPager vp, EditorActivity sbEditorActivity, String id) {
            if (pathName == null)
                return false;

            if (isMaxSelect())
                return false;

            File file = new File(pathName);
            if(!file.exists())
                return false;

            boolean bOK = imageEditor.addImage(pathName, isNew, id);

            if ( bOK == false )
            {
                return false;
            }

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);
                        sbEditorActivity.refreshImageLocker();
                    }
                });
            }

            return true;
        }

        @Override
        public boolean isLowQuality(String pathName) {
            //no quality checker
            return false;
        }

        @Override
        public boolean isLowQuality(int oriImageWidth, int oriImageHeight) {
            //no quality checker
            return false;
        }

        @Override
        public void removeImage(String pathName, ViewPager vp, final EditorActivity sbEditorActivity) {
            imageEditor.removeImage(pathName);

            final int selCount = selectionManager.getCount();
            if ( sbEditorActivity != null )
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        sbEditorActivity.setCurrentSelectCount(selCount);
                        sbEditorActivity.refreshImageLocker();
                    }
                });
            }
        }

    }

    /**
     * One image frame on one page, with a flag for whether it holds an image and the path that was
     * placed in it.
     */
    public class FrameSlot
    {
        private ImageFrameTag imageFrameTag;			//designed image frame tag
        private boolean addedImage;						// whether an image has been placed in this frame
        /**
         * Empty while no image is placed; the paged addImage stores the path here and removeImage
         * resets it to empty.
         */
        private String addedFileId = "";
        /**
         * Position in the editor's page list, null pages included; it becomes currentPageIdx,
         * which is used as the ViewPager item.
         */
        private int pageIdx;							// page index it belongs

        public String getAddedFileId() {
            return addedFileId;
        }
        public ImageFrameTag getImageFrameTagObj() {
            return imageFrameTag;
        }
        public int getPageIdx() {
            return pageIdx;
        }

        public boolean isAddedImage() {
            return addedImage;
        }
        public void setAddedFileId(String addedFileId) {
            this.addedFileId = addedFileId;
        }
        public void setAddedImage(boolean addedImage) {
            this.addedImage = addedImage;
        }
        public void setImageFrameTagObj(ImageFrameTag imageFrameTag) {
            this.imageFrameTag = imageFrameTag;
        }
        public void setPageIdx(int pageIdx) {
            this.pageIdx = pageIdx;
        }
    }

    /**
     * Same object as context, cast to Activity; used to post UI work with runOnUiThread.
     */
    protected Activity activity;
    protected Context context;

    protected EditorControl imageEditor;
    protected SelectionManager selectionManager;
    /**
     * Supplied by the editor; used by the paged handler's quality checks and by the valid-pixel
     * strings.
     */
    protected QualityChecker qualityChecker;

    /**
     * Filled only by loadImageFrames and only for a BookEditor; it stays empty in other modes.
     */
    protected ArrayList<FrameSlot> frameSlots = new ArrayList<FrameSlot>();

    /**
     * Doubled before it is applied around the image in innerfit.
     */
    protected float padding = 0.0F;

    /**
     * Index into frameSlots of the frame the next paged add fills; starts at 0 and is moved only
     * by selectFirstEmptyFrame.
     */
    private int selectedFrameIdx;
    /**
     * Copied from the selected slot's page index; movePaperViewPage compares the pager against it.
     */
    private int currentPageIdx;					// page index where we are working on.

    /**
     * Null when no mode flag matched in createImageOps; the public add, remove and quality methods
     * then return false or do nothing.
     */
    ImageOperations imageOps = null ;



    /**
     * Order matters: context must be set before initImageAddRemoveHandler, because createImageOps
     * reads the application config from it, and the editor's context must be an Activity or the
     * cast throws ClassCastException.
     */
    public FrameImageManager(EditorControl editorControl, SelectionManager rm, float padding)
    {
        this.imageEditor = editorControl;
        this.selectionManager = rm;
        this.padding = padding;

        qualityChecker = editorControl.getQualityLowChecker();

        Context ctx = editorControl.getContext();
        this.context = ctx;
        this.activity =  (Activity)ctx;

        initImageAddRemoveHandler();

        // Runs last; when any slots exist, it points the editor's target frame at slot 0.
        loadImageFrames();
    }

    /**
     * Scans from index 0, skipping null slots but still counting them so idx matches the list
     * position; the first slot without an image becomes selected and its page becomes current. If
     * every slot is filled, nothing changes.
     */
    private void selectFirstEmptyFrame() {

        int idx = 0;

        for ( FrameSlot frameImageMgr : frameSlots )
        {
            if ( frameImageMgr == null )
            {
                idx++;
                continue;
            }

            if ( !frameImageMgr.isAddedImage() )
            {
                selectedFrameIdx = idx;

                FrameSlot frameMgr = frameImageMgr;
                currentPageIdx = frameMgr.getPageIdx();

                // Keeps the editor's target frame id in step with the new selection.
                syncTargetFrameId();

                return;
            }
            idx++;
        }
    }

    private String getCurrentFramePixel()
    {
        String imageFrameWidth=null;

        try
        {
            FrameSlot selectedFrame = getSelectedFrame();
            // getSelectedFrame returns null when the index is out of range; the resulting
            // NullPointerException sends control to the page control's base frame size.
            imageFrameWidth = getValidePixel(selectedFrame.getImageFrameTagObj());
        }
        catch (NullPointerException e)
        {
            //if there is not a frame element in the first page, then we need to get it from page control
            imageFrameWidth = getValidePixel(((BookEditor)imageEditor).pageControl.getBaseImageFrameWidth(),
                    ((BookEditor)imageEditor).pageControl.getBaseImageFrameHeight());
        }

        return imageFrameWidth;
    }

    /**
     * Checks the mode flags in order and returns the first match. Book or calendar picks the paged
     * or smart handler, multi-fancy or ID photo picks the default one, print picks the print one,
     * and smart photobook picks the smart one. No match returns null.
     */
    private ImageOperations createImageOps() {

        ImageOperations ops = null;

        // The application object must be a GlobalConfig, or the cast throws.
        GlobalConfig globalConfig = (GlobalConfig)context.getApplicationContext();

        if(globalConfig.isBookEditor() || globalConfig.isCalendarEditor()){
            boolean enableSmartPutImage = false;

            // An editor of neither type leaves smart placement off, so book and calendar modes
            // fall back to the paged handler.
            if(imageEditor instanceof BookEditor){
               enableSmartPutImage = ((BookEditor)imageEditor).isEnableSmartPutImage();
            }else if(imageEditor instanceof SmartBookControl){
                enableSmartPutImage = ((SmartBookControl) imageEditor).isEnableSmartPutImage();
            }else{
                enableSmartPutImage = false;
            }

            ops = (enableSmartPutImage == false)? new PagedImageHandler() : new SmartImageHandler();
        }else if(globalConfig.isMultiFancyEditor() || globalConfig.isIDPhotoEditor()){
            ops = new DefaultImageHandler();
        }else if(globalConfig.isPrintEditor()){
            ops = new PrintImageHandler();
        }else if(globalConfig.isSmartPhotobookEditor()){
            ops = new SmartImageHandler();
        }

        return ops;
    }

    /**
     * Returns null rather than throwing when selectedFrameIdx is outside 0 to size-1, for example
     * index 3 with three slots.
     */
    private FrameSlot getSelectedFrame() {
        FrameSlot frameSlot = null;

        if ( frameSlots.size() > selectedFrameIdx &&
                selectedFrameIdx > -1 )
        {
            frameSlot = frameSlots.get(selectedFrameIdx);
        }

        return frameSlot;
    }

    /**
     * Only a BookEditor has a target frame; a null slot or frame tag raises a NullPointerException
     * that is caught before the setter runs, leaving the target unchanged.
     */
    private void syncTargetFrameId() {
        try
        {
            if(imageEditor instanceof BookEditor){
                ImageFrameTag frameTag = frameSlots.get(selectedFrameIdx).getImageFrameTagObj();

                ((BookEditor) imageEditor).setTargetImageFrameId(frameTag.getElementId());
            }
        }
        catch (NullPointerException ne)
        {

        } catch (ArrayIndexOutOfBoundsException aib){
        }

    }

    /**
     * Bypasses the mode handler, the frame slots and the selection limit, and passes a null id.
     */
    public boolean addImage(String pathName, boolean isNew) {
        return imageEditor.addImage(pathName, isNew, null);
    }

    /**
     * Returns false when no handler was chosen.
     */
    public boolean addImage(String pathName, boolean isNew, ViewPager vp, EditorActivity sbEditorActivity, String id) {
        if(imageOps != null){
            return imageOps.addImage(pathName, isNew, vp, sbEditorActivity, id);
        }
        return false;
    }

    public int getImageFrameCount() {
        return frameSlots.size();
    }


    /**
     * Groups slots by frame tag id, keeping frameSlots order within each group; for example, ids
     * a, a, b give {a: [first, second], b: [third]}. Slots with no tag, or with a null or empty
     * id, are left out.
     */
    public HashMap<String, ArrayList<FrameSlot>> getImgFrameGroupLists() {
        HashMap<String, ArrayList<FrameSlot>> imgFrameGroupLists = new HashMap<String, ArrayList<FrameSlot>>();

        for (FrameSlot frameSlot : frameSlots)
        {
            ImageFrameTag frameTag = frameSlot.getImageFrameTagObj();

            if ( frameTag == null )
                continue;

            String frameId = frameTag.getId();

            if ( frameId != null && frameId.length() > 0 )
            {
                if ( imgFrameGroupLists.containsKey(frameId) == false )
                    imgFrameGroupLists.put(frameId, new ArrayList<FrameSlot>());

                imgFrameGroupLists.get(frameId).add(frameSlot);
            }
        }

        return imgFrameGroupLists;
    }

    /**
     * Returns 0 for an image that is not selected; otherwise it returns the count stored in its
     * ImageInfo.
     */
    public int getMultipleSelectionCount(String imagePath) {
        if ( isSelected(imagePath) )
        {
            ImageInfo ii = selectionManager.getSelectLists().get(imagePath);
            return ii.getMultipleSelectionCount();
        }

        return 0;
    }

    public SelectionManager getSelectedImageManager() {
        return selectionManager;
    }

    /**
     * Print editors get an empty string; others get the selected frame's size text, or the page
     * control's base size when no frame is selected.
     */
    public String getValidePixel() {
        return (imageEditor instanceof PrintEditorControl)
                ? "":getCurrentFramePixel();
    }

    public String getValidePixel(float w, float h) {
        return qualityChecker.getValidePixel(w) + " X " + qualityChecker.getValidePixel(h);
    }

    /**
     * Returns an empty string for a null tag; a missing or unparsable real width or height is
     * formatted as 0.
     */
    public String getValidePixel(ImageFrameTag frameTag) {
        String str="";

        if ( frameTag != null )
        {
            String width = frameTag.getRealWidth();
            String height = frameTag.getRealHeight();

            float width_f=0;
            if ( width != null )
            {
                try{

                    width_f = Float.parseFloat(width);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            float height_f=0;
            if ( height != null )
            {
                try{
                    height_f = Float.parseFloat(height);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            str = qualityChecker.getValidePixel(width_f) + " X " + qualityChecker.getValidePixel(height_f);
        }

        return str;
    }

    /**
     * Replaces imageOps with a new handler for the current config flags and editor type.
     */
    public void initImageAddRemoveHandler() {
        imageOps = createImageOps();
    }

    /**
     * Places the image tag at the center of the frame tag, grown by the padding,
     * and sets it as the frame's image.
     */
    public void innerfit(ImageTag2 imageTag2, ImageFrameTag frameTag) {

        // Each of these strings that is missing or unparsable becomes 0 below.
        String srcWidth, srcHeight, outW, outH, x, y;

        if ( imageTag2 == null || frameTag == null )
            return;

        srcWidth = imageTag2.getSrc_width();
        srcHeight = imageTag2.getSrc_height();

        outW = frameTag.getWidth();
        outH = frameTag.getHeight();
        x = frameTag.getX();
        y = frameTag.getY();

        float outW_f=0;
        if ( outW != null )
        {
            try {
                outW_f = Float.parseFloat(outW);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        float outH_f=0;
        if ( outH != null )
        {
            try {
                outH_f = Float.parseFloat(outH);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        float x_f=0;
        if ( x != null )
        {
            try {
                x_f = Float.parseFloat(x);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        float y_f=0;
        if ( y != null )
        {
            try {
                y_f = Float.parseFloat(y);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        float srcWidth_f=0;
        if ( srcWidth != null )
        {
            try {
                srcWidth_f = Float.parseFloat(srcWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        float srcHeight_f=0;
        if ( srcHeight != null )
        {
            try {
                srcHeight_f = Float.parseFloat(srcHeight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The larger ratio scales the image to cover the whole frame, overflowing on the other
        // side; for example, a 200x100 frame with a 400x400 source gives ratios 0.5 and 0.25, so
        // the image is drawn at 200x200.
        float wR = outW_f/srcWidth_f;
        float hR = outH_f/srcHeight_f;
        float ratio = Math.max(wR, hR);

        // Moves x and y to the frame centre; in the example the centre is (x+100, y+50), so the
        // image's left is x and its top is y-50.
        float cX = outW_f/2;
        float cY = outH_f/2;

        x_f = x_f +cX;
        y_f = y_f +cY;

        float adjPadding = padding *2;

        // scaled image rect centered on the frame; inflateRect grows it by the padding
        RectF dstRect = new RectF();

        dstRect.left = x_f - srcWidth_f*ratio/2;
        dstRect.top = y_f - srcHeight_f*ratio/2;
        dstRect.right = dstRect.left + srcWidth_f*ratio;
        dstRect.bottom = dstRect.top + srcHeight_f*ratio;

        RectF paddingRect = RectUtils.inflateRect(dstRect, adjPadding);

        imageTag2.setX(String.valueOf(paddingRect.left));
        imageTag2.setY(String.valueOf(paddingRect.top));

        imageTag2.setWidth(String.valueOf(paddingRect.width()));
        imageTag2.setHeight(String.valueOf(paddingRect.height()));

        // The image tag has been changed in place and is now attached to the frame.
        frameTag.setImage(imageTag2);

    }

    /**
     * Returns false when no handler was chosen.
     */
    public boolean isLowQuality(int oriImageWidth, int oriImageHeight) {

        return (imageOps != null) ? imageOps.isLowQuality(oriImageWidth, oriImageHeight) : false;
    }

    /**
     * Returns false when no handler was chosen.
     */
    public boolean isLowQuality(String pathName) {
        return (imageOps != null)? imageOps.isLowQuality(pathName):false;
    }

    /**
     * True once the count reaches the maximum, for example 10 selected out of a maximum of 10.
     */
    public boolean isMaxSelect() {
        return selectionManager.getCount() >= selectionManager.getMaxCount();
    }

    public boolean isSelected(String pathName) {
        return selectionManager.isSelected(pathName);
    }

    /**
     * Only BookEditor pages are read, and only the first PageTag of each page's structure; every
     * ImageFrameTag there becomes a slot that records the page's position in the list.
     */
    public void loadImageFrames() {

        if(imageEditor instanceof BookEditor){

            ArrayList<PageModel> editDataStructHolders = ((BookEditor)imageEditor).getAllEditDataStructres();

            if (editDataStructHolders == null)
                return;

            int pageIdx=0;
            EditStructure pageEditStructure;

            for (PageModel viewEditStructHolder : editDataStructHolders)
            {
                if ( viewEditStructHolder == null )
                {
                    // Counting null pages keeps pageIdx equal to the list position.
                    pageIdx++;
                    continue;
                }

                FrameSlot frameSlot = new FrameSlot();

                pageEditStructure = viewEditStructHolder.getEditStructure();
                if ( pageEditStructure != null )
                {
                    ArrayList<PageTag> pageTags = pageEditStructure.getBook().getPageTags();
                    if ( pageTags != null && pageTags.size() > 0 )
                    {
                        ArrayList<DrawTag> elements = pageTags.get(0).getDrawTags();
                        if ( elements != null )
                        {
                            for (DrawTag element : elements)
                            {
                                if ( element == null )
                                    continue;

                                if ( element instanceof ImageFrameTag )
                                {
                                    frameSlot = new FrameSlot() ;
                                    frameSlot.setImageFrameTagObj((ImageFrameTag) element);
                                    frameSlot.setPageIdx(pageIdx);

                                    frameSlots.add(frameSlot);
                                }
                            }
                        }
                    }
                }

                pageIdx++;
            }

            // Points the editor's target at slot 0, which is the initial selection.
            if ( frameSlots.size() > 0 )
            {
                syncTargetFrameId();
            }
        }


    }

    /**
     * Posts the page turn to the UI thread, then sleeps the calling thread for 300 ms; returns at
     * once, without the sleep, when the pager already shows currentPageIdx. vp must not be null.
     */
    public void movePaperViewPage(final ViewPager vp, final int pageNum) {

        // Don't waste time for duplicated actions
        if ( vp.getCurrentItem() == currentPageIdx )
            return;

        try {
            if ( context instanceof Activity )
            {
                Activity activity = (Activity)context;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        vp.setCurrentItem(pageNum, true); //turn to imageview page
                    }
                });
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no handler was chosen.
     */
    public void removeImage(String pathName, ViewPager vp, final EditorActivity sbEditorActivity) {
        if(imageOps != null){
            imageOps.removeImage(pathName, vp, sbEditorActivity);
        }

    }

    /**
     * Does nothing for an image that is missing from the selection lists.
     */
    public void setMultipleSelectionCount(String imagePath, int cnt) {

        if ( selectionManager != null )
        {
            if ( selectionManager.getSelectLists() != null )
            {
                ImageInfo ii = selectionManager.getSelectLists().get(imagePath);

                if ( ii != null )
                    ii.setMultipleSelectionCount(cnt);
            }

        }
    }
}
