/*
 * Stand-in for Firebase instance id's InstanceIdResult (com.google.firebase.iid.InstanceIdResult):
 * the instance id and its push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
