/*
 * Runs a background loop that calls CookieSyncClient.CookeySyncGet with the login and cookie URLs,
 * sleeping intervalMs between calls. The loop runs until setmStop(true) or an interrupt ends it.
 */
package app.download;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import app.network.CookieSyncClient;

public class SessionKeepAliveThread extends Thread{

    private Context context;
    /**
     * Checked once per cycle, so a stop takes effect only after the current sync and sleep.
     */
    private boolean stopped;
    private int intervalMs;
    private String loginUrl;
    private String cookieUrl;
    private CookieSyncClient cookieSyncer;

    public SessionKeepAliveThread(Context context, String loginUrl, String cookieUrl,int intervalMs){
        stopped = false;
        this.context = context;
        this.loginUrl = loginUrl;
        this.cookieUrl = cookieUrl;
        this.intervalMs = intervalMs;
        cookieSyncer = new CookieSyncClient();
    }

    public boolean ismStop(){
        return this.stopped;
    }

    public void setmStop(boolean stop){
        this.stopped = stop;
    }



    @Override
    public void run() {
        int i = 0;
        Log.d("dev", "startImageLoad SessionMaintainTask..");

        try {

            while(!stopped){

                // An interrupt ends the loop before the next sync.
                if(isInterrupted()){
                    break;
                }

                if(cookieUrl!=null){
                    CookieManager manager = CookieManager.getInstance();
                    String cookieStr = manager.getCookie(cookieUrl);
                }

                cookieSyncer.CookeySyncGet(loginUrl, cookieUrl, context);

                i++;

                Log.d("dev", "SessionMaintain Count : " + i);
                Log.d("dev", "SessionMaintain mSec : " + intervalMs);

                try {
                    // An interrupt during sleep is caught here; setting the flag again lets the
                    // check above break on the next pass.
                    Thread.sleep((long) intervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // 인터럽트 상태를 복원하여 루프가 종료되도록 한다.
                    interrupt();
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the loop is logged and ends the thread.
            e.printStackTrace();
        }
    }
}
