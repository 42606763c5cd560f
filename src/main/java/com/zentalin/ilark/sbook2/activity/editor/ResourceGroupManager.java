/*
 * Builds a strip of group tabs inside the host's LinearLayout and, for each group, a panel inside
 * the host's FrameLayout that shows that group's resources, normally as a GridView. Groups are
 * added with addGroup or addCustomGroup, and the group name is the key into groupViews,
 * groupContainers and groupAdapters. Tapping a tab calls selectGroup, which marks that tab and
 * calls viewItemList. viewItemList hides every panel, then shows the chosen one or creates it
 * lazily. Items that are not yet downloaded are fetched through one shared FileDownloader queue.
 * Tapping a downloaded item records its name and passes the item to the container's
 * selectResource.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentalin.ilark.sbook2.activity.ChangeBackgroundActivity;
import com.zentalin.ilark.views.item.ResourceItem;
import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.book.core.render.type.PageKind;
import app.util.FileDownloader;
import lib.common.app.util.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ResourceGroupManager {

	/**
	 * Per-group record kept in add order. Only name and path are set by this class; type keeps its
	 * PAGE default here.
	 */
	public class GroupInfo {
		public PageKind type = PageKind.PAGE; 
		public String name = "";
		public String path = "";
	}
	/**
	 * Backs one group's GridView with a list of ResourceItem. It renders a thumbnail, a selection
	 * mark and a download spinner for each cell.
	 */
	public class ItemAdapter extends BaseAdapter {

		private ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();

		/**
		 * The given list is stored, not copied, so later changes to it show up in the grid after a
		 * refresh. A null list leaves the empty list created at field initialisation.
		 */
		public ItemAdapter(ArrayList<ResourceItem> list) {
			if (list != null)
				items = list;
		}

		/**
		 * Empties the stored list itself, which is the same object passed to the constructor.
		 */
		public void clear() {
			items.clear();
		}
		
		public ListAdapter getAdapter() {
		    return this;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		/**
		 * Every position reports id 0; the click listener identifies items through getItem
		 * instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		public ArrayList<ResourceItem> getItemList() {
			return items;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			Context context = contextRef.get();
			BookEditor bookEditor = resourceManagerRef.get();
			ResourceItem item = items.get(pos);
			// A null slot in the list returns convertView unchanged, which can itself be null.
			if (item == null) {
				return convertView;
			}

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(itemLayoutResId, null);
			}
			ViewGroup viewGroup = (ViewGroup) convertView;
			ImageView thumbView = (ImageView) viewGroup.findViewById(R.id.thumbView);
			ImageView selectBox = (ImageView) viewGroup.findViewById(R.id.selectBox);
			final ProgressBar progressBar = (ProgressBar) viewGroup.findViewById(R.id.progress);

			// When no name has been set, the select box keeps whatever visibility the recycled
			// view already had. The name is compared without regard to case.
			if (selectedResName != null) {
				if (selectedResName.equalsIgnoreCase(item.getItemId())) {
					selectBox.setVisibility(View.VISIBLE);
				} else {
					selectBox.setVisibility(View.INVISIBLE);
				}
			}

			// Clearing the old bitmap first stops a recycled cell from showing the previous item's
			// picture while Glide loads the new one. Both listener callbacks return false, so
			// Glide still applies its normal handling of the result to thumbView.
			thumbView.setImageBitmap(null);
			progressBar.setVisibility(View.VISIBLE);
			Glide.with(thumbView.getContext())
		        .load(item.getSrcUrl())
		        .listener(new RequestListener<Drawable>(){

		            @Override
		            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
		            {
		                return false;
		            }

		            @Override
		            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
		            {
		                return false;
		            }

		        })
		        .into(thumbView);
			// An item not yet on disk is queued on the shared taskQueue, and the spinner is hidden
			// when the task completes. An item already downloaded hides the spinner at once.
			if (!item.isDownload()) {
				progressBar.setVisibility(View.VISIBLE);
				item.download(bookEditor.getResourceManager(), taskQueue, new TaskListener() {

					@Override
					public void onProgressUpdate(int progress, int total, Object data) {
					}

					@Override
					public void onTaskComplete(Object result) {
						
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onTaskStart() {
					}
					
				});
			} else {
				progressBar.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Weak references to the context, editor, container and views let this manager drop them when
	 * they are released. Code that reads them checks for null only in some places.
	 */
	protected WeakReference<Context> contextRef;

	protected WeakReference<BookEditor> resourceManagerRef;

	protected LayoutInflater inflater;

	/**
	 * Tab view for each group name; selectGroup looks tabs up here.
	 */
	protected HashMap<String, View> groupViews = new HashMap<String, View>();
	/**
	 * Groups in the order they were added, used by selectGroup(int). Adding the same name twice
	 * leaves two entries here, but only the later view stays in the maps.
	 */
	protected ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	/**
	 * Panel for each group name inside the item FrameLayout. It is filled either by addCustomGroup
	 * with a supplied container or lazily by viewItemList.
	 */
	protected HashMap<String, ViewGroup> groupContainers = new HashMap<String, ViewGroup>();
	/**
	 * Only grids that viewItemList creates register an adapter here.
	 */
	protected HashMap<String, BaseAdapter> groupAdapters = new HashMap<String, BaseAdapter>();
	protected WeakReference<ResourceContainer> containerRef;
	protected WeakReference<LinearLayout> groupContainerRef;
	private ImageLoader imageLoader;

	protected WeakReference<FrameLayout> itemContainerRef;

	/**
	 * Tab currently marked as selected. It is used to clear the old mark and to ignore a repeated
	 * selection.
	 */
	private View currentGroupView;

	/**
	 * Thumbnail frame of every tab added so far, so setShowThumbnailView can toggle all of them.
	 */
	private ArrayList<FrameLayout> thumbnailContainers = new ArrayList<FrameLayout>();
	
	/**
	 * Name that getView compares against each item's id to show the select box.
	 */
	protected String selectedResName = null;

	/**
	 * Defaults to 4 fixed columns. GridView.AUTO_FIT makes later grids size their columns from
	 * gridColumnWidth and gridColumnSpacing instead.
	 */
	protected int numColumns = 4;
	private int itemLayoutResId = R.layout.icon_column;
	protected float gridColumnWidth = 0;
	protected float gridColumnSpacing = 0;
	private boolean showThumbnails = true;
	/**
	 * One download queue shared by item cells and group thumbnails.
	 */
	private FileDownloader taskQueue = new FileDownloader();
	/**
	 * The group strip and item container are read from containerObject once, here, so replacing
	 * those views later is not picked up. containerObject is dereferenced and must not be null.
	 */
	public ResourceGroupManager(Context context, ResourceContainer containerObject, BookEditor bookEditor) {
		contextRef = new WeakReference<Context>(context);
		resourceManagerRef = new WeakReference<BookEditor>(bookEditor);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerRef = new WeakReference<ResourceContainer>(containerObject);

		groupContainerRef = new WeakReference<LinearLayout>(containerObject.getmResourceGroupContainer());
		imageLoader = new ImageLoader(context);
		itemContainerRef = new WeakReference<FrameLayout>(containerObject.getmResourceItemContainer());
	}

	/**
	 * Adds a tab that shows a background resource instead of an image and has no panel. Taps go
	 * only to the caller's listener, so selectGroup is not called and the tab is not marked.
	 */
	public void addCustomGroup(String groupName, int thumbBackground, OnClickListener listener) {
		final LinearLayout layout;
		WeakReference<LinearLayout> groupContainerWeak  = groupContainerRef; 
		
		if (groupContainerWeak != null) {
			layout = groupContainerWeak.get();
		}else {
			layout = null;
		}
		
		if (groupName != null) {

			final GroupInfo info = new GroupInfo();
			info.name = groupName;

			LinearLayout groupView = (LinearLayout) inflater.inflate(R.layout.icon_group, null);

			FrameLayout thumbNailContainer = (FrameLayout) groupView.findViewById(R.id.thumbNailContainer);
			ImageView thumbView = (ImageView) groupView.findViewById(R.id.thumbView);
			TextView labelView = (TextView) groupView.findViewById(R.id.groupLabel);

			labelView.setText(info.name);
			thumbView.setBackgroundResource(thumbBackground);

			layout.addView(groupView);

			// 그룹에 대한 컨테이너를 만들어 놓고 관리한다 O
			groupViews.put(info.name, groupView);
			groups.add(info);
			thumbnailContainers.add(thumbNailContainer);
			// New tabs follow the current thumbnail setting, so a tab added after
			// setShowThumbnailView(false) also starts hidden.
			if (showThumbnails == false) {
				
				thumbNailContainer.setVisibility(View.GONE);
			}

			
			groupView.setOnClickListener(listener);
		}
	}

	/**
	 * Adds a tab whose panel is the caller's own view group, attached to the item FrameLayout and
	 * registered so viewItemList shows and hides it instead of building a grid. Tapping the tab
	 * selects the group.
	 */
	public void addCustomGroup(String groupName, int thumbBackground, ViewGroup groupContainer) {

		final LinearLayout layout;
		WeakReference<LinearLayout> groupContainerWeak  = groupContainerRef; 
		
		if (groupContainerWeak != null) {
			layout = groupContainerWeak.get();
		}else {
			layout = null;
		}
		
		final FrameLayout container;
		WeakReference<FrameLayout> itemContainerWeak  = itemContainerRef; 
		
		if (itemContainerWeak != null) {
			container = itemContainerWeak.get();
		}else {
			container = null;
		}
		
		if (groupName != null) {

			final GroupInfo info = new GroupInfo();
			info.name = groupName;

			LinearLayout groupView = (LinearLayout) inflater.inflate(R.layout.icon_group, null);

			FrameLayout thumbNailContainer = (FrameLayout) groupView.findViewById(R.id.thumbNailContainer);
			ImageView thumbView = (ImageView) groupView.findViewById(R.id.thumbView);
			TextView labelView = (TextView) groupView.findViewById(R.id.groupLabel);

			labelView.setText(info.name);
			thumbView.setBackgroundResource(thumbBackground);

			layout.addView(groupView);

			// 그룹에 대한 컨테이너를 만들어 놓고 관리한다 O
			groupViews.put(info.name, groupView);
			groups.add(info);
			thumbnailContainers.add(thumbNailContainer);
			if (showThumbnails == false) {
				
				thumbNailContainer.setVisibility(View.GONE);
			}

			// With a null groupContainer no panel is registered, so the first selection of this
			// name makes viewItemList build a grid from the editor's item list.
			if (groupContainer != null) {
				container.addView(groupContainer);

				groupContainers.put(groupName, groupContainer);
			}
			groupView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					selectGroup(info.name);
				}
			});
		}

	}

	/**
	 * Same as the overload above, except that taps go to the caller's listener instead of
	 * selectGroup.
	 */
	public void addCustomGroup(String groupName, int thumbBackground, ViewGroup groupContainer, OnClickListener listener) {
		final LinearLayout layout;
		WeakReference<LinearLayout> groupContainerWeak  = groupContainerRef; 
		
		if (groupContainerWeak != null) {
			layout = groupContainerWeak.get();
		}else {
			layout = null;
		}
		
		final FrameLayout container;
		WeakReference<FrameLayout> itemContainerWeak  = itemContainerRef; 
		
		if (itemContainerWeak != null) {
			container = itemContainerWeak.get();
		}else {
			container = null;
		}
		
		if (groupName != null) {

			final GroupInfo info = new GroupInfo();
			info.name = groupName;

			LinearLayout groupView = (LinearLayout) inflater.inflate(R.layout.icon_group, null);

			FrameLayout thumbNailContainer = (FrameLayout) groupView.findViewById(R.id.thumbNailContainer);
			ImageView thumbView = (ImageView) groupView.findViewById(R.id.thumbView);
			TextView labelView = (TextView) groupView.findViewById(R.id.groupLabel);

			labelView.setText(info.name);
			thumbView.setBackgroundResource(thumbBackground);

			layout.addView(groupView);

			// 그룹에 대한 컨테이너를 만들어 놓고 관리한다 O
			groupViews.put(info.name, groupView);
			groups.add(info);
			thumbnailContainers.add(thumbNailContainer);
			if (showThumbnails == false) {
				
				thumbNailContainer.setVisibility(View.GONE);
			}

			if (groupContainer != null) {
				container.addView(groupContainer);

				groupContainers.put(groupName, groupContainer);
			}
			groupView.setOnClickListener(listener);
		}
	}

	

	/**
	 * Adds a tab whose thumbnail is the item's local file. If the file is not downloaded yet, it
	 * is queued and shown when the task completes. Nothing happens if the name or item is null or
	 * the group strip has been released.
	 */
	public void addGroup(final String groupName, final ResourceItem item) {
		BookEditor bookEditor = resourceManagerRef.get();
		
		final LinearLayout layout;
		WeakReference<LinearLayout> groupContainerWeak  = groupContainerRef; 
		
		if (groupContainerWeak != null) {
			layout = groupContainerWeak.get();
		}else {
			layout = null;
		}
		
		if (groupName != null && item != null && layout != null) {
			final GroupInfo info = new GroupInfo();
			info.name = groupName;
			// The path is captured before any download so that the completion callback loads that
			// same path.
			info.path = item.getLocalFullPath();

			LinearLayout groupView = (LinearLayout) inflater.inflate(R.layout.icon_group, null);

			FrameLayout thumbNailContainer = (FrameLayout) groupView.findViewById(R.id.thumbNailContainer);
			final ImageView thumbView = (ImageView) groupView.findViewById(R.id.thumbView);
			TextView labelView = (TextView) groupView.findViewById(R.id.groupLabel);
			final ProgressBar progressBar = (ProgressBar) groupView.findViewById(R.id.progress);
			
			labelView.setText(groupName);
			progressBar.setVisibility(View.VISIBLE);
			
			
			if(item.isDownload()) {
				
				imageLoader.displayImage("file://" + info.path, thumbView, imageLoader.getOptionsRGB565());
				progressBar.setVisibility(View.INVISIBLE);
			}else {
				item.download(bookEditor.getResourceManager(), taskQueue, new TaskListener() {
					
					@Override
					public void onProgressUpdate(int progress, int total, Object data) {
						
					}
					
					@Override
					public void onTaskComplete(Object result) {
						imageLoader.displayImage("file://" + info.path, thumbView, imageLoader.getOptionsRGB565());
						progressBar.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onTaskStart() {
					}
					
				});
			}

			layout.addView(groupView);

			// 그룹에 대한 컨테이너를 만들어 놓고 관리한다 O
			groupViews.put(info.name, groupView);
			groups.add(info);
			thumbnailContainers.add(thumbNailContainer);
			if (showThumbnails == false) {
				
				thumbNailContainer.setVisibility(View.GONE);
			}

			groupView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					selectGroup(info.name);
				}
			});
		}
	}

	/**
	 * Adds a tab for an image already on disk, so there is no download or spinner handling. A null
	 * name or path, or a released strip, adds nothing.
	 */
	public void addGroup(String groupName, String path) {

		final LinearLayout layout;
		WeakReference<LinearLayout> groupContainerWeak  = groupContainerRef; 
		
		if (groupContainerWeak != null) {
			layout = groupContainerWeak.get();
		}else {
			layout = null;
		}
		
		if (groupName != null && path != null && layout != null) {
			final GroupInfo info = new GroupInfo();
			info.name = groupName;
			info.path = path;

			LinearLayout groupView = (LinearLayout) inflater.inflate(R.layout.icon_group, null);

			FrameLayout thumbNailContainer = (FrameLayout) groupView.findViewById(R.id.thumbNailContainer);
			ImageView thumbView = (ImageView) groupView.findViewById(R.id.thumbView);
			TextView labelView = (TextView) groupView.findViewById(R.id.groupLabel);

			labelView.setText(groupName);
			imageLoader.displayImage("file://" + path, thumbView, imageLoader.getOptionsRGB565());

			layout.addView(groupView);

			// 그룹에 대한 컨테이너를 만들어 놓고 관리한다 O
			groupViews.put(info.name, groupView);
			groups.add(info);
			thumbnailContainers.add(thumbNailContainer);
			if (showThumbnails == false) {
				
				thumbNailContainer.setVisibility(View.GONE);
			}

			groupView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					selectGroup(info.name);
				}
			});
		}
	}

	/**
	 * Switches to auto-fit columns. Only grids created after this call are affected, because
	 * viewItemList reads these values when it builds a grid. For example, a width of 80 with
	 * spacing 10 gives columns of at least 80 px that stretch to fill the row, with rows 10 px
	 * apart.
	 */
	public void enableInfinityGridColumn(float columnWidth, float columnSpacing) {
		this.numColumns = GridView.AUTO_FIT;
		this.gridColumnSpacing = columnSpacing;
		this.gridColumnWidth = columnWidth;
	}

	/**
	 * Makes every grid panel rebind its cells, for example after setSelectedItemResName, so the
	 * select boxes move. Panels that are not an AdapterView are skipped.
	 */
	public void invalidateItemView() {
		ViewGroup container;

		for (String key : groupContainers.keySet()) {
			container = groupContainers.get(key);
			if (container instanceof AdapterView) {
				AdapterView columns = (AdapterView) container;
				ItemAdapter adapter = (ItemAdapter) columns.getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Index into groups in add order. With 3 groups, pos 3 or -1 is ignored.
	 */
	public void selectGroup(int pos) {
		
		if (pos < groups.size() && pos > -1) {
			selectGroup(groups.get(pos).name);
		}
	}

	/**
	 * Does nothing if the context is gone, the name is unknown or the tab is already current.
	 * Otherwise it unmarks the previous tab (hides its select box and restores the label colour),
	 * marks the new tab, then shows its panel through viewItemList.
	 */
	public void selectGroup(String groupName) {
		
		final View currentView;
		
		Context context = contextRef.get();
		if(context == null){
			return;
		}

		currentView = groupViews.get(groupName);
		if (currentView != null) {
			// A repeated selection returns here without calling viewItemList, so the item area is
			// not refreshed.
			if (currentGroupView == currentView) {
				return;
			}

			if (currentGroupView != null) {
				currentGroupView.findViewById(R.id.selectBox).setVisibility(View.INVISIBLE);
				TextView label = (TextView) currentGroupView.findViewById(R.id.groupLabel);
				// 텍스트를 변경 한다 X
				label.setTextColor(context.getResources().getColor(R.color.sbook2_icon_label_textColor));
			}
			
			ImageView selectBox = (ImageView) currentView.findViewById(R.id.selectBox);
			TextView label = (TextView) currentView.findViewById(R.id.groupLabel);

			// 화살표를 보여준다 O
			selectBox.setVisibility(View.VISIBLE);
			// 텍스트를 변경 한다 X
			label.setTextColor(context.getResources().getColor(R.color.sbook2_icon_label_textColor_selected));
			// 열려 있는 리소스 아이템을 표현해야 한다 X
			currentGroupView = currentView;
			viewItemList(groupName);
		}
	}

	/**
	 * Affects only cells inflated afterwards; views that are already built keep their layout.
	 */
	public void setItemColumsResId(int resId) {
		this.itemLayoutResId = resId;
	}

	/**
	 * Read only when viewItemList creates a grid, so existing grids keep their column count.
	 */
	public void setNumsColums(int numsColumn) {
		this.numColumns = numsColumn;
	}

	/**
	 * Does not redraw anything by itself; call invalidateItemView so visible cells pick up the
	 * change.
	 */
	public void setSelectedItemResName(String resName) {
		this.selectedResName = resName;
	}

	/**
	 * Applies to every existing tab now and, through the flag, to tabs added later.
	 */
	public void setShowThumbnailView(boolean isShow) {
		this.showThumbnails = isShow;
		int visibility;

		if (this.showThumbnails) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		
		for (FrameLayout container : thumbnailContainers) {
			container.setVisibility(visibility);	
		}
	}

	/**
	 * Shows or hides the tab of the group named ChangeBackgroundActivity.STATIC_GROUPNAME[1], and
	 * only touches it when the visibility actually changes.
	 */
	public void setVisibilityOpacity(int visibility) {
		if (groupViews.containsKey(ChangeBackgroundActivity.STATIC_GROUPNAME[1])) {
			View opacity = groupViews.get(ChangeBackgroundActivity.STATIC_GROUPNAME[1]);
			if(opacity != null){
				if(opacity.getVisibility() != visibility)
					opacity.setVisibility(visibility);
			}
		}
		
	}

	/**
	 * Same group as above, but acts on its panel in the item area rather than its tab.
	 */
	public void setVisibilityOpacityLayout(int visibility){
		ViewGroup opacity = groupContainers.get(ChangeBackgroundActivity.STATIC_GROUPNAME[1]);
		if(opacity != null)
			opacity.setVisibility(visibility);
	}
	
	/**
	 * The int is stored in a float field and is rounded only when a grid in AUTO_FIT mode is
	 * built.
	 */
	public void setmGridColumnSpacing(int width) {
		this.gridColumnSpacing = width;
	}

	public void setmGridColumnWidth(int width) {
		this.gridColumnWidth = width;
	}

	/**
	 * Needs the editor, the item FrameLayout and the context, and returns if any of them is gone.
	 * It then hides every panel. A null name leaves all panels hidden. A known name has its panel
	 * shown; an unknown name gets a new GridView filled from the editor's item list for that
	 * group.
	 */
	public void viewItemList(String groupName) {
		
		ViewGroup container;
		BookEditor bookEditor = null;
		FrameLayout layout = null;
		Context context = null;
		
		WeakReference<BookEditor> bookEditorWeak = resourceManagerRef;
		if(bookEditorWeak != null){
			bookEditor = bookEditorWeak.get();
		}
		
		WeakReference<FrameLayout> itemContainerWeak  = itemContainerRef; 
		
		if (itemContainerWeak != null) {
			layout = itemContainerWeak.get();
		}
		
		
		WeakReference<Context> contextWeak = contextRef;
		if(contextWeak != null){
			context = contextWeak.get();
		}else{
			return;
		}
		

		if (bookEditor == null || layout == null || context == null) {
			return;
		}


		// Panels are stacked in the same FrameLayout, so hiding all of them before showing one
		// leaves exactly the chosen panel on screen.
		for (String key : groupContainers.keySet()) {
			container = groupContainers.get(key);
			container.setVisibility(View.INVISIBLE);
		}

		if (groupName == null) {
			return;
		}

		if (groupContainers.containsKey(groupName) == false) {
			// The grid is created with the application context, not the activity context held in
			// contextRef.
			GridView mGridColumns = new GridView(context.getApplicationContext());
			mGridColumns.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mGridColumns.setOnItemClickListener(itemClickListener);
			mGridColumns.setNumColumns(numColumns);

			if (numColumns == GridView.AUTO_FIT) {
				mGridColumns.setNumColumns(GridView.AUTO_FIT);
				// The float settings are rounded to whole pixels, so a width of 72.6 becomes 73.
				mGridColumns.setColumnWidth(Math.round(gridColumnWidth));
				mGridColumns.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				mGridColumns.setGravity(Gravity.CENTER);
				mGridColumns.setVerticalSpacing(Math.round(gridColumnSpacing));
			}

			layout.addView(mGridColumns);
			ItemAdapter mAdapter = new ItemAdapter(bookEditor.getResourceManager().getItemList(groupName));
			mGridColumns.setAdapter(mAdapter);

			// Registering the grid means the next selection of this name only makes it visible,
			// and invalidateItemView can reach its adapter.
			groupContainers.put(groupName, mGridColumns);
			groupAdapters.put(groupName, mAdapter);

		} else {
			ViewGroup viewGroup = groupContainers.get(groupName);
			viewGroup.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Ignores taps on items not yet downloaded. Otherwise it redraws the grid, records the item's
	 * file name as the selection, and hands the item to the container if that container still
	 * exists.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			ResourceItem item = (ResourceItem) adapterView.getAdapter().getItem(pos);

			if (item.isDownload() == false) {
				return;
			}

			if (adapterView instanceof GridView) {
				GridView columns = (GridView) adapterView;
				columns.invalidateViews();
			}
			selectedResName = item.getFileName();
			
			WeakReference<ResourceContainer> containerWeak = containerRef;
			if (containerWeak != null) {
				ResourceContainer container = containerWeak.get();
				if(container != null){
					container.selectResource(item);
				}
			}
			
		}
	};
}
