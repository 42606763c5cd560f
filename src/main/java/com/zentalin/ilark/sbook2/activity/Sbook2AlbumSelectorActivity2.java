/*
 * Picks an album and forwards to Sbook2SubImageSelector2 with startActivityForResult, passing
 * along the frame width and height from its own launching intent. Albums load as in the first
 * selector, including the automatic reopen of the last album or SNS source. When the sub-selector
 * returns OK with IMAGE_ADD set, the flag goes back to this activity's caller and the activity
 * finishes; an exit flag instead triggers a back press. It has no next-step routing or confirm
 * dialog, and back simply goes back.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.adapter.AlbumListAdapter;
import com.zentalin.ilark.sbook2.activity.editor.AlbumSourceSelector;
import com.zentalin.ilark.sbook2.activity.picker.SelectableItem;
import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.social.facebook.FacebookManager;
import app.social.instagram.InstagramManager;
import app.base.core.type.SnsType;
import app.book.core.util.DisplayUtils;

import java.util.ArrayList;

public class Sbook2AlbumSelectorActivity2 extends AppCompatActivity
		implements ImageSelectorView {
	
	public final static String INTENT_KEY 					= "selectedAlbum";
	public final static String INTENT_KEY_LOCATION 			= "location";
	/**
	 * Request code for every sub-selector launch; onActivityResult acts only on this code or
	 * Instagram's.
	 */
	public static int INTENT_REQUEST_CODE = 100;


	private GlobalConfig globalConfig;
	private Toolbar      toolbar;
	private GridView     albumGrid;
	private AlbumListAdapter albumAdapter;
	private ImageView    backgroundImg;
	private TextView tabPhone;
	private TextView tabExternal;
	private ListView externalImageList;
	private SelectableItem lastSelectedAlbum;
	private Intent subImageIntent = null;
	private int resumeCounter = 0;
	private BookEditor bookControl;
	private boolean portraitMode = true;
	
	private TextView noAlbumText;

	/**
	 * Read in init from the IMG_FRAME_W and IMG_FRAME_H extras, 0 when absent, and forwarded
	 * unchanged to the sub-selector.
	 */
	private float frameWidth;
	private float frameHeight;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);
		DisplayUtils.hideStatusBar(!portraitMode, this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);

		globalConfig = (GlobalConfig) getApplicationContext();
		
		setContentView(R.layout.activity_sbook2_image_selector);
		
		initToolbar();
		init();
		// Hides the status bar at creation in landscape, not only on later configuration changes.
		DisplayUtils.hideStatusBar(!portraitMode, this);


		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.load_img));
		progress.setCancelable(false);


		TaskListener imageLoadListener = new TaskListener() {
			/*** Called when loading starts. */
			@Override public void onTaskStart() {
				progress.show();
			}

			/*** Called with the progress value.
			 @param total
			 @param count*/
			@Override
			public void onProgressUpdate(final int total, final int count, final Object userdata) {

			}

			/*** Called with the processed result.*/
			@Override public void onTaskComplete(Object result) {
				progress.dismiss();

				// An empty list selects case -1, which only shows the no-album text.
				boolean enableAlbumAdapter = ((ArrayList) result).size() > 0;
				
				int resultType = 0;
				resultType = enableAlbumAdapter? 0 : -1;
				
				switch( resultType){
					case 0:

						//메시지 안보이게 처리
						
						backgroundImg.setVisibility(View.GONE);
						
						if(!(result instanceof ArrayList))
							return;
						
						ArrayList<AlbumInfo> albumList = (ArrayList<AlbumInfo>) result;
						
						if( result != null && albumList.size() > 0) {
							
							albumAdapter = new AlbumListAdapter(
									Sbook2AlbumSelectorActivity2.this,
									albumList);
							
							albumGrid.setAdapter(albumAdapter);
							
							
							// With no SNS source recorded, the last local album is reopened if
							// saved; otherwise the SNS type maps to a location code, for example
							// INSTARGRAM to 103.
							AlbumInfo obj = globalConfig.getLastSelectAlbumObj();
							
							
							SnsType type = globalConfig.getLastSelectSnsType();
							if (type == SnsType.NONE) {
								if (obj != null)
									goSubImageSelectorWithAlbum(obj);
							}
							else	{
								int location = 100;
								if (type == SnsType.KAKAOSTORY)
									location = 101;
								else if (type == SnsType.INSTARGRAM)
									location = 103;
								else if (type == SnsType.FACEBOOK)
									location = 102;
								else if (type == SnsType.WEB_ALBUM)
									location = 200;
					
								goSubImageSelectorActivity(location);
							}
						} else {
							
							showNoAlbumMsg();
						}
						
						break;
						
					case -1 :
						showNoAlbumMsg();
						break;
				}
			}
		};


		globalConfig.getCrImgLoader().loadAlbumList(imageLoadListener);
	}


	/*** Called by disposing the object. */
	@Override protected void onDestroy()
	{
		unInit();
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The first resume follows onCreate and is skipped; later resumes refresh the counts.
		if (resumeCounter != 0) {
			refreshSelectCount();
		}
		resumeCounter++;
	}

	/**
	 * Does nothing until both the book editor and the album adapter exist.
	 */
	public void refreshSelectCount() {
		if(bookControl != null && albumAdapter != null) {
			albumAdapter.updateSelectCount(bookControl.getSelectedImageManager());
			albumAdapter.notifyDataSetInvalidated();
		}
	}





	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		FacebookManager.onActivityResult(requestCode,resultCode,data);


		//지정된 INTENT CODE로 넘어온 경우에만 처리
		if (RESULT_OK == resultCode) {
			if (INTENT_REQUEST_CODE == requestCode) {
				// An OK result without data is ignored.
				if (data != null ) {

					boolean imageAdded = data.getBooleanExtra("IMAGE_ADD", false);
					// When both flags are set, IMAGE_ADD wins and the exit request is not handled.
					boolean exitRequest = data.getBooleanExtra(Sbook2SubImageSelector2.INTENT_KEY_IMAGE_SELECT_EXIT, false);
					if (imageAdded) {
						// Reuses the launching intent, so the caller gets back its own extras plus
						// IMAGE_ADD.
						Intent result = getIntent();
						result.putExtra("IMAGE_ADD", imageAdded);

						setResult(RESULT_OK, result);
						finish();
					} else if (exitRequest) {
						// The exit request is handled as an ordinary back press, which finishes
						// this screen.
						onBackPressed();
					}
				}
			}
			else if ( requestCode == InstagramManager.INTENT_REQUEST_CODE ) {
				goSubImageSelectorActivity(103);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Plain back navigation with no confirmation.
		super.onBackPressed();
	}
	

	private void init()
	{
		backgroundImg = (ImageView) findViewById(R.id.backgroundImg);
		
		noAlbumText = (TextView) findViewById(R.id.noalbumText);

		Intent intent = getIntent();
		// Missing extras become 0.0f, and these values are passed to the sub-selector as they are.
		frameWidth = intent.getFloatExtra("IMG_FRAME_W", 0.0f);
		frameHeight = intent.getFloatExtra("IMG_FRAME_H", 0.0f);
		
		albumGrid = (GridView) findViewById(R.id.albumGrid);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				if (albumAdapter != null) {
					try {
						// Marks the new item, opens the sub-selector, clears the previous
						// selection, and stores the item globally for the next launch.
						SelectableItem clickedItem= (SelectableItem) albumAdapter.getItem(position);
						AlbumInfo albumInfo = (AlbumInfo) clickedItem;

						clickedItem.setIsSelect(true);
						goSubImageSelectorWithAlbum(albumInfo);
						if (lastSelectedAlbum != null)
							lastSelectedAlbum.setIsSelect(false);
						albumGrid.invalidateViews();

						lastSelectedAlbum = clickedItem;

						globalConfig.setLastSelectAlbumObj(clickedItem);
					} catch (ClassCastException ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		tabPhone = (TextView) findViewById(R.id.tabPhone);

		tabExternal = (TextView) findViewById(R.id.tabExternal);
		externalImageList = (ListView) findViewById(R.id.externalImageList);
		
        bookControl = globalConfig.getBookControl() ;
        AlbumSourceSelector controller = new AlbumSourceSelector(this);
		
	}


	private void initToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar_sbook2_imageselector);

		View backBtn = toolbar.findViewById(R.id.actionPrev);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
	}
	
	
	private void goSubImageSelectorWithAlbum(AlbumInfo albumInfo)
	{
		if( albumInfo != null) {

			if (subImageIntent == null) {
				// Created once and reused, so extras set by earlier launches remain unless
				// overwritten.
				subImageIntent = new Intent(this, Sbook2SubImageSelector2.class);
			}

			subImageIntent.putExtra(INTENT_KEY, albumInfo);

			subImageIntent.putExtra("IMG_FRAME_W", frameWidth);
			subImageIntent.putExtra("IMG_FRAME_H", frameHeight);
			subImageIntent.putExtra(INTENT_KEY_LOCATION, 100);
			
			// Started for a result so the IMAGE_ADD and exit flags come back to onActivityResult.
			startActivityForResult(subImageIntent, INTENT_REQUEST_CODE);
		} else {
			
			String message =  "앨범 정보가 없습니다. ";
			
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			
		}
	}
	@Override
	public void goSubImageSelectorActivity(int location) {


		if (subImageIntent == null) {
			subImageIntent = new Intent(this, Sbook2SubImageSelector2.class);
		}
		subImageIntent.putExtra(INTENT_KEY_LOCATION, location);

		subImageIntent.putExtra("IMG_FRAME_W", frameWidth);
		subImageIntent.putExtra("IMG_FRAME_H", frameHeight);
		startActivityForResult(subImageIntent, INTENT_REQUEST_CODE);
	}


	@Override 
	public TextView getTabPhone(){ return tabPhone; }

	@Override 
	public TextView getTabExternal(){ return tabExternal; }

	@Override
	public GridView getAlbumListGridView(){ return albumGrid; }

	@Override
	public ListView getExternalImageList(){ return externalImageList; }


	public void showNoAlbumMsg(){
		noAlbumText.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears references on destroy, the final step before the superclass's onDestroy.
	 */
	private void unInit() {
		toolbar             = null;

		albumGrid           = null;
		albumAdapter        = null;
		globalConfig        = null;
		
		lastSelectedAlbum   = null;
		subImageIntent      = null;
		bookControl			= null;
		noAlbumText			= null;
		backgroundImg       = null;
	}
}
