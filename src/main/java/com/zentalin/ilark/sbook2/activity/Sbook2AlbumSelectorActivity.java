/*
 * Shows a grid of photo albums loaded asynchronously by the app's image loader, then opens a
 * sub-image selector either for a tapped album or automatically for the album or SNS source
 * recorded in the shared GlobalConfig. nextActivity chooses the follow-up screen from GlobalConfig
 * editor flags: print options, book title, smart build or the editor, in one case through a yes/no
 * auto-adjust dialog. A static two-slot activityStack, with this activity stored in slot 0 during
 * onCreate, lets finishImageSelectActivity and closeAllActivities finish every registered screen
 * at once. Back presses ask for confirmation before closing that stack.
 */
package com.zentalin.ilark.sbook2.activity;

import android.app.Activity;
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

import com.zentalin.ilark.activities.SmartBuildActivity;
import com.zentalin.ilark.activities.listener.NextStepListener;
import com.zentalin.ilark.activities.printseditor.PrintsOptionActivity;
import com.zentalin.ilark.bean.AlbumInfo;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.adapter.AlbumListAdapter;
import com.zentalin.ilark.sbook2.activity.editor.AlbumSourceSelector;
import com.zentalin.ilark.sbook2.activity.picker.SelectableItem;
import com.zentalin.stopbook.R;

import app.calendar.BookEditor;
import app.calendar.TaskListener;
import app.book.core.editor.dialog.ConfirmDialog;
import app.social.facebook.FacebookManager;
import app.social.instagram.InstagramManager;
import app.base.core.type.SnsType;
import app.book.core.util.DisplayUtils;

import java.util.ArrayList;

