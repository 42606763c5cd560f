/*
 * Turns incoming push messages into local notifications. onMessageReceived reads title and body
 * from the message's data map first. It falls back to the notification payload only when both of
 * those are empty. It then schedules a MyJobService job through the dispatcher on every message,
 * and posts a notification only while AppSettings reports that push receipt is on.
 * showNotification builds a launcher-style intent for AppStartActivity and posts it under one
 * fixed channel and one fixed notification id, so a newer message replaces the one already shown.
 * Token refreshes are logged and handed to storeToken.
 */
package com.zentalin.ilark.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentalin.ilark.activities.AppStartActivity;
import com.zentalin.stopbook.R;

import app.common.core.settings.AppSettings;

/**
 * Receives push token refreshes and incoming messages. Each incoming message is posted as a local
 * notification while the user's push setting is on, and the token job is scheduled.
 */
public class MyInstanceIDListenerService extends FirebaseMessagingService{

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called from onMessageReceived for every received message, before the push setting is
     * checked, so the job is scheduled whether or not a notification is shown.
     */
    private void scheduleTokenJob(){

        // Create a new dispatcher using the Google Play driver.
        GooglePlayDriver driver = new GooglePlayDriver(this);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

        com.firebase.jobdispatcher.Job myJob = dispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(MyJobService.class)
                // uniquely identifies the job
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void storeToken(String token){
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        storeToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        String title = "";
        String body = "";
        // A key missing from the data map yields null; TextUtils.isEmpty and the null checks in
        // showNotification treat that like an empty string.
        if (remoteMessage.getData() != null){
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
        }
        // The fallback runs only when both data fields are empty or null. For example, data with
        // only "title" set keeps that title, leaves body null and never reads the notification
        // payload.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)){
            if(remoteMessage.getNotification() != null) {
                title = remoteMessage.getNotification().getTitle();
                body = remoteMessage.getNotification().getBody();
            }
        }
        // Runs before the settings check, so turning push off suppresses only the visible
        // notification, not the job.
        scheduleTokenJob();
        // AppSettings is read anew for each message, so a changed setting applies from the next
        // message on.
        if (new AppSettings(this).isReceivePush()) {
            showNotification(title, body);
        }
    }

    private void showNotification(String title, String body) {

        // Tapping the notification launches the app's start activity in a new task.
        Intent intent = new Intent(this, AppStartActivity.class);
        // The main action with the launcher category starts the app as the launcher would;
        // NEW_TASK is needed because the intent is started from outside an activity. The pending
        // intent is one-shot, so it fires at most once.
        intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //PendingIntent to stores this Intent for later use by the system.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The same fixed id is used for the builder and for the channel created below; on Android
        // O and later a notification whose channel does not exist is not shown.
        String channelId = "채널 ID";
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A null title or body becomes "" for both the collapsed view and the expanded
        // BigTextStyle view. PRIORITY_HIGH only affects versions before O, where channels do not
        // exist.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                        .setContentTitle(title != null ? title : "")
                        .setContentText(body !=null? body : "")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body!=null? body : "").setBigContentTitle(title != null ? title : ""));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating the channel on every message is harmless
        // because re-creating an existing id keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The constant id 0 means each call replaces the notification currently shown instead of
        // adding a new one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
