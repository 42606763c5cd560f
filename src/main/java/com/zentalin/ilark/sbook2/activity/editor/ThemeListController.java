/*
 * Builds a ListView of themes, each row showing the theme name, a computed frame total and a
 * ViewPager of skin sample images. The constructor takes the BookEditor from the GlobalConfig
 * application object and runs initDataset at once, which fills themeItems and skinsByTheme and
 * then binds ThemeListAdapter. Each row looks up its skins in skinsByTheme to build a
 * SkinPagerAdapter, whose pages download a sample image in the background and show it from the
 * local themes directory. Tapping a page shows a toast for the theme in use, or else a confirm
 * dialog whose yes button passes the theme id to ThemeChangeActivity.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.ThemeChangeActivity;
import com.zentalin.stopbook.R;

import album.config.PodTemplate;
import album.config.Skin;
import app.calendar.BookEditor;
import app.book.core.editor.dialog.ConfirmDialog;
import app.frame.FrameKind;
import app.storage.AppStorage;
import app.util.FileDownloader;
import app.util.FileUtils;
import lib.common.app.util.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ThemeListController {

	private BookEditor bookControl;
	private ArrayList<ThemeItem> themeItems;
	private ListView listView;
	protected Activity activity;
	private ArrayList<SkinItem> skinItems;
	/**
	 * Keyed by the raw theme id from the template; each list holds that theme's skins in template
	 * order and is filled only by buildListRowData.
	 */
	private HashMap<String, ArrayList<SkinItem>> skinsByTheme = new HashMap<String, ArrayList<SkinItem>>();
	private ImageLoader imageLoader;
	
	private FileDownloader downloader;
	private String themeDirPath;
	private AppStorage themeDirectory;
	/**
	 * Compared case-insensitively with row ids, to show the select box and to refuse reselecting;
	 * stays empty when there is no BookEditor.
	 */
	private String currentThemeId = "";
	/**
	 * Loaded from resources in the constructor, but read again on each dialog, so
	 * setSelectQuastionMsg takes effect on the next dialog shown.
	 */
	private String selectQuastionMsg = "";
	
	/**
	 * The application context must be a GlobalConfig, or the cast throws ClassCastException.
	 * listView must be non-null because the list is built and bound before the constructor
	 * returns.
	 */
	public ThemeListController(Activity activity, ListView theListContainer) {
		
		this.activity = activity;
		GlobalConfig gConfig = (GlobalConfig) activity
				.getApplicationContext();
		bookControl = gConfig.getBookControl();
		this.listView = theListContainer;
		this.themeItems = new ArrayList<ThemeItem>();
		this.skinItems = new ArrayList<SkinItem>();
		downloader = new FileDownloader();
		imageLoader = new ImageLoader(activity);
		selectQuastionMsg = activity.getString(R.string.theme_select_alert);
		
		themeDirectory = AppStorage.getInstance(activity);
		themeDirPath = themeDirectory.getAbsolute_dir_themes();
		if (bookControl != null) {
			currentThemeId = bookControl.getCurrentPagesetId();
		}
		// Runs last because buildListRowData reads bookControl and themeDirPath, which are set
		// above.
		initDataset();
	}
	
	/**
	 * minPageSize holds the frame total computed in buildListRowData, not a count of pages.
	 */
	public class ThemeItem {
		private String id = "";
		private int minPageSize = 0;
		private String themeName = "";
		public ThemeItem() {
		}
		public String getId() {
			return id;
		}
		public int getMinPageSize() {
			return minPageSize;
		}
		public String getThemeName() {
			return themeName;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setMinPageSize(int minPageSize) {
			this.minPageSize = minPageSize;
		}
		public void setThemeName(String themeName) {
			this.themeName = themeName;
		}
	}
	
	
	/**
	 * localPath is the shared themes directory, fileName comes from the sample URL, and parentId
	 * is the untrimmed theme id used as the skinsByTheme key.
	 */
	public class SkinItem {
		public SkinItem() {
		}
		private String id = "";
		private String parentId = "";
		private String localPath = "";
		private String imgUrl = "";
		private String fileName = "";
		public String getFileName() {
			return fileName;
		}
		public String getId() {
			return id;
		}
		public String getImgUrl() {
			return imgUrl;
		}
		public String getLocalPath() {
			return localPath;
		}
		public String getParentId() {
			return parentId;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}
		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
	}
	
	/**
	 * The adapter wraps themeItems itself, not a copy, so add or clear on the adapter changes the
	 * controller's list.
	 */
	private void bindAdapter() {
		ThemeListAdapter adapter = new ThemeListAdapter(themeItems);
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Downloads imageUrl into localDir/fileName on a background thread on every call, even when
	 * the file already exists. doInBackground returns 0 on success and -1 when the URL is
	 * malformed or an IOException or NullPointerException occurs.
	 */
	public void asyncSimpleDownload(final String imageUrl, final String localDir, final String fileName, final ImageView imageView){
		AsyncTask task = new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... arg0) {
				int result = -1;
				try {
					URL url = new URL(imageUrl);
					downloader.write(url, localDir, fileName);
					result = 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e){
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so displayImage is called there and only
				// after a successful write.
				if ((Integer)result > -1) {
					String uriPath = (localDir + "/" + fileName).replace("//","/");
					uriPath = "file:/"+uriPath;
					imageLoader.displayImage(uriPath, imageView, imageLoader.getOptionsRGB565());
				}
			}
		};

		task.execute();
	}
	
	/**
	 * Appends to themeItems, skinItems and skinsByTheme without clearing them, so each call adds
	 * another copy of every entry. Nothing is added when there is no BookEditor or getAllTheme
	 * returns null.
	 */
	public void buildListRowData() {

		if (bookControl == null) {
			return;
		}
		ArrayList<PodTemplate> themeList = bookControl.getAllTheme();
		int coverFrameCount = bookControl.getFrameCount(FrameKind.COVER);
		int prologFrameCount = bookControl.getFrameCount(FrameKind.PROLOG);
		int epilogFrameCount = bookControl.getFrameCount(FrameKind.EPILOG);
		int minPageSize = bookControl.getMinPageSize();
		if (themeList != null) {
			// Cover, prolog and epilog frame counts come from the current book and form the same
			// base for every theme.
			int fixedCount = coverFrameCount + prologFrameCount + epilogFrameCount;
			
			for (PodTemplate theme : themeList) {
				
				if (theme == null) {
					continue;
				}
				
				ArrayList<Integer> frameCount = new ArrayList<Integer>();
				String themeId = theme.getId();
				String themeName = theme.getName();
				ArrayList<Skin> skins = theme.getSkins();
				ThemeItem themeItem = new ThemeItem();
				// Themes with a null id are skipped. Only the ThemeItem id is trimmed; skin
				// parentId and the skinsByTheme key keep the raw themeId.
				if (themeId != null) {
					themeItem.setId(themeId.trim());

					if (themeName != null)
						themeItem.setThemeName(themeName.trim());

					themeItems.add(themeItem);
					if (skins != null) {
						for (Skin skin : skins) {
							
							if (skin == null) {
								continue;
							}
							
							String skinId = skin.getId();
							String sample = skin.getSample();
							int frameCt = skin.getFrameCount();
							String fileName = "";
							if (sample != null) {
								fileName = FileUtils.getFileName(sample);
							}
							String baseDirPath = themeDirPath;
							
							// Skins with a null id are left out of the list and add no frame count
							// to the total.
							if (skinId != null) {
								SkinItem skinItem = new SkinItem();
								skinItem.setId(skinId);
								skinItem.setParentId(themeId);
								skinItem.setLocalPath(baseDirPath);
								skinItem.setImgUrl(sample);
								skinItem.setFileName(fileName);
								
								skinItems.add(skinItem);
								
								if (!skinsByTheme.containsKey(themeId)) {
									ArrayList<SkinItem> newSkinList = new ArrayList<ThemeListController.SkinItem>();
									skinsByTheme.put(themeId,newSkinList);
								}
								ArrayList<SkinItem> skinList = skinsByTheme.get(themeId);
								skinList.add(skinItem);
								frameCount.add(Integer.valueOf(frameCt));
							}
						}
					}
					// one page per step, cycling through the skins' frame counts
					int frameTotal = fixedCount;
					// Example: fixedCount 4, minPageSize 5 and skin frame counts [2,3] give pages
					// of 2, 3, 2, 3 and 2, so frameTotal = 4 + 12 = 16. A theme with no usable
					// skins keeps frameTotal = fixedCount.
					if (frameCount.size()>0) {
						int idx = 0;
						for (int k = 0; k < minPageSize; k++) {
							int cl = frameCount.get(idx).intValue();
							idx++;
							if (frameCount.size() <= idx) {
								idx = 0;
							}
							frameTotal = frameTotal + cl;
						}
					}
					themeItem.setMinPageSize(frameTotal);
				}
			}
		} 

	}
	
	/**
	 * Building before binding means the adapter, which shares themeItems, already has every row
	 * when the ListView first asks for them.
	 */
	public void initDataset() {
		buildListRowData();
		bindAdapter();
	}

	/**
	 * Only the right-hand button goes on to selectTheme, and it dismisses the dialog first; the
	 * left-hand button just dismisses it.
	 */
	public void selectQuastionDialog(final String themeId) { // 테마 선택 질문

		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setContent(selectQuastionMsg);
		dialog.setContentTextColor(activity.getResources().getColor(R.color.sbook2_dialog_title));
		dialog.setLeftButtonClickListener("아니오", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButtonClickListener("예", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				selectTheme(themeId);
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing when themeId is null or the host activity is not a ThemeChangeActivity;
	 * otherwise hands the id to prevActivity.
	 */
	public void selectTheme(String themeId) { // 테마 선택

		if (themeId == null) {
			return;
		}
		if (activity instanceof ThemeChangeActivity) {
			((ThemeChangeActivity) activity).prevActivity(themeId);
		}
	}

	public class ThemeListAdapter extends BaseAdapter {
		
		private ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();

		public ThemeListAdapter(ArrayList<ThemeItem> themeItems) {
			items = themeItems;
		}


		public void add(ThemeItem item) {
			items.add(item);
		}

		public void clear() {
			this.items.clear();
		}

		public ListAdapter getAdapter() {
			return getAdapter();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		public ArrayList<ThemeItem> getItemList() {
			return items;
		}


		/**
		 * Reuses convertView when one is given, so it must have been inflated from
		 * themechangelistrow. If the item at position is null, no view is built and null is
		 * returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout itemView = null;
			ThemeItem currentItem = this.items.get(position);
			
			if (currentItem != null) {
				String themeId = currentItem.getId();
		
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

					itemView = (LinearLayout) inflater.inflate(R.layout.themechangelistrow, null);
				} else {
					itemView = (LinearLayout) convertView;
				}
				ViewPager themePager = (ViewPager) itemView
						.findViewById(R.id.themePager);

				TextView themeNameLabel = (TextView) itemView
						.findViewById(R.id.themeNameLabel);

				TextView minSizeLabel = (TextView) itemView
						.findViewById(R.id.minSizeLabel);
				
				TextView minSize1 = (TextView) itemView
						.findViewById(R.id.minSize1);
			
				TextView minSize2 = (TextView) itemView
						.findViewById(R.id.minsize2);
				
				
				ImageView selectBox = (ImageView) itemView
						.findViewById(R.id.selectBox);
			
				 View prevBtn = itemView.findViewById(R.id.prevBtn); 
			
				 View nextBtn = itemView.findViewById(R.id.nextBtn);
				 
				// Rows are recycled, so the select box is hidden first and shown again only for
				// the current theme.
				selectBox.setVisibility(View.INVISIBLE);
				
				String themeName = currentItem.getThemeName();
				if (themeName == null)
					themeName = "";
				int minPageSize = currentItem.getMinPageSize();
				themeNameLabel.setText(themeName);
				minSizeLabel.setText(String.valueOf(minPageSize));
				// A total below 1 hides the count and both of its labels. The else branch makes
				// them visible again because a recycled row may still have them hidden.
				if (minPageSize < 1) {
					minSizeLabel.setVisibility(View.INVISIBLE);
					minSize1.setVisibility(View.INVISIBLE);
					minSize2.setVisibility(View.INVISIBLE);
				} else {
					minSizeLabel.setVisibility(View.VISIBLE);
					minSize1.setVisibility(View.VISIBLE);
					minSize2.setVisibility(View.VISIBLE);
				}
				// Clearing the pager adapter first keeps a recycled row from showing the previous
				// theme's skins when this theme has none.
				themePager.setAdapter(null);
				if (themeId != null) {
					if (skinsByTheme.containsKey(themeId)) {
						ArrayList<SkinItem> skinList = skinsByTheme.get(themeId);
						if (skinList != null)  {
							SkinPagerAdapter pageAdapter = new SkinPagerAdapter(skinList);
							themePager.setAdapter(pageAdapter);
						}
					}
					if (themeId.equalsIgnoreCase(currentThemeId)) {
						selectBox.setVisibility(View.VISIBLE);
					}
				}
			}
			return itemView;
		}
		
	}

	public class SkinPagerAdapter extends PagerAdapter {

		private ArrayList<SkinItem> items;

		public SkinPagerAdapter(ArrayList<SkinItem> skinItems) {
			items = skinItems;
		}

		public void add(SkinItem item) {
			items.add(item);
		}

		public void clear() {
			this.items.clear();
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {
			pager.removeView((ViewGroup) view);
		}

		public ListAdapter getAdapter() {
			return getAdapter();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public ArrayList<SkinItem> getItemList() {
			return items;
		}

		/**
		 * Returning POSITION_NONE makes ViewPager destroy and recreate every page on
		 * notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Each new page starts its own sample download, and the page is added to the pager only
		 * when its item is non-null. The returned row is matched by identity in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(ViewGroup pager, int position) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			ViewGroup imagePagerRow = (ViewGroup) inflater.inflate(
					R.layout.themechangerpagerrow, null);
			ImageView imageView = (ImageView) imagePagerRow
					.findViewById(R.id.themeView);

			SkinItem item = null;
			if (items != null) {
				item = items.get(position);
				if (item != null) {
					String id = item.getId();
					String baseDir = item.getLocalPath();
					String localDir = item.getLocalPath();
					String fileName = item.getFileName();
					String imgUrl = item.getImgUrl();
					if (baseDir == null)
						baseDir = "";
					
					if (localDir == null)
						localDir = "";
					if (fileName == null)
						fileName = "";
					String localFilePath = (localDir+"/"+fileName).replace("//","/");
					String uriPath = "file:/"+localFilePath;
					
					File f = new File(localFilePath);

					// baseDir and localDir are both the item's localPath, so the sample is saved
					// under the themes directory with the file name taken from the URL.
					asyncSimpleDownload(imgUrl, baseDir, fileName, imageView);
		
					Log.d("dev", "url : " + imgUrl);
					pager.addView(imagePagerRow);
				}
			}
			final SkinItem tmpitem = item;
			// The parent theme id is compared case-insensitively with currentThemeId: the same
			// theme gives a toast, and any other theme opens the confirm dialog.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tmpitem != null) {
						String themeId = tmpitem.getParentId();
						if (themeId.equalsIgnoreCase(currentThemeId)) {
							Toast.makeText(activity, "이미 적용된 테마 입니다. ", Toast.LENGTH_LONG).show();
						} else {
							selectQuastionDialog(themeId); 
						}
					}
				}
			};
			
			imagePagerRow.setOnClickListener(onClickListener);
			
			return imagePagerRow;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	
	/**
	 * Replaces the text the confirm dialog shows; it applies to the next dialog, since
	 * selectQuastionDialog reads the field each time.
	 */
	public void setSelectQuastionMsg(String message) {
		selectQuastionMsg = message;
	}
}
