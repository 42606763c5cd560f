/*
 * Activity shown while the config XML is downloaded. onCreate reads the URL from the application's
 * GlobalConfig and starts ConfigDownloader, passing this activity as its listener. taskResult
 * opens the album selector and closes this screen when the result code is 104 or 105.
 */
package com.zentalin.ilark.activities.fancy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zentalin.ilark.activities.listener.ConfigThemeDownloadListener;
import com.zentalin.ilark.activities.listener.OpenCartFileListener;
import com.zentalin.ilark.bean.GlobalConfig;
import com.zentalin.ilark.sbook2.activity.Sbook2AlbumSelectorActivity;
import com.zentalin.stopbook.R;

import app.util.ConfigDownloader;

public class ConfigDownAcitivity extends Activity implements ConfigThemeDownloadListener, OpenCartFileListener{

	private GlobalConfig globalConfig;
	
	
	public void nextActivity() {
		Intent intent = new Intent(this, Sbook2AlbumSelectorActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalConfig=(GlobalConfig) getApplicationContext();
		setContentView(R.layout.activity_configdown); 
		// Without a config URL there is nothing to download, so the screen shows a message and
		// closes at once.
		if(globalConfig.getConfigXMLUrl()!=null){
			runConfigThemeDownload(globalConfig.getConfigXMLUrl());
		}else{
			Toast.makeText(this, "Config를 불러오지 못하였습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void runConfigThemeDownload(String configUrl) {
		if(configUrl == null)
			return;
		
		ConfigDownloader.runConfigThemeXMLDownload(configUrl,globalConfig, this);
	}
	
	@Override
	public void runOpenCartFileTask() {
		String storageId = globalConfig.getUrlSchemeParamObj().getStorageId();
		// The URL scheme parameters must already be stored in GlobalConfig, because the storage id
		// is read from them.
		ConfigDownloader.runOpenCartFileTask(this, globalConfig.getConfigXMLObj(), globalConfig, storageId);
	}
	
	public void taskResult(int resultCode){
		globalConfig.isNewwork();
		// Any other result code leaves this activity open.
		if(resultCode==104 || resultCode ==105){
			nextActivity();
		}
	}
 

}
