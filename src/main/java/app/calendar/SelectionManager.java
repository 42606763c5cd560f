/*
 * Tracks the images picked for a book in two structures that add and remove keep in step: a map
 * from id (the file path) to ImageInfo for lookup, and a list in pick order for layout. An image
 * can be picked more than once; this is kept as a per-image count that addMultiple and
 * removeMultiple raise and lower, and that backupImgSelectCount and rollbackImgSelectCount
 * snapshot and restore. grouppingImageList sets aside images for the cover, prolog and epilog
 * frames, hands the rest to the editor's timeline story and stores the resulting page groups and
 * page count for the getters.
 */
package app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zentalin.ilark.bean.ImageObject;
import com.zentalin.ilark.bean.TaskResult;

import app.editor.page.model.ImageInfo;
import app.geo.cluster.BookSettings;
import app.geo.cluster.StoryPlanner;
import app.geo.cluster.PhotoGrouper;
import app.geo.cluster.TimePoint;

import app.storage.AppStorage;
import app.dialog.DialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SelectionManager {
	
	private Context context;
	private AppStorage configManager;
	// Image selected Store by id
	private HashMap<String, ImageInfo> selectedImages;
	/**
	 * Snapshot of each id's multiple selection count, filled by backupImgSelectCount and read by
	 * rollbackImgSelectCount.
	 */
	private HashMap<String, Integer> backupCounts;
	// for align
	private ArrayList<ImageInfo> orderedImages;

	/**
	 * Only stored and returned here; add does not check it.
	 */
	private int maxCount;
	
	/**
	 * Maps page indices 0 to page count minus 1 to that page's images; replaced only when a
	 * grouping run finishes.
	 */
	private Hashtable<Integer, ArrayList<ImageInfo>> smartGroups;
	/**
	 * Images reserved for the cover, prolog and epilog frames in the last grouping call, or null
	 * when none were reserved.
	 */
	private ArrayList<ImageInfo> notGroupedImages;
	private int smartPageSize;
	
	public SelectionManager(Context context){
		this.selectedImages = new HashMap<String, ImageInfo>();
		this.backupCounts = new HashMap<String, Integer>();
		this.orderedImages = new ArrayList<ImageInfo>();
		this.maxCount = 0;
		this.context = context;
		this.configManager = AppStorage.getInstance(context);
	}

	private void showFailDialog(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		
		DialogHelper.resultDialog(this.context, "파일 추가 실패", listener).show();
	}
	
	public boolean add(File imgFile, boolean isLowQuality){
		// A null or missing file shows the failure dialog and returns false; otherwise the
		// absolute path becomes the id.
		if(imgFile == null || !imgFile.exists()){
			showFailDialog();
			return false;
		}
		String path = imgFile.getAbsolutePath();
		
		return add(path, isLowQuality, null);
	}
	
	public boolean add(String id, boolean isLowQuality, String exifOrientation) {
        if (id == null) {
            showFailDialog();
            return false;
        }

        // A path containing the SNS root directory marks an SNS image (its downloaded thumbnail);
        // such images are left out of local counts.
        boolean isSNSImage = isSnsImage(id);
        // Existence is checked again because this overload is also called directly with a path.
        File imgFile = new File(id);
        if (!imgFile.exists()) {
            showFailDialog();
            return  false;
        }

        ImageInfo info = new ImageInfo();
        info.setId(id);
        info.setImgFile(imgFile);
        info.setLowQulity(isLowQuality);
        info.setSnsImg(isSNSImage);
        info.setExifOrientation(exifOrientation);

        // Re-adding an id replaces its entry at the same position, so pick order is kept. The new
        // ImageInfo does not carry over the old entry's multiple selection count. For a new id,
        // get returns null, indexOf finds nothing and the info is appended.
        int pos = orderedImages.indexOf(selectedImages.get(id));
        if (pos < 0) {
            orderedImages.add(info);
        } else {
            orderedImages.set(pos, info);
        }
        selectedImages.put(id, info);

        return true;
    }
	
	public boolean addMultiple(String id, boolean isLowQuality){
		if(id == null){
			showFailDialog();
			return false;
		}

		// An id that is already picked only has its count raised by one, so the map and the list
		// still hold one entry for it.
		if(selectedImages.containsKey(id)){
			ImageInfo info = selectedImages.get(id);
			if(info == null)
				return add(id, isLowQuality, null);
			info.setMultipleSelectionCount(info.getMultipleSelectionCount() + 1);
			return true;
		}else{
			return add(id, isLowQuality, null);
		}
	}
	
	/**
	 * The previous snapshot is cleared first, so only the latest backup can be rolled back to.
	 */
	public void backupImgSelectCount(){
		this.backupCounts.clear();
		if(this.selectedImages.size() > 0){
			Iterator<String> iter = this.selectedImages.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				ImageInfo value = this.selectedImages.get(key);
				int count = value.getMultipleSelectionCount();
				this.backupCounts.put(key, count);
			}
		}
	}
	
	/**
	 * Backed-up counts and smart grouping results are left as they are.
	 */
	public void clear() {
		this.selectedImages.clear();
		if(this.orderedImages != null)
			this.orderedImages.clear();
	}
	
	public void clearAllMultipleCount() {
		Iterator<String> iter = this.selectedImages.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ImageInfo value = this.selectedImages.get(key);
			value.setMultipleSelectionCount(0);
		}
	}
	
	public boolean exist(String id) {
		// Also requires a non-null value, while isSelected checks only that the key is present.
		if(this.selectedImages.containsKey(id) && this.selectedImages.get(id) != null)
			return true;
		else
			return false;
	}
	
	public int getCount(){
		return selectedImages.size();
	}
	
	public int getLocalImgCount() {
		int count = 0;
		if (selectedImages.size() > 0) {
			Iterator<String> iter = selectedImages.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				ImageInfo value = selectedImages.get(key);
				
				if (value != null && !value.isSnsImg()) {
					++count;
				}
			}
		}
		
		return count;
	}
	
	public int getCount(String dirPath) {
		// A null or empty dirPath falls back to the count of local (non-SNS) images.
		if(dirPath == null) return this.getLocalImgCount();

		int count = 0;
		if(dirPath.length() < 1) return this.getLocalImgCount();
		if (this.selectedImages.size() > 0) {
			Iterator<String> iter = this.selectedImages.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				
				// The substring test is only a quick filter; a file counts only if it still exists
				// and its parent equals dirPath exactly. With dirPath /a, the file /a/b/1.jpg
				// passes the filter but is not counted.
				if(key.indexOf(dirPath) == -1)
					continue;
				
				ImageInfo value = this.selectedImages.get(key);
				if(value == null) continue;
				
				File localFile = value.getImgFile();
				if(localFile == null) continue;
				if(!localFile.exists()) continue;

				if(localFile.getParent().equals(dirPath)){
					count ++;
				}
			}
		} else {
			count = 0;
		}
		
		return count;
	}
	
	public int getMaxCount(){
		return maxCount;
	}
	
	public int getMultipleSelectionCount(String id) {
		if (selectedImages.containsKey(id)) {
			ImageInfo info = selectedImages.get(id);
			if (info != null) {
				return info.getMultipleSelectionCount();
			}
		}

		return 0;
	}

	public ArrayList<ImageInfo> getNotGropingImage(){
		return notGroupedImages;
	}
	
	public HashMap<String, ImageInfo> getSelectLists() {
		return selectedImages;
	}

	public Hashtable<Integer, ArrayList<ImageInfo>> getSmartGroupingImageList(){
		return smartGroups;
	}
	public int getSmartPageSize(){
		return smartPageSize;
	}

	public TaskResult grouppingImageList(BookEditor bookControl, BookSettings option, StoryPlanner storyLine){
		TaskResult taskResult = new TaskResult();
		
		// cover/prolog
		int coverFrameCount = bookControl.coverFrameCount();
		int prologFrameCount = bookControl.prologFrameCount();
        int epilogFrameCount = bookControl.epilogFrameCount();
        ArrayList<Integer> removeidxs = new ArrayList<Integer>();

        // Images are reserved only when there are at least as many as the three frame counts added
        // together. With cover 1, prolog 2, epilog 1 and 10 images, indices 0, 1, 2 and 9 are
        // reserved and 6 go on to grouping; with 3 images nothing is reserved.
        if (orderedImages.size() >= coverFrameCount+prologFrameCount+epilogFrameCount) {
            for (int i=0;i<coverFrameCount+prologFrameCount;i++) {
                removeidxs.add(Integer.valueOf(i));
            }
            if (epilogFrameCount > 0) {
                // get last index and count
                int last = orderedImages.size() - epilogFrameCount;
                int cnt = 0;
                for (int i=last;i<orderedImages.size();i++) {
                    removeidxs.add(Integer.valueOf(i));
                    if (++cnt >= epilogFrameCount)
                        break;
                }
            }
		}

		Log.d("ai", "coverFrameCount : " + coverFrameCount +
                ", prologFrameCount : " + prologFrameCount +
                ", epilogFrameCount : " + epilogFrameCount);
		
		// for grouping info
		ArrayList<ImageInfo> noCpImgList = new ArrayList<ImageInfo>(); 
		
		// cover/prolog/eplog 이미지 삭제
		int counter = -1;
		// Keeps each unreserved image in pick order; its position in noCpImgList becomes the
		// extraIdx that maps grouping output back to an image.
		Iterator<ImageInfo> iter = orderedImages.iterator();
		while (iter.hasNext()) {
            ImageInfo imgInfo = iter.next();
            ++counter;
            boolean bKeep = true;
            Iterator<Integer> diter = removeidxs.iterator();
            while (diter.hasNext()) {
                Integer v = diter.next();
                if (counter == v.intValue())
                    bKeep = false;
            }
            if (bKeep)
                noCpImgList.add(imgInfo);
		}
		
		// not grouping image 가져오기
		notGroupedImages = null;
		// Reserved images are listed cover and prolog first, then epilog, in the order of
		// removeidxs.
		for(Integer index : removeidxs){
			// Rebuilt on every call; stays null when nothing is reserved.
			if(notGroupedImages == null)
				notGroupedImages = new ArrayList<ImageInfo>();
			
			ImageInfo imgInfo = orderedImages.get(index);
			notGroupedImages.add(imgInfo);
		}

		// When this check fails, the reserved list has already been updated but the earlier page
		// groups are left untouched.
		if(option == null || storyLine == null)	{
			taskResult.setResultCode(-1);
			taskResult.setMsg("파라미터 오류 : smartGoodsOption is null");
			return taskResult;
		}
		// 사진 그룹화 진행
		
		// generate timepoints.
		Vector<TimePoint> tpts = new Vector<TimePoint>();
		int ix = 0;
		SimpleDateFormat formatter = 
                new SimpleDateFormat ( "yyyy.MM.dd HH:mm:ss" );

		// Each remaining image becomes a time point holding its last-modified time in
		// milliseconds, its index in noCpImgList and the same time as formatted text.
		for (ImageInfo imgInfo : noCpImgList) {
	        TimePoint t = new TimePoint();
	        t.tick = imgInfo.getLastModifiedDate();
	        t.extraIdx = ix;
	        Calendar cal = Calendar.getInstance();
	        cal.setTimeInMillis(imgInfo.getLastModifiedDate());
	        String date = formatter.format(cal.getTime());
	        if (date == null)
	            date = "";
	        t.date = date;
	        
	        tpts.add(t);
	        ix++;
		}

		// do story algorithm step 1.
		Vector<TimePoint> outPhotos = new Vector<TimePoint>();
		Vector<Integer> photoPages = new Vector<Integer>();
		// Fills outPhotos with the time points in output order and photoPages with the number of
		// photos on each page.
		PhotoGrouper.Status status = bookControl.getmTimeLineStory().run( tpts, 
			0, outPhotos, photoPages );
		
		// page group result.
		Hashtable<Integer, ArrayList<ImageInfo>> pageGroup = 
			new Hashtable<Integer, ArrayList<ImageInfo>>();

		if (photoPages.size() < 1 || outPhotos.size() < 1) { // 스마트 사진 그룹화 작업 실패.
			taskResult.setResultCode(-1);
			taskResult.setMsg("사진 그룹화 작업이 실패하였습니다. status : " + status.getValue());
			return taskResult;
		}
		
		// group photos into pages
		int pageno = 0;
		int outpageno = 0;
		int photoindex = 0;
		
		try {
			// Pages take consecutive runs of outPhotos. With photoPages 2, 3, page 0 gets
			// outPhotos 0 and 1 and page 1 gets outPhotos 2 to 4, each mapped back through
			// extraIdx.
			for (pageno = 0; pageno < photoPages.size(); ++pageno) 
			{
			    ArrayList<ImageInfo> pagePhotos = new ArrayList<ImageInfo>();
			    int pagePhotoCount = photoPages.get(pageno);
			    for (int p = 0; p < pagePhotoCount; ++p) 
			    {
			    	TimePoint photo = outPhotos.get(photoindex+p);
			    	ImageInfo imgInfo = noCpImgList.get(photo.extraIdx);
			    	pagePhotos.add(imgInfo);
			    }
	
			    pageGroup.put(outpageno, pagePhotos);
			    outpageno++;
			    photoindex += photoPages.get(pageno);
			}
			// Assigned only after every page is built, so a failed run leaves the previous groups
			// and page count in place.
			smartGroups = pageGroup;
			smartPageSize = photoPages.size();
		} catch (ArrayIndexOutOfBoundsException e) {
			// Vector.get throws this when photoPages asks for more photos than outPhotos holds.
			e.printStackTrace();
			
			taskResult.setResultCode(-1);
			taskResult.setMsg("사진 그룹화 작업이 실패하였습니다. status : " + status.getValue());
			return taskResult;
		}
		
		return taskResult;
	}

	public boolean isSelected(String id) {
		if(id == null)
			return false;
		return selectedImages.containsKey(id);
	}
	
	public boolean isSnsImage(String str) {
		boolean result = false;
		// A path that contains the configured SNS root directory anywhere counts as an SNS image.
		if (str != null && str.indexOf(configManager.getAbsolute_dir_sns_root()) != -1) {
			result = true;
		}
		
		return result;
	}
	
	public ArrayList<ImageInfo> orderList(){
		return this.orderedImages;
	}
	
	/**
	 * Removes the image from both the list and the map, whatever its multiple selection count.
	 */
	public void remove(String id) {
		if (id == null)
			return;

		if (selectedImages.containsKey(id)) {
			ImageInfo info = selectedImages.get(id);
			orderedImages.remove(info);
		}

		selectedImages.remove(id);
	}
	
	public int removeMultiple(String id){
		if(id == null)
			return 0;

		if(selectedImages.containsKey(id)){
			ImageInfo info = selectedImages.get(id);
			if(info == null)
				return 0;
			
			int multipleSelectionCount = info.getMultipleSelectionCount();
			// A count above 1 is lowered and returned, so a count of 3 returns 2. A count of 1 or
			// less, or an unknown id, removes the image and returns 0.
			if(multipleSelectionCount > 1){
				multipleSelectionCount--;
				info.setMultipleSelectionCount(multipleSelectionCount);
				return multipleSelectionCount;
			}
		}
		remove(id);
		return 0;
	}
	
	/**
	 * Only ids still selected are restored; ids added after the backup are removed.
	 */
	public void rollbackImgSelectCount(){
		if(this.backupCounts.size() > 0){
			Iterator<String> iter = this.backupCounts.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				int count = this.backupCounts.get(key);
				if(selectedImages.containsKey(key)){
					selectedImages.get(key).setMultipleSelectionCount(count);
				}
			}
		}
		// Loops over a copy of the keys because remove changes the map; with an empty backup,
		// every selected image is removed.
		for (String key : new ArrayList<String>(selectedImages.keySet())) {
			if (!backupCounts.containsKey(key)) remove(key);
		}
	}
	
	public void setMaxCount(int maxCount){
		this.maxCount = maxCount;
	}
	
	/**
	 * Every picked image, SNS ones by their thumbnail's path (the cart upload sends their
	 * originals); null sources are skipped. Order follows the map, not pick order.
	 */
	public ArrayList<ImageObject> toImgObjList()
	{		
		ArrayList<ImageObject> imgObjLists = new ArrayList<ImageObject>();
		Iterator<String> iter = selectedImages.keySet().iterator();
		
		while (iter.hasNext())
		{
			String key = iter.next();
			ImageInfo value = selectedImages.get(key);
			
			if (value != null) {
                String src = value.srcPath();
                if (src != null) {
                    ImageObject imgObj = new ImageObject();
                    imgObj.setSrc(src);
                    imgObjLists.add(imgObj);
                }
			}
		}
		
		return imgObjLists;
	}
}
