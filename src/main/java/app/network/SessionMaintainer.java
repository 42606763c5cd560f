/*
 * Looks up the "hello" URL entry in the album configuration and passes its cdate value as the URL
 * to ConfigDownloader.runSessionMaintainTask, together with the session id and a period in
 * milliseconds. Nothing is started when an argument, the options or the entry is missing.
 */
package app.network;

import android.content.Context;

import album.config.AlbumConfig;
import album.config.ConfigOptions;
import album.config.UrlEntry;
import app.util.ConfigDownloader;

public class SessionMaintainer {
  
  public static void startSessionMainTainTask(AlbumConfig cfg, Context ctx, String sid) {
    if (cfg == null || ctx == null || sid == null) {
      return;
    }
    String url = null;
    int interval = 0;
    ConfigOptions options = cfg.getOptions();
    if (options != null) {
      UrlEntry entry = options.getUrls().get("hello");
      if (entry != null) {
        url = entry.getCdate();
        interval = entry.getTime();
      }
    }
    
    if (url == null || sid == null) {
      return;
    }
    //the configured interval is in minutes, capped at 60 minutes
    final int interval_ms_min = 1000 * 60;
    final int interval_ms_max = 1000 * 60 * 60;// 60 minutes
    final int interval_selected = 1000 * 60 * 5;// 5 minutes

    int interval_ms = interval_selected;
    
    // Worked values: a time of 0 or below keeps 300000 ms (5 min), a time of 10 gives 600000 ms,
    // and a time of 90 is capped at 3600000 ms.
    if (interval >= 1) {
      if (interval > 60) {
        interval_ms = interval_ms_max;
      } else {
        interval_ms = interval * interval_ms_min;
      }
    }
    
    ConfigDownloader.runSessionMaintainTask(ctx, url, sid, interval_ms);
  }
}
