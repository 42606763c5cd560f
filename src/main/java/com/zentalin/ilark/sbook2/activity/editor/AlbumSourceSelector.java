/*
 * Lets the user switch an image-selector screen between the phone album grid and a list of
 * external photo sources, and starts the chosen source's login flow. The constructor pulls the tab
 * and list views from the host, which must also be an Activity, builds the source list and hands
 * that same list object to the adapter. Tapping a row opens a confirm dialog, and confirming
 * dispatches on the row's SnsType to a Kakao, Facebook, Instagram or web-album handler. Each
 * handler ends by asking the host to open its sub selector with a request code, either at once or
 * after a successful login.
 */
package com.zentalin.ilark.sbook2.activity.editor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.ImageSelectorView;
import com.zentalin.stopbook.R;

import album.config.AlbumConfig;
import app.calendar.TaskListener;
import app.social.facebook.FacebookManager;
import app.social.instagram.InstagramManager;
import app.social.kakao.KakaoLoginListener;
import app.social.kakao.KakaoManager;
import app.base.core.type.SnsType;
import app.book.core.editor.dialog.ConfirmDialog;
import lib.common.app.util.ImageLoader;

import java.util.ArrayList;

public class AlbumSourceSelector {

	public enum Tab{
		INTERNAL,EXTERNAL
	}
	/**
	 * Both the view provider and the object cast to the Activity below, so the host passed in must
	 * be an Activity as well.
	 */
	private ImageSelectorView host;
	
	private Activity activity;
	private TextView phoneTab;
	private TextView externalTab;
	private GridView albumGridView;
	private ListView externalImageList;  

	private int selectedTextColor;
	private int selectedBackgroundColor;
	private int disabledTextColor;
	private int disabledBackgroundColor;
	/**
	 * Shared with the adapter as one list object, so a list position from a click indexes this
	 * list directly.
	 */
	ArrayList<SourceItem> items = new ArrayList<SourceItem>();
	private ImageLoader imageLoader;
	
	private KakaoLoginListener loginListener;
	private KakaoManager loginManager;
	