public class Sbook2AlbumSelectorActivity extends AppCompatActivity
		implements ImageSelectorView {
	
	/**
	 * Extra key under which the chosen AlbumInfo is passed to the sub-image selector.
	 */
	public final static String INTENT_KEY 					= "selectedAlbum";
	/**
	 * Extra key for an int source code: 100 for a local album, and 101, 102, 103 or 200 for the
	 * SNS and web sources mapped in onTaskComplete.
	 */
	public final static String INTENT_KEY_LOCATION 			= "location";
	/**
	 * When true on the launching intent, onCreate skips the album UI, runs nextActivity and
	 * finishes at once.
	 */
	public static final String INTENT_KEY_GO_NEXT_ACTIVITY = "goNextActivity";
	
	private GlobalConfig globalConfig;
	private Toolbar      toolbar;
	private GridView     albumGrid;
	private AlbumListAdapter albumAdapter;
	private ImageView    backgroundImg;
	private TextView tabPhone;
	private TextView tabExternal;
	private ListView externalImageList;
	private SelectableItem lastSelectedAlbum;
	/**
	 * Static, and recomputed on every onCreate: true only when neither the multi fancy editor nor
	 * the print editor mode is on.
	 */
	public static boolean SHOW_MAX_SELECT_MESSAGE = true;
	/**
	 * Created lazily and reused by both launch methods, so extras put by one call stay on it for
	 * later calls unless overwritten.
	 */
	private Intent subImageIntent = null;
	/**
	 * Counts onResume calls so the first resume, which follows onCreate, skips the select-count
	 * refresh.
	 */
	private int resumeCount = 0;
	private BookEditor bookControl;
	private boolean portraitMode = true;
	
	private TextView noAlbumText;
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Re-reads orientation on each configuration change and hides the status bar only in
		// landscape.
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);
		DisplayUtils.hideStatusBar(!portraitMode, this);
	}
	
	/**
	 * Static, shared across instances; every non-null slot is finished by
	 * finishImageSelectActivity and closeAllActivities.
	 */
	public static Activity[] activityStack = new Activity[2];
	private ConfirmDialog closeEditDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		portraitMode = DisplayUtils.isDisplayPortraitMode(this);
		// Registered before the early exit below, so a later finishImageSelectActivity call can
		// also reach this instance.
		activityStack[0] = this;
		
		globalConfig = (GlobalConfig) getApplicationContext();

		// Set before the early-exit branch, so the flag is current even when no UI is shown.
		SHOW_MAX_SELECT_MESSAGE =  !globalConfig.isMultiFancyEditor() && !globalConfig.isPrintEditor();
		
		// Fast path: returning here skips setContentView, so no views are bound and unInit later
		// only clears null fields.
		if(getIntent().getBooleanExtra(INTENT_KEY_GO_NEXT_ACTIVITY, false)) {
			nextActivity();
			finish();
			return;
		}
		
		setContentView(R.layout.activity_sbook2_image_selector);
		initToolbar();
		init();

		// Non-cancelable, so the user cannot reach the grid before the album list arrives; shown
		// in onTaskStart, dismissed in onTaskComplete.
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

				// An empty list selects case -1, which only shows the no-album text and leaves the
				// background image visible.
				boolean enableAlbumAdapter = ((ArrayList) result).size() > 0;
				
				int resultType = enableAlbumAdapter? 0 : -1;

				switch( resultType){
					case 0:

						//메시지 안보이게 처리
						
						backgroundImg.setVisibility(View.GONE);
						
						if(!(result instanceof ArrayList))
							return;
						
						ArrayList<AlbumInfo> albumList = (ArrayList<AlbumInfo>) result;
						
						if( result != null && albumList.size() > 0) {
							
							albumAdapter = new AlbumListAdapter(
									Sbook2AlbumSelectorActivity.this,
									albumList);
							
							albumGrid.setAdapter(albumAdapter);
							
							
							// Resumes where the user left off: with no SNS source recorded, the
							// last local album is reopened if one was saved; otherwise the
							// recorded SNS type decides the location.
							AlbumInfo obj = globalConfig.getLastSelectAlbumObj();
							
							
							SnsType type = globalConfig.getLastSelectSnsType();
							if (type == SnsType.NONE) {
								if (obj != null)
									goSubImageSelectorWithAlbum(obj);
							}
							else	{
								// Defaults to 100 for any SNS type not listed; for example
								// FACEBOOK gives 102, which is passed to
								// goSubImageSelectorActivity.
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
		// Later resumes, such as returning from the sub-selector, refresh each album's
		// selected-image count from the book editor and redraw the grid.
		if(resumeCount != 0 && bookControl != null && albumAdapter != null) {
			albumAdapter.updateSelectCount(bookControl.getSelectedImageManager());
			albumAdapter.notifyDataSetInvalidated();
		}
		resumeCount++;
	}


	/**
	 * Smart photobook step: new work with a title or author macro goes to the title screen, other
	 * new work goes straight to smart build, and existing work opens the editor.
	 */
	class SmartPhotobookNextStep implements NextStepListener {
		@Override
		public void nextActivity() {
			if(globalConfig.isNewwork()) {
				if(bookControl.isExistTitleMacro() || bookControl.isExistAuthorMacro())
					goBookTitleActivity();
				else
					goSmartBuildActivity();
			} else {
				goEditActivity();
			}
		}
	}

	/**
	 * Same routing as the smart path, except new work without macros asks through the auto-adjust
	 * dialog whether to smart-build or to edit.
	 */
	class DefaultNextStep implements NextStepListener {
		@Override
		public void nextActivity() {
			if(globalConfig.isNewwork()) {
				if(bookControl.isExistTitleMacro() || bookControl.isExistAuthorMacro())
					goBookTitleActivity();
				else {
					showAutoAdjustDialog();
				}
			} else {
				goEditActivity();
			}
		}
	}

	/**
	 * Opens print options, then finishes every screen held in activityStack.
	 */
	class PrintNextStep implements NextStepListener {
		@Override
		public void nextActivity() {
			
			Intent intent = new Intent(Sbook2AlbumSelectorActivity.this, PrintsOptionActivity.class);
			startActivity(intent);
			finishImageSelectActivity();
		}
	}

	/**
	 * Edit mode only closes the selection screens; otherwise print mode takes priority over smart
	 * photobook mode, and any other mode uses the default step.
	 */
	public void nextActivity() {
		if(globalConfig.isEditMode()) {
			finishImageSelectActivity();
		} else {
			NextStepListener listener = null;
			if(globalConfig.isPrintEditor()) {
				listener = new PrintNextStep();
			} else if(globalConfig.isSmartPhotobookEditor()) {
				listener = new SmartPhotobookNextStep();
			} else
				listener = new DefaultNextStep();
			listener.nextActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is passed to the Facebook manager first, whatever its request code.
		FacebookManager.onActivityResult(requestCode,resultCode,data);
		
		if (resultCode == RESULT_OK) {
			// After Instagram returns OK, opens the sub-selector with Instagram's location code
			// 103.
			if ( requestCode == InstagramManager.INTENT_REQUEST_CODE ) {
				goSubImageSelectorActivity(103);
			}
		}
	
	}

	private void init() {
		backgroundImg = (ImageView) findViewById(R.id.backgroundImg);
		
		noAlbumText = (TextView) findViewById(R.id.noalbumText);
		
		albumGrid           = (GridView) findViewById(R.id.albumGrid);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				AlbumInfo albumInfo;
                SelectableItem clickedItem;
				
				// Clicks before the album list has loaded do nothing.
				if(albumAdapter != null)
					try
					{
						// Marks the new item before clearing the previous one, then stores it
						// globally so the next launch can reopen this album automatically.
						clickedItem = (SelectableItem) albumAdapter.getItem(position);
						albumInfo = (AlbumInfo)clickedItem ;

						clickedItem.setIsSelect(true);
						goSubImageSelectorWithAlbum(albumInfo);
						if (lastSelectedAlbum != null)
							lastSelectedAlbum.setIsSelect(false);
						albumGrid.invalidateViews();
						
						lastSelectedAlbum = clickedItem ;
						
						globalConfig.setLastSelectAlbumObj(clickedItem);
					}
					catch (ClassCastException ex)
					{
						ex.printStackTrace();
					}
			}
		});

		tabPhone = (TextView) findViewById(R.id.tabPhone);

		tabExternal = (TextView) findViewById(R.id.tabExternal);
		externalImageList = (ListView) findViewById(R.id.externalImageList);
		
        bookControl = globalConfig.getBookControl() ;
        // Constructed with this activity as its ImageSelectorView; the instance is not kept in a
        // field.
        AlbumSourceSelector controller = new AlbumSourceSelector(this);

		
	}


	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_sbook2_imageselector);
		View backBtn = toolbar.findViewById(R.id.actionPrev);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toolbar back button goes through onBackPressed, so it also shows the close
				// confirmation.
				onBackPressed();
			}
		});
	}
	
	private void goEditActivity() {
		Intent intent = new Intent(this, Sbook2EditActivity.class);
		startActivity(intent);
	}

	private void goBookTitleActivity() {
		Intent intent = new Intent(this, BookTitleActivity.class);
		startActivity(intent);
	}

	private void goSmartBuildActivity() {
		Intent intent = new Intent(this, SmartBuildActivity.class);
		startActivity(intent);
	}


	private void goSubImageSelectorWithAlbum(AlbumInfo albumInfo)
	{
		if( albumInfo != null) {

			if (subImageIntent == null) {
				subImageIntent = new Intent(this, Sbook2SubImageSelectorActivity.class);
			}
			// REORDER_TO_FRONT brings an existing sub-selector instance forward instead of
			// stacking a new one.
			subImageIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			subImageIntent.putExtra(INTENT_KEY, albumInfo);
			subImageIntent.putExtra(INTENT_KEY_LOCATION, 100);
			
			// Starts from the editor mode; any exception from the smart-placement check leaves
			// this default in place.
			boolean showBookRenderer = globalConfig.isBookEditor() || globalConfig.isCalendarEditor();
			
			try {
				// 자동 배치가 가능하면 북 렌더러를 표시하지 않는다.
				if (bookControl.isEnableSmartPutImage())
					showBookRenderer = false;
			} catch (Exception e) {
				
			}
			
			subImageIntent.putExtra("showBookRenderer",showBookRenderer);
			
			startActivity(subImageIntent);
		} else {
			
			// Reached when no album is passed, for example when a tapped item fails the cast.
			String message =  "앨범 정보가 없습니다. ";
			
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			
		}
	}
	@Override
	public void goSubImageSelectorActivity(int location) {
		
		if (subImageIntent == null) {
			subImageIntent = new Intent(this, Sbook2SubImageSelectorActivity.class);
		}
		subImageIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		subImageIntent.putExtra(INTENT_KEY_LOCATION, location);
		
		// Unlike the album path, the smart-placement override is not applied here.
		boolean showBookRenderer = globalConfig.isBookEditor() || globalConfig.isCalendarEditor();
		subImageIntent.putExtra("showBookRenderer",showBookRenderer);
		
		startActivity(subImageIntent);
	}

	private void createAutoAdjustDialog() {
		// Built once and reused: "no" opens the editor and "yes" opens smart build, and both then
		// finish the selection screens.
		if( autoAdjustDialog == null){
			String message = "사진 자동 조정 기능을 사용하겠습니까? \n 이 기능은 얼굴을 탐지하여 사진의 위치를 자동으로 조정합니다.";
			autoAdjustDialog = new ConfirmDialog(this);
			autoAdjustDialog.setContent(message);
			autoAdjustDialog.setLeftButtonClickListener("아니오",
					this::onAutoAdjustCancelClick);
			autoAdjustDialog.setRightButtonClickListener("예",
					this::onAutoAdjustConfirmClick);
		}
	}
	
	private void onAutoAdjustCancelClick(View v) {
		if(autoAdjustDialog != null) autoAdjustDialog.dismiss();
		goEditActivity();
		
		finishImageSelectActivity();
	}
	
	private void onAutoAdjustConfirmClick(View v) {
		if(autoAdjustDialog != null) autoAdjustDialog.dismiss();

		goSmartBuildActivity();

		finishImageSelectActivity();
	}
	
	private ConfirmDialog autoAdjustDialog;
	private void showAutoAdjustDialog() {
		createAutoAdjustDialog();
		autoAdjustDialog.show();
	}

	/**
	 * Built once; cancel only dismisses it, and confirm finishes every activity in the stack.
	 */
	private void showCloseEditDialog(){
		if(closeEditDialog == null) {
			closeEditDialog = new ConfirmDialog(this);
			closeEditDialog.setTitle(getString(R.string.app_name));
			closeEditDialog.setContent(getString(R.string.close_edit_message));
			closeEditDialog.setLeftButtonClickListener(getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							closeEditDialog.dismiss();
						}
					});
			closeEditDialog.setRightButtonClickListener(getString(R.string.confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							closeEditDialog.dismiss();
							closeAllActivities();
						}
					});
		}
		closeEditDialog.show();
	}

	private void closeAllActivities() {
		if(activityStack != null && activityStack.length > 0) {
			// Finishes from the last slot down to slot 0.
			for(int i = activityStack.length - 1; i > -1; i--) {
				Activity activity = activityStack[i];
				if(activity != null) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		showCloseEditDialog();
	}


	/**
	 * Static, so it can run without an instance; sets RESULT_OK on each screen before finishing it
	 * and ignores any exception.
	 */
	public static void finishImageSelectActivity()
	{
		try
		{
			if( activityStack != null) {
				for (Activity activity : activityStack) {
					if (activity != null) {
						activity.setResult(RESULT_OK);
						activity.finish();
					}
				}
			}
		}
		catch (Exception ex)
		{
		}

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
	 * Clears references on destroy; fields read after this call are null.
	 */
	public void unInit() {
		toolbar             = null;
		backgroundImg       = null;
		albumGrid           = null;
		albumAdapter        = null;
		globalConfig        = null;
		
		lastSelectedAlbum   = null;
		subImageIntent      = null;
		bookControl			= null;
		noAlbumText			= null;
	}
}
