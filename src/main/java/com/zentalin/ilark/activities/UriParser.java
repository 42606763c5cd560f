/*
 * Turns a launch URI into a UrlSchemeParam. The host becomes the command, and known query
 * parameters are copied across only when present, so absent ones leave the object's own defaults.
 */
package com.zentalin.ilark.activities;

import android.net.Uri;
import android.util.Log;

import com.zentalin.ilark.bean.UrlSchemeParam;

public class UriParser {
	/**
	 * Returns null only when uri is null; otherwise it always returns a new object.
	 */
	public static UrlSchemeParam parseUri(Uri uri) {
		UrlSchemeParam urlSchemeParam=null;
		if (uri!=null) { //isLaunchedByUrlscheme
			String command = uri.getHost();

			String version = uri.getQueryParameter("version");
			String configUrl = uri.getQueryParameter("configurl");
			String editorType = uri.getQueryParameter("editortype");
			String storageId = uri.getQueryParameter("storageid");
			String counter = uri.getQueryParameter("counter");
			String url = uri.getQueryParameter("url");
			String framecount = uri.getQueryParameter("framecount");  
			String pagecount = uri.getQueryParameter("pagecount");
			String startupUrl=uri.getQueryParameter("startupurl");
			boolean swst =uri.getBooleanQueryParameter("startwithselecttheme", true); // 없으면 true로 간주
			
			
			
			urlSchemeParam=new UrlSchemeParam();
			if (command!=null)
				urlSchemeParam.setCommand(command);
			if (version!=null)
				urlSchemeParam.setVersion(version);
			if(configUrl!=null)
				urlSchemeParam.setConfigUrl(configUrl);
			if (editorType!=null)
				urlSchemeParam.setEditorType(editorType);
			if (storageId!=null)
				urlSchemeParam.setStorageId(storageId);
			if (counter!=null)
				urlSchemeParam.setCounter(counter);
			if (startupUrl!=null)
				urlSchemeParam.setStartupUrl(startupUrl);
			if (url!=null)
				urlSchemeParam.setUrl(url);

			// This is always set, unlike the string fields, because getBooleanQueryParameter
			// already supplies the default.
			urlSchemeParam.setStartWithSelectTheme(swst);
			
			// framecount and pagecount are parsed as integers. A value such as "abc" or "3.5"
			// throws and is ignored, so the setter is never called and the field keeps its
			// default.
			if(framecount!=null){
				Log.d("ai", "urlscheme framecount : "+framecount);
				try {
					int framecountInt=Integer.parseInt(framecount);
					urlSchemeParam.setFrameCount(framecountInt);
				} catch (Exception e) {
				}
			}

			if(pagecount!=null){
				Log.d("ai", "urlscheme pagecount : "+pagecount);
				try {
					int pagecountInt=Integer.parseInt(pagecount);
					urlSchemeParam.setPageCount(pagecountInt);
				} catch (Exception e) {
				}
			}						
		}
		return urlSchemeParam;
	}
}
