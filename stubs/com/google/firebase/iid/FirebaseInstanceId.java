/*
 * Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId). getInstanceId()
 * completes at once with a local id and push token: the JVM setting
 * "standin.firebase.token" when given, otherwise a token made once per process. With the setting
 * "standin.firebase.fail" set to true the task fails instead, as it does without Play services.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    private final String generatedToken = id + ":" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        if (Boolean.getBoolean("standin.firebase.fail")) {
            source.setException(new IOException("SERVICE_NOT_AVAILABLE"));
            return source.getTask();
        }
        final String token = System.getProperty("standin.firebase.token", generatedToken);
        source.setResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
        return source.getTask();
    }
}
