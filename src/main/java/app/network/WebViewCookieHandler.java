/*
 * Exposes the WebView CookieManager as a java.net.CookieHandler, which ApiClient wraps in OkHttp's
 * JavaNetCookieJar so that HTTP calls and web views use one cookie store.
 */
package app.network;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewCookieHandler extends CookieHandler {
  private CookieManager webkitCookieManager;
  
  public WebViewCookieHandler() {
    webkitCookieManager = CookieManager.getInstance();
  }
  
  /**
   * Stores each Set-Cookie or Set-Cookie2 value, with the header name matched case-insensitively,
   * against the full request URI; other headers and a null key are skipped.
   */
  @Override
  public void put(URI uri,Map<String,List<String>> headers) {
    String url = uri.toString();
    for(String headerKey : headers.keySet()) {
      if (headerKey == null) continue;
      if (headerKey.equalsIgnoreCase("Set-Cookie")
          || headerKey.equalsIgnoreCase("Set-Cookie2")) {
        for(String value : headers.get(headerKey)) {
          webkitCookieManager.setCookie(url,value);
        }
      }
    }
  }
  
  /**
   * Always returns one Cookie entry, which holds an empty string when the manager has no cookies
   * for the URL.
   */
  @Override
  public Map<String,List<String>> get(URI uri,Map<String,List<String>> headers) {
    String url=uri.toString();
    String cookie=webkitCookieManager.getCookie(url);
    if( cookie == null ) {
      cookie="";
    }
    Map<String,List<String>> map=new HashMap<String,List<String>>();
    map.put("Cookie",Arrays.asList(cookie));
    return map;
  }
}
