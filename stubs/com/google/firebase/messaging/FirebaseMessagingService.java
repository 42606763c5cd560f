/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
 * (com.google.firebase.messaging.FirebaseMessagingService). The host hands a push message to the
 * app by calling onMessageReceived with a RemoteMessage, and a new token with onNewToken; there
 * is no connection to Firebase.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each message the host delivers. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the host issues a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
