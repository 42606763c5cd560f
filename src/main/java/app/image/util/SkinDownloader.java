/*
 * Builds, for each frame kind, a catalog of skin thumbnails from a SkinCatalog and downloads the
 * missing thumbnail files on an AsyncTask. It then regroups the items by frame count and by group
 * name for display. startSkinDownloadTask must run first: it picks the current frame kind and its
 * download list, cancels any earlier task and starts DownloadTask. That task fills the catalog
 * through makeSkinSampleFileDownloadList, downloads each pending item and finally calls
 * sortGropList. List building and sorting hold the instance lock, while the downloads run outside
 * it. The config, catalog and book editor are held weakly, so their getters may return null.
 */
package app.image.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import album.config.AlbumConfig;
import album.config.PodTemplate;
import album.config.Skin;
import album.config.SkinCatalog;
import app.calendar.BookEditor;
import app.calendar.CalendarBook;
import app.download.SkinItem;
import app.frame.FrameKind;
import app.printconfig.PrintSettings;
import app.storage.AppStorage;
import app.util.FileDownloader;
import app.util.FileUtils;
import com.zentalin.ilark.views.res.ResData;
import com.zentalin.ilark.views.res.SkinResData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SkinDownloader {
	/**
	 * Callbacks arrive on the main thread: onTaskStart before the background work, onTaskUpdate
	 * once per successfully downloaded item, and onTaskComplete when a task finishes without being
	 * cancelled.
	 */
	public interface SkinDownloadListener {
		public void onTaskStart();

		public void onTaskUpdate(SkinItem skinItem);

		public void onTaskComplete(SkinDownloader downloader);
	}

	// task connection fail 
	public static final int DOWNLOADSTATUS__CONNECTION_FAIL = -1;
	public static final int DOWNLOADSTATUS__SDCARD_READ_ERROR = -6;

	private DownloadTask downloadTask;
	private FileDownloader fileDownloader = new FileDownloader();
	/**
	 * Holds one download list per frame kind, created in the constructor. downloadList points at
	 * one of these lists, so items added through it stay there across task runs.
	 */
	private HashMap<FrameKind, ArrayList<SkinItem>> skinDownloadLists = new HashMap<FrameKind, ArrayList<SkinItem>>();

	/**
	 * Maps frame kind to group id to that group's items, and is filled by addItem; every grouping
	 * query reads from it.
	 */
	private HashMap<FrameKind, HashMap<String, ArrayList<ResData>>> totalSkinItems = new HashMap<FrameKind, HashMap<String, ArrayList<ResData>>>();
	/**
	 * Maps group id to display name, recorded for every catalog group regardless of frame kind.
	 */
	private HashMap<String, String> groupIdMapper = new HashMap<String, String>();
	/**
	 * Output of sortGropList: items bucketed by frame count, plus CURRENT_DESIGN for the current
	 * page's skinset.
	 */
	private HashMap<FrameGroup, ArrayList<ResData>> frameCountItemLists = new HashMap<FrameGroup, ArrayList<ResData>>();
	/**
	 * Output of sortGropList: items keyed by group display name, where groups sharing a name
	 * overwrite each other in iteration order.
	 */
	private HashMap<String, ArrayList<ResData>> groupItemList = new HashMap<String, ArrayList<ResData>>();

	private ArrayList<SkinItem> downloadList = null;
	private FrameKind currentSkinType;
    private HashMap<FrameKind, String> skinTypeNames = new HashMap<FrameKind, String>();
	private String currentSkinsetId = null;

	private AppStorage settings;
	private WeakReference<AlbumConfig> configXmlRef;
	private WeakReference<SkinCatalog> themeXmlRef;
	private WeakReference<BookEditor> bookControlRef;
	private SkinDownloadListener listener;
	private String localDownloadPath;
	/**
	 * sortGropList sets this to true when any frame-count bucket is non-empty; nothing here sets
	 * it back to false.
	 */
	boolean existFrameCountList = false;
	private String skinCaldate = null;
	public String type = "skin";

	/**
	 * Registers the four frame kinds so each starts with an empty download list and item map, and
	 * defaults the download folder to the themes directory from AppStorage.
	 */
	public SkinDownloader(Context context, AlbumConfig _configXml, SkinCatalog _themeXml, BookEditor _bookControl) {
		settings = AppStorage.getInstance(context);
		configXmlRef = new WeakReference<AlbumConfig>(_configXml);
		new PrintSettings();
		themeXmlRef = new WeakReference<SkinCatalog>(_themeXml);
		bookControlRef = new WeakReference<BookEditor>(_bookControl);

		// set default name
		skinTypeNames.put(FrameKind.COVER, "cover");
		skinTypeNames.put(FrameKind.PROLOG, "prolog");
		skinTypeNames.put(FrameKind.EPILOG, "epilog");
		skinTypeNames.put(FrameKind.PAGE, "page");

		for (FrameKind skinType : new FrameKind[] { FrameKind.COVER, FrameKind.PROLOG, FrameKind.EPILOG, FrameKind.PAGE }) {
			skinDownloadLists.put(skinType, new ArrayList<SkinItem>());
			totalSkinItems.put(skinType, new HashMap<String, ArrayList<ResData>>());
		}
		localDownloadPath = settings.getAbsolute_dir_themes();
	}

	public boolean isExistFrameCountList() {
		return existFrameCountList;
	}

	public void setLocalDownloadPath(String localDownloadPath) {
		this.localDownloadPath = localDownloadPath;
	}

	public void setmSkinCaldate(String skinCaldate) {
		this.skinCaldate = skinCaldate;
	}

	public String getmSkinCaldate() {
		return skinCaldate;
	}

	public String getLocalDownloadPath() {
		return localDownloadPath;
	}

	public boolean existDownloadLists() {
		if (downloadList != null && downloadList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * False for a missing or empty list, so a list that hasn't been built never counts as
	 * complete.
	 */
	public boolean isDownloadCompleted() {
		if (downloadList == null || downloadList.size() <= 0) {
			return false;
		}

		for (SkinItem item : downloadList) {
			if (item.isDownloaded() == false) {
				return false;
			}
		}
		return true;
	}

	public AlbumConfig getConfigXMLObj() {
		if (configXmlRef != null) {
			return configXmlRef.get();
		}
		return null;
	}

	public HashMap<String, String> getGroupIdMapper() {
		return groupIdMapper;
	}

	public String getGroupName(String groupID) {
		String name = groupIdMapper.get(groupID);
		return name != null ? name : groupID;
	}

	/**
	 * Returns the group ids, not names, of the current frame kind in HashMap order.
	 */
	public ArrayList<String> getGroupNames() {
		ArrayList<String> names = new ArrayList<String>();
		HashMap<String, ArrayList<ResData>> groupMap = null;
		if (totalSkinItems.containsKey(currentSkinType)) {
			groupMap = totalSkinItems.get(currentSkinType);
			for (String _id : groupMap.keySet()) {
				names.add(_id);
			}
		}
		return names;
	}

	/**
	 * Uses the group's first item: its local path, a slash and its file name. An unknown or empty
	 * group gives an empty string.
	 */
	public String getGroupThumnailPath(String groupID) {
		ArrayList<ResData> list = getItemList(groupID);
		return (list != null && list.size() > 0) ? list.get(0).getLocalPath() + "/" + list.get(0).getFileName() : "";
	}

	/**
	 * Returns the live list, so a caller's changes alter the catalog; an unknown group gives null.
	 */
	public ArrayList<ResData> getItemList(String groupId) {
		if (totalSkinItems.containsKey(currentSkinType)) {
			return totalSkinItems.get(currentSkinType).get(groupId);
		}
		return null;
	}

	public HashMap<String, ArrayList<ResData>> getTotalSkinItem(FrameKind skinType) {
		return totalSkinItems.get(skinType);
	}

	/**
	 * Creates the current frame kind's map and the group's list on first use; a duplicate item is
	 * appended again, not merged.
	 */
	public void addItem(String groupId, ResData skin) {
		HashMap<String, ArrayList<ResData>> totalItemMap = null;

		if (!totalSkinItems.containsKey(currentSkinType)) {
			totalSkinItems.put(currentSkinType, new HashMap<String, ArrayList<ResData>>());
		}
		totalItemMap = totalSkinItems.get(currentSkinType);

		if (!totalItemMap.containsKey(groupId)) {
			totalItemMap.put(groupId, new ArrayList<ResData>());
		}

		totalItemMap.get(groupId).add(skin);
	}

	/**
	 * Any exception is ignored, such as the NullPointerException from a kind that has no list.
	 */
	public void clearSkinDownloadList(FrameKind skinType) {
		try {
			skinDownloadLists.get(skinType).clear();
		} catch (Exception e) {
		}
	}

	public void clearTotalSkinItem() {
		totalSkinItems.clear();
	}

	/**
	 * Returns a copy of the group's items, or an empty list for an unknown group. It needs an item
	 * map for currentSkinType; clearTotalSkinItem removes that map and only addItem recreates it.
	 */
	public ArrayList<ResData> getItem(String groupId) {
		ArrayList<ResData> ret = new ArrayList<ResData>();
		HashMap<String, ArrayList<ResData>> totalItemMap = null;

		totalItemMap = totalSkinItems.get(currentSkinType);

		if (totalItemMap.containsKey(groupId)) {
			for (ResData item : totalItemMap.get(groupId)) {
				ret.add(item);
			}
		}
		return ret;
	}

	/**
	 * Runs only while the config and catalog are alive and the current download list is empty, so
	 * each frame kind's list is built once until it is cleared. downloadList must already be set
	 * by startSkinDownloadTask. Each accepted skin adds a SkinResData to totalSkinItems and a
	 * SkinItem to the download list, both with the same folder and thumbnail file name.
	 */
	public void makeSkinSampleFileDownloadList() {
		AlbumConfig configXml = getConfigXMLObj();
		SkinCatalog themeXML = getThemeXMLObj();
		if (configXml != null && isDownloadCompleted() == false && themeXML != null && !existDownloadLists()) {
			ArrayList<PodTemplate> groupSkins = themeXML.getSkinset();
			if (groupSkins == null) {
				return;
			}
			for (PodTemplate group : groupSkins) {
				if (group == null) {
					continue;
				}
				String groupId = group.getId();
				String name = group.getName();
				// The name is recorded before the null-id check, so a null id can still be mapped.
				groupIdMapper.put(groupId, name);
				if (groupId == null) {
					continue;
				}
				// With no current frame kind every group is taken; otherwise only groups of the
				// matching type are.
				if (currentSkinType != null) {
					if (group.equalsType(currentSkinType) == false) {
						continue;
					}
				}

				ArrayList<Skin> skins = group.getSkins();
				if (skins == null || skins.size() < 0) {
					continue;
				}

				for (Skin skin : skins) {
					if (skin == null) {
						continue;
					}
					// For calendar books with a date filter set, skins whose calDate is empty or
					// differs from the filter (ignoring case) are skipped.
					if (getBookControl() instanceof CalendarBook) {
						if (!TextUtils.isEmpty(skinCaldate)) {
							if (TextUtils.isEmpty(skin.getCalDate()) || !skin.getCalDate().equalsIgnoreCase(skinCaldate)) {
								continue;
							}
						}
					}
					String skinName = skin.getSkinName() != null ? skin.getSkinName() : "";
					String thumbnail = skin.getThumbnail();
					String fileName = thumbnail != null ? FileUtils.getFileName(thumbnail) : "";
					String id = skin.getId();

					SkinResData skinData = new SkinResData();
					skinData.setGroupName(name);
					skinData.setResType(type);
					skinData.setLocalPath(localDownloadPath);
					skinData.setFileName(fileName);
					skinData.setResName(skinName);
					skinData.setCalDate(skin.getCalDate());
					skinData.setSkinTagObj(skin);
					skinData.setId(id);
					skinData.setGroupId(groupId);
					skinData.setSrcUrl(skin.getThumbnailFullURL(configXml, type));
					skinData.setItemId(FileUtils.getFileName(skin.getXml()));

					addItem(groupId, skinData);
					String thumbnailUrl = skin.getThumbnailFullURL(configXml, type);

					SkinItem item = new SkinItem();
					item.setLocalPath(localDownloadPath);
					item.setFileName(fileName);
					item.setTitle(skin.getSkinName());
					item.setUrl(thumbnailUrl);
					downloadList.add(item);
				}
			}
		}
	}

	/**
	 * Rebuilds both output maps for the current frame kind. The current page's skinset id is
	 * refreshed from the book editor, and the previous id is kept if the editor is gone. The
	 * CURRENT_DESIGN bucket is written only when an id is known. Like getItem and sortItem, this
	 * needs an item map for currentSkinType.
	 */
	public void sortGropList() {
		groupItemList.clear();

		ArrayList<ResData> currentSkinItems = null;
		ArrayList<ResData> frameItems_1to2 = null;
		ArrayList<ResData> frameItems_3to4 = null;
		ArrayList<ResData> frameItems_5to6 = null;
		ArrayList<ResData> frameItems_7to8 = null;
		ArrayList<ResData> frameItems_9toAlpha = null;

		BookEditor bookControl = getBookControl();
		if (bookControl != null) {
			currentSkinsetId = bookControl.getCurrentPageSkinsetId();
		}
		if (currentSkinsetId != null) {
			currentSkinItems = getItem(currentSkinsetId);
		}

		frameItems_1to2 = sortItem(FrameGroup.ONE_TWO);
		frameItems_3to4 = sortItem(FrameGroup.THREE_FOUR);
		frameItems_5to6 = sortItem(FrameGroup.FIVE_SIX);
		frameItems_7to8 = sortItem(FrameGroup.SEVEN_EIGHT);
		frameItems_9toAlpha = sortItem(FrameGroup.NINE_ALPHA);

		if (currentSkinItems != null) {
			frameCountItemLists.put(FrameGroup.CURRENT_DESIGN, currentSkinItems);
		}
		frameCountItemLists.put(FrameGroup.ONE_TWO, frameItems_1to2);
		frameCountItemLists.put(FrameGroup.THREE_FOUR, frameItems_3to4);
		frameCountItemLists.put(FrameGroup.FIVE_SIX, frameItems_5to6);
		frameCountItemLists.put(FrameGroup.SEVEN_EIGHT, frameItems_7to8);
		frameCountItemLists.put(FrameGroup.NINE_ALPHA, frameItems_9toAlpha);

		if (frameItems_1to2.size() > 0 || frameItems_3to4.size() > 0 || frameItems_5to6.size() > 0 || frameItems_7to8.size() > 0 || frameItems_9toAlpha.size() > 0) {
			existFrameCountList = true;
		}

		// Only groups with a known display name are copied into groupItemList.
		HashMap<String, ArrayList<ResData>> totalItemMap = totalSkinItems.get(currentSkinType);
		Set<String> keySet = totalItemMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String groupId = iterator.next();
			if (groupId == null || !groupIdMapper.containsKey(groupId)) {
				continue;
			}
			String name = groupIdMapper.get(groupId);
			ArrayList<ResData> values = totalItemMap.get(groupId);
			groupItemList.put(name, values);
		}
	}

	/**
	 * Collects items of the current frame kind whose frame count falls in the group's range: 1-2,
	 * 3-4, 5-6, 7-8, or 9 and above. Example: a count of 4 lands in THREE_FOUR, 12 in NINE_ALPHA
	 * and 0 in none. Each stored item is cast to SkinResData, the type
	 * makeSkinSampleFileDownloadList creates.
	 */
	public ArrayList<ResData> sortItem(FrameGroup group) {
		ArrayList<ResData> ret = new ArrayList<ResData>();
		HashMap<String, ArrayList<ResData>> totalItemMap = totalSkinItems.get(currentSkinType);

		Set<String> keySet = totalItemMap.keySet();
		Iterator<String> iterator = keySet.iterator();
		int minPage = -1;
		int maxPage = -1;

		if (group == FrameGroup.ONE_TWO) {
			minPage = 1;
			maxPage = 2;
		} else if (group == FrameGroup.THREE_FOUR) {
			minPage = 3;
			maxPage = 4;
		} else if (group == FrameGroup.FIVE_SIX) {
			minPage = 5;
			maxPage = 6;
		} else if (group == FrameGroup.SEVEN_EIGHT) {
			minPage = 7;
			maxPage = 8;
		} else if (group == FrameGroup.NINE_ALPHA) {
			minPage = 9;
		}

		while (iterator.hasNext()) {
			String key = iterator.next();
			ArrayList<ResData> values = totalItemMap.get(key);
			if (values == null || values.size() <= 0) {
				continue;
			}

			for (ResData data : values) {
				SkinResData resData = (SkinResData) data;
				if (resData == null) {
					continue;
				}

				boolean enable = false;
				int frameCount = resData.getFrameCount();
				if (group != FrameGroup.NINE_ALPHA) {
					if (frameCount >= minPage && frameCount <= maxPage) {
						enable = true;
					}
				} else {
					if (frameCount >= minPage) {
						enable = true;
					}
				}
				if (enable) {
					ret.add(resData);
				}
			}
		}
		return ret;
	}

	public SkinCatalog getThemeXMLObj() {
		if (themeXmlRef != null) {
			return themeXmlRef.get();
		}
		return null;
	}

	public HashMap<FrameGroup, ArrayList<ResData>> getFrameCountItemLists() {
		return frameCountItemLists;
	}

	public HashMap<String, ArrayList<ResData>> getGroupItemList() {
		return groupItemList;
	}

	public BookEditor getBookControl() {
		if (bookControlRef != null) {
			return bookControlRef.get();
		}
		return null;
	}

	/**
	 * Under the instance lock it switches the frame kind, download list and listener and cancels
	 * the previous task, so the background step never sees a half-switched state.
	 * AsyncTask.execute must then be called from the main thread. With orderOnly set, a list that
	 * still needs building is built and sorted but not downloaded.
	 */
	public void startSkinDownloadTask(FrameKind type, SkinDownloadListener listener, boolean orderOnly) {
		synchronized (this) {
			currentSkinType = type;
			downloadList = skinDownloadLists.get(type);
			this.listener = listener;
			stopSkinDownloadTask();
		}
		downloadTask = new DownloadTask();
		downloadTask.sortOnly = orderOnly;
		downloadTask.execute();
	}

	/**
	 * cancel(true) may interrupt the task's thread, and the download loop also checks isCancelled
	 * before each item.
	 */
	public void stopSkinDownloadTask() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	public void updateUi(SkinItem item) {
		listener.onTaskUpdate(item);
	}

	class DownloadTask extends AsyncTask<Void, Object, Void> {
		boolean sortOnly = false;

		@Override
		protected void onPreExecute() {
			listener.onTaskStart();
		}

		/**
		 * Example: with sortOnly set and a list already fully downloaded, the first block is
		 * skipped, the loop finds nothing to fetch, and the list is still sorted at the end.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			synchronized (SkinDownloader.this) {
				if (isCancelled()) {
					return null;
				}
				if (getConfigXMLObj() != null && isDownloadCompleted() == false) {
					makeSkinSampleFileDownloadList();
					if (sortOnly) {
						sortGropList();
						return null;
					}
				}
			}

			// Downloads run outside the lock so network work doesn't hold up other calls on the
			// downloader; an empty list is neither downloaded nor sorted.
			if (downloadList.size() > 0) {
				for (SkinItem item : downloadList) {
					if (item == null) {
						continue;
					}
					if (isCancelled()) {
						return null;
					}
					if (!item.isDownloaded()) {

						// Only a return of 0 counts as success, and only then is the item reported
						// and marked. A failed item stays pending and is tried again on the next
						// run.
						if (fileDownloader.fileDownload(item) == 0) {
							publishProgress(item);
							item.setIsDownload(true);
						}
					}
				}
				synchronized (SkinDownloader.this) {
					if (!isCancelled()) {
						sortGropList();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (values.length > 0 && values[0] instanceof SkinItem) {
				SkinItem item = (SkinItem) values[0];
				updateUi(item);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			listener.onTaskComplete(SkinDownloader.this);
		}
	}

	/**
	 * CURRENT_DESIGN holds the current page's skinset items; the other values are the frame-count
	 * ranges used by sortItem.
	 */
	public static enum FrameGroup {
		CURRENT_DESIGN, ONE_TWO, THREE_FOUR, FIVE_SIX, SEVEN_EIGHT, NINE_ALPHA
	}

	/**
	 * PAGE, and any kind other than COVER, PROLOG and EPILOG, maps to "page"; a null current kind
	 * makes the switch throw.
	 */
	public String currentSkinTypeToString() {
        String name = "page";
		switch (currentSkinType) {
		case COVER:
			name = "cover";
			break;
		case PROLOG:
			name = "prolog";
			break;
		case EPILOG:
			name = "epilog";
			break;
		}
		return name;
	}
}