	public AlbumSourceSelector(ImageSelectorView host) {
		this.activity = (Activity)host;
		this.host = host;
		this.phoneTab = host.getTabPhone();
		this.externalTab = host.getTabExternal();
		this.albumGridView = host.getAlbumListGridView();
		this.externalImageList = host.getExternalImageList();
		
		selectedTextColor = activity.getResources().getColor(R.color.sbook2_albumselector_tab_font_color);
		selectedBackgroundColor = activity.getResources().getColor(R.color.sbook2_albumselector_tab_background);
		disabledTextColor = activity.getResources().getColor(R.color.sbook2_albumselector_tab_font_color_disable);
		disabledBackgroundColor = activity.getResources().getColor(R.color.sbook2_albumselector_tab_background_disable);
		
		imageLoader = new ImageLoader(activity.getApplicationContext());
		
		// Sets the starting colours and visibility before the click listeners exist, so the phone
		// tab starts selected.
		selectTab(Tab.INTERNAL);
		phoneTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(Tab.INTERNAL);
			}
		});
		
		externalTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(Tab.EXTERNAL);
			}
		});
	
		// The callbacks read the loginManager field when they run, not when they are created, so
		// assigning it after this block still works.
		loginListener = new KakaoLoginListener() {
			
			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				Log.d("dev", "onSessionClosed");
				// A closed session, no sign-up or a failed login each send the user to the Kakao
				// login screen; only a success opens the sub selector.
				loginManager.redirectLoginActivity(activity);
			}
			
			@Override
			public void onNotSignedUp() {
				Log.d("dev", "onNotSignedUp");
				loginManager.redirectLoginActivity(activity);
			}
			
			@Override
			public void onLoginSuccess(MeV2Response response) {
				Log.d("dev", "onLoginSuccess");
				host.goSubImageSelectorActivity(101);
			}
			
			@Override
			public void onLoginFailure(ErrorResult errorResult) {
				Log.d("dev", "onLoginFailure");
				loginManager.redirectLoginActivity(activity);
			}

			@Override
			public void onCompleteLogout() {
				Log.d("dev", "onNotSignedUp");
			}

		};
		
		loginManager = new KakaoManager();
		
		// Fills the list before the adapter wraps it, so the first layout already shows every
		// source.
		buildSourceList();
		
		externalImageList.setAdapter(new AlbumSourceAdapter(items));
		
		externalImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showConfirmDialog(position);
			}
		});
	}
	
	/**
	 * If a session already exists the sub selector opens directly; otherwise login is started and
	 * only onSuccess opens it, while cancel and error leave the screen as it is.
	 */
	private void loginFacebook() {
		FacebookManager manager = new FacebookManager(activity,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						host.goSubImageSelectorActivity(102);
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException exception) {

					}
				});
		if (manager.isLogin() ) {
			host.goSubImageSelectorActivity(102);
			
		} else {
			manager.login(activity);
		}
	}

	/**
	 * The check reports back through onTaskComplete, whose result must be an Integer: 0 opens the
	 * sub selector, and any other value starts login instead.
	 */
	private void loginInstagram() {
		final InstagramManager manager = InstagramManager.getInstance(activity.getApplicationContext());
		manager.isLogin(new TaskListener(){
			@Override
			public void onTaskStart() {}
	
			@Override
			public void onTaskComplete(Object result) {
				int status = ((Integer)result).intValue();
				if (status == 0) {
					host.goSubImageSelectorActivity(103);
				} else {
					manager.login(activity);
				}
			}
			
			@Override
			public void onProgressUpdate(int category, int progress , Object message) {}
		});
	}

	/**
	 * The outcome arrives through loginListener, which opens the sub selector only from
	 * onLoginSuccess.
	 */
	private void loginKakaoStory() {
		// 카카오 스토리 로그인 준비
		loginManager.checkLogin(loginListener);
	}

	private void openWebAlbum() {
		host.goSubImageSelectorActivity(200);
	}
	
	/**
	 * 소스 리스트를 구성한다.
	 */
	private void buildSourceList() {		
		SourceItem facebook = new SourceItem();
		facebook.label = "페이스북"; 
		facebook.iconResId = R.drawable.icon_facebook; 
		facebook.source = SnsType.FACEBOOK;
		
		SourceItem kakao = new SourceItem();
		kakao.label = "카카오 스토리";
		kakao.iconResId = R.drawable.icon_kakao; 
		kakao.source = SnsType.KAKAOSTORY;
		
		SourceItem instar = new SourceItem();
		instar.label = "인스타그램"; 
		instar.iconResId = R.drawable.icon_insta; 
		instar.source = SnsType.INSTARGRAM;

		// A flag counts as set only when its text equals "true" with case ignored; any other value
		// keeps the entry.
		boolean hideFacebook = albumGridView.getContext().getResources().getString(R.string.hide_facebook).equalsIgnoreCase("true");
		boolean hideInstargram = albumGridView.getContext().getResources().getString(R.string.hide_instagram).equalsIgnoreCase("true");
		
		// The order here is the row order: Facebook, Kakao Story, Instagram, then the web album.
		// Kakao Story is always listed, so a hidden entry shifts later rows up. For example, with
		// Facebook hidden, row 0 is Kakao Story.
		if (!hideFacebook) { items.add(facebook); }
		items.add(kakao);
		if (!hideInstargram) { items.add(instar); };

		AlbumConfig conf = ((GlobalConfig)activity.getApplicationContext()).getConfigXMLObj();
		// Added only when the application config exists and enables it. The -1 icon is a marker
		// that getView replaces with the default web-album icon, and the URL, when present, is
		// loaded as the icon instead.
		if(conf != null && conf.isEnableWebAlbum()){
			SourceItem webAlbum = new SourceItem();
			webAlbum.label = conf.getWebalbumName(); 
			webAlbum.source = SnsType.WEB_ALBUM;
			webAlbum.iconResId = -1;
			webAlbum.url = conf.getWebalbumMobileButtonUrl();
			
			items.add(webAlbum);
		}
		
	}
	
	private void handleItemClick(int position){
		Log.d("dev", "onItemClick : "+position );
		// Types other than the four handled here are ignored.
		SnsType type = items.get(position).source;
		if (type == SnsType.KAKAOSTORY) {
			loginKakaoStory();
		} else if (type == SnsType.FACEBOOK) {
			loginFacebook();
		} else if (type == SnsType.INSTARGRAM) { 
			loginInstagram();
		}  else if (type == SnsType.WEB_ALBUM) {
			openWebAlbum();
		}
	}
	
	/**
	 * The hidden view is set INVISIBLE rather than GONE, so it keeps its place in the layout while
	 * the other is shown.
	 */
	private void updateTabs(Tab tab){
		TextView selectedTab = null;
		TextView disabledTab = null;
		if(tab == Tab.INTERNAL){
			selectedTab = phoneTab;
			disabledTab = externalTab;

			albumGridView.setVisibility(View.VISIBLE);
			externalImageList.setVisibility(View.INVISIBLE);
		}else{
			selectedTab = externalTab;
			disabledTab = phoneTab;
			
			albumGridView.setVisibility(View.INVISIBLE);
			externalImageList.setVisibility(View.VISIBLE);
		}

		if(selectedTab != null && disabledTab != null){
			selectedTab.setTextColor(selectedTextColor);
			selectedTab.setBackgroundColor(selectedBackgroundColor);
			disabledTab.setTextColor(disabledTextColor);
			disabledTab.setBackgroundColor(disabledBackgroundColor);
		}		
	}
	
	/**
	 * 소스 리스트의 아이콘과 이름을 보여준다.
	 */
	public class AlbumSourceAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this list with the caller's list, so add and clear also change
		 * the selector's items.
		 */
		private ArrayList<SourceItem> items = new ArrayList<SourceItem>();
		LayoutInflater inflater;


		public AlbumSourceAdapter(ArrayList<SourceItem> items) {
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void add(SourceItem item) {
			this.items.add(item);
		}

		public void clear() {
			this.items.clear();
		}
		
		public ArrayList<SourceItem> getItemList() {
			return this.items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SourceItem sourceItem = items.get(position);

			if (convertView == null) {
				// A recycled row is reused as it is, and the icon and label are set again below
				// for the new position.
				convertView = inflater.inflate(R.layout.row_externalimage, null);
			}

			LinearLayout itemView = (LinearLayout) convertView;
			ImageView iconImage = (ImageView)itemView.findViewById(com.kakao.auth.R.id.icon);
			TextView label = (TextView)itemView.findViewById(R.id.outterLabel);

			String url = sourceItem.url;
			String sourceLabel = items.get(position).label;
			int icon = items.get(position).iconResId;
			
			// A row without a URL shows its resource icon, with -1 mapped to the default web-album
			// icon. A row with a URL has its image loaded through ImageLoader. For example, a web
			// album whose config URL is null gets the default icon.
			if(url == null){
				icon = (icon==-1) ? R.drawable.icon_webalbum_default:icon;
				iconImage.setBackgroundResource(icon);
			} else {
				imageLoader.displayImage(url, iconImage, imageLoader.getOptionsARGB8888());
			}

			label.setText(sourceLabel);			
			return itemView;
		}
	}
	
	public void selectTab(Tab item){
		// A null tab is ignored and the current state is kept.
		if(item == null)
			return;
		
		updateTabs(item);
	}
	
	
	/**
	 * Item 클릭전 사용자 확인을 한다.
	 * @param position 클릭한 position
	 */
	private void showConfirmDialog(final int position) {
		// Cancel only closes the dialog. Confirm closes it first and then runs the handler for the
		// position captured when the row was tapped.
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setTitle("꼭 확인해 주세요!");
		dialog.setContent(activity.getString(R.string.snsAlert));
		dialog.setLeftButtonClickListener(activity.getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButtonClickListener(activity.getString(R.string.confirm), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				handleItemClick(position);
			}
		});
		dialog.show();
	}
	
	/**
	 * Holds a row's label, optional icon URL, icon resource id (-1 asks for the default) and the
	 * source type used for dispatch.
	 */
	class SourceItem {
		String label;
		String url;
		int iconResId;
		SnsType source;	
	}
}
