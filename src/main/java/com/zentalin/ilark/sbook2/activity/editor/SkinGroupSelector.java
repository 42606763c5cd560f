/*
 * Shows skin groups as a row of tappable labels and, for the selected group, a grid of skin items,
 * building on the group and item bookkeeping of ResourceGroupManager. Both constructors load six
 * group names from resources and map each to a FrameGroup. viewItemList hides every cached grid,
 * then shows the cached grid for the name or builds and caches a new one. A new grid takes its
 * items from the downloader's frame-count lists for mapped names, or from its per-group lists for
 * any other name. The downloader and the other collaborators are held through weak references, so
 * viewItemList does nothing once any of them is gone.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.image.util.SkinDownloader;
import app.image.util.SkinDownloader.FrameGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SkinGroupSelector extends ResourceGroupManager {
	public WeakReference<SkinDownloader> skinSampleFileDownloaderRef =null; 
	/**
	 * The index order matters: the constructors map index 0 to CURRENT_DESIGN through index 5 to
	 * NINE_ALPHA.
	 */
	public ArrayList<String> groupNames = new ArrayList<String>();
	
	/**
	 * Keyed by the localized group name. If two resource names were equal, the later put would
	 * replace the earlier mapping.
	 */
	public HashMap< String, FrameGroup> gropNameMappingTable= 
			new HashMap<String, SkinDownloader.FrameGroup>();
	
	
	public ArrayList<String> getGroupNames() {
		return groupNames;
	}
	public SkinGroupSelector(Context context, ResourceContainer resourceContainer, BookEditor bookEditor) {
		super(context, resourceContainer, bookEditor );
		String[] skinGroupNamesStr = {
				context.getString(R.string.skinchange_grop_name1),
				context.getString(R.string.skinchange_grop_name2),
				context.getString(R.string.skinchange_grop_name3),
				context.getString(R.string.skinchange_grop_name4),
				context.getString(R.string.skinchange_grop_name5),
				context.getString(R.string.skinchange_grop_name6),
				
		};
		for(String gropeName : skinGroupNamesStr ){
			groupNames.add(gropeName);
		}
		gropNameMappingTable.put(groupNames.get(0), FrameGroup.CURRENT_DESIGN);
		gropNameMappingTable.put(groupNames.get(1), FrameGroup.ONE_TWO);
		gropNameMappingTable.put(groupNames.get(2), FrameGroup.THREE_FOUR);
		gropNameMappingTable.put(groupNames.get(3), FrameGroup.FIVE_SIX);
		gropNameMappingTable.put(groupNames.get(4), FrameGroup.SEVEN_EIGHT);
		gropNameMappingTable.put(groupNames.get(5), FrameGroup.NINE_ALPHA);
		// The downloader comes from the editor here, while the second constructor takes it
		// directly.
		skinSampleFileDownloaderRef = new WeakReference<SkinDownloader>(bookEditor.getSkinSampleFileDownLoadManager());
		
	}
	public SkinGroupSelector(Context context, ResourceContainer resourceContainer, BookEditor resourceManager,
			SkinDownloader skinDownloader) {
		super(context, resourceContainer, resourceManager);
		String[] skinGroupNamesStr = {
				context.getString(R.string.skinchange_grop_name1),
				context.getString(R.string.skinchange_grop_name2),
				context.getString(R.string.skinchange_grop_name3),
				context.getString(R.string.skinchange_grop_name4),
				context.getString(R.string.skinchange_grop_name5),
				context.getString(R.string.skinchange_grop_name6),
				
		};
		for(String gropeName : skinGroupNamesStr ){
			groupNames.add(gropeName);
		}
		
		gropNameMappingTable.put(groupNames.get(0), FrameGroup.CURRENT_DESIGN);
		gropNameMappingTable.put(groupNames.get(1), FrameGroup.ONE_TWO);
		gropNameMappingTable.put(groupNames.get(2), FrameGroup.THREE_FOUR);
		gropNameMappingTable.put(groupNames.get(3), FrameGroup.FIVE_SIX);
		gropNameMappingTable.put(groupNames.get(4), FrameGroup.SEVEN_EIGHT);
		gropNameMappingTable.put(groupNames.get(5), FrameGroup.NINE_ALPHA);
		
		skinSampleFileDownloaderRef = new WeakReference<SkinDownloader>(skinDownloader);
				
				
	}
	public void addGroup(String name) {
		LinearLayout contianer = null;
		// The group is skipped without notice if the name is null or the container has been
		// collected.
		if(  groupContainerRef != null){
			contianer= groupContainerRef.get();
		}
		if(name != null && contianer != null){
			final GroupInfo groupInfo = new GroupInfo();
			groupInfo.name = name;
			
			LinearLayout groupLayout = (LinearLayout) inflater.inflate(R.layout.skin_group, null);
			TextView groupTxt = (TextView)groupLayout.findViewById(R.id.groupLabel);
			groupTxt.setText(groupInfo.name);
			contianer.addView(groupLayout);
			
			// Registered by name both for view lookup and in the group list, so the click handler
			// can select the group by name alone.
			groupViews.put(groupInfo.name, groupLayout);
			groups.add(groupInfo);
			groupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGroup(groupInfo.name );
				}
			});
		}
	}

	@Override
	public void invalidateItemView() {
		
		// Each cached grid's adapter must be an ItemAdapter, because the cast below fails on any
		// other adapter type.
		Iterator<String> iter = this.groupContainers.keySet().iterator();
		while( iter.hasNext() ){
			ItemAdapter adapter = (ItemAdapter)((GridView)this.groupContainers.get( iter.next() )).getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void viewItemList(String name) {
		FrameLayout contianer = null;
		if(  itemContainerRef != null){
			contianer= itemContainerRef.get();
		}
		BookEditor resourceManager = null;
		if(  resourceManagerRef != null){
			resourceManager= resourceManagerRef.get();
		}
		
		Context context = null;
		if(  contextRef != null){
			context= contextRef.get();
		}
		
		SkinDownloader skinSampleFileDownloader = null;
		if(  skinSampleFileDownloaderRef != null){
			skinSampleFileDownloader= skinSampleFileDownloaderRef.get();
		}
		
		// Each weak reference is read once into a local, and any null or collected target skips
		// the whole update.
		if(contianer != null
				&& resourceManager != null
				&& context != null
				&& skinSampleFileDownloader != null)
		{
			Iterator<String> iter = this.groupContainers.keySet().iterator();
			while( iter.hasNext() ){
				
				(this.groupContainers.get( iter.next() )).setVisibility(View.INVISIBLE);
			}
			
			
			if ( groupContainers.containsKey( name )  ) {
				this.groupContainers.get(name).setVisibility(View.VISIBLE);
			}else {
				GridView listView = new GridView(context.getApplicationContext());
				
				listView.setNumColumns(numColumns);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				listView.setLayoutParams(params);
				listView.setOnItemClickListener(itemClickListener);
				listView.setNumColumns(numColumns);

				// The value -1 asks for auto-fit columns, with a fixed column width, stretching
				// and vertical spacing, replacing the column count set above.
				if (numColumns == -1) {
					listView.setNumColumns(GridView.AUTO_FIT);
					listView.setColumnWidth(Math.round(gridColumnWidth));
					listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					listView.setGravity(Gravity.CENTER);
					listView.setVerticalSpacing(Math.round(gridColumnSpacing));
				}
				contianer.addView(listView);
			
				if( name != null ){
					
					if ( !groupContainers.containsKey( name )  ) {
						ArrayList items = null;
						
						// For example, the first resource name maps to CURRENT_DESIGN, and its
						// items come from the downloader's frame-count lists. A name outside the
						// six uses the downloader's per-group lists instead.
						if( gropNameMappingTable.containsKey(name)  ){
							FrameGroup frameGroup = gropNameMappingTable.get(name);
							
							items =   skinSampleFileDownloader.getFrameCountItemLists().get(frameGroup);
						}else{
							items =   skinSampleFileDownloader.getGroupItemList().get(name);
						}
						ItemAdapter adapter =  new ItemAdapter(items);
						listView.setAdapter(adapter);
						// Cached by name so later calls only toggle visibility instead of building
						// the grid again.
						groupContainers.put(name, listView);
						groupAdapters.put(name, adapter);
						
					}else {
						groupContainers.get(name).setVisibility(View.VISIBLE);
					}
				}
					
			}
		}
	}

	public void setSkinSampleFileDownloader(SkinDownloader skinSampleFileDownloader ) {
		// A null argument keeps the previous reference.
		if(skinSampleFileDownloader != null ){
			this.skinSampleFileDownloaderRef = new WeakReference<SkinDownloader>(skinSampleFileDownloader);
		}
	}
	
	
}
