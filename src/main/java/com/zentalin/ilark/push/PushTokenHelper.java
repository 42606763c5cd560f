/*
 * Fetches the device's push token asynchronously and caches it in PUSH_TOKEN. getInstanceId
 * reports the token to an optional listener on success, and an empty string on failure, so a
 * caller sees failure only as an empty value. A failed request leaves PUSH_TOKEN unchanged. reUsed
 * turns Firebase Messaging auto-initialization back on.
 */
package com.zentalin.ilark.push;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import app.calendar.TaskListener;

public class PushTokenHelper {
    /**
     * Starts as "" and is written only inside the success branch of the completion callback, so
     * reading it before the first fetch completes returns the empty string.
     */
    public static String PUSH_TOKEN = "";
    public static void getInstanceId(TaskListener listener) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("GetInstanceId", "getInstanceId failed", task.getException());
                            // The listener is optional; with null the failure is only logged.
                            if (listener != null) {
                                listener.onTaskComplete("");
                            }
                            return;
                        }

                        String token = task.getResult().getToken();
                        Log.d("GetInstanceId", "token received");
                        PUSH_TOKEN = token;
                        if (listener != null) {
                            listener.onTaskComplete(token);
                        }
                    }
                });
    }

    public static void reUsed() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
