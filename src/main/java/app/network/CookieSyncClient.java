/*
 * Performs a blocking GET with the Apache HTTP client, then copies every cookie in that client's
 * store into the WebView CookieManager under a given domain. The client is built once per instance
 * with 30-second timeouts, so its store keeps cookies across calls and each sync copies all of
 * them.
 */
package app.network;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CookieSyncClient {
  private HttpClient client;
  private HttpParams params;

  /**
   * Thirty seconds, used for both the connect timeout and the socket read timeout.
   */
  private static int TIMEOUT_MS = 1000 * 30;

  public CookieSyncClient() {
    client = new DefaultHttpClient();
    params = client.getParams();
    HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
    HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
  }

  /**
   * Returns 0 on every path, including null arguments and any exception during the request or the
   * copy, so the result carries no status.
   */
  public int CookeySyncGet(String url, String domain, Context context) {
    if (url == null || domain == null || context == null) {
      return 0;
    }

    try {
      HttpGet get = new HttpGet(url);
      HttpResponse response = client.execute(get);
      HttpEntity entity = response.getEntity();
      if (entity != null) {
        // read the body fully so the response is consumed
        EntityUtils.toString(entity);

        // createInstance must run before CookieSyncManager.getInstance is used.
        CookieSyncManager.createInstance(context);
        CookieManager webCookieManager = CookieManager.getInstance();
        CookieSyncManager.getInstance().startSync();

        //copy the http client's cookies into the web cookie manager
        DefaultHttpClient httpClient = (DefaultHttpClient)client;
        CookieStore cookieStore = httpClient.getCookieStore();

        List<Cookie> cookies = cookieStore.getCookies();
        if (!cookies.isEmpty()) {
          for (int i = 0; i < cookies.size(); i++) {
            // Only name=value is copied, so each cookie's own domain, path and expiry are dropped
            // and the cookie is set for the given domain.
            String cookieStr = cookies.get(i).getName()+"="+cookies.get(i).getValue();
            webCookieManager.setCookie(domain,cookieStr);
          }
        }
      }
    } catch (Exception e) {
    }

    return 0;
  }
}
