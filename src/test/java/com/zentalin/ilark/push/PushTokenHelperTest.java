/*
 * Fetches the push token through PushTokenHelper.getInstanceId with a listener that records every
 * result. Two system properties pick the token that comes back or make the fetch fail. Each test
 * checks both what reached the listener and the static PUSH_TOKEN. The After method clears both
 * properties and resets PUSH_TOKEN, because that static field outlives each test.
 */
package com.zentalin.ilark.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.calendar.TaskListener;

/** The push token the start-up sends: PushTokenHelper asks the instance id and keeps the token. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenHelperTest {

    @After
    public void clear() {
        System.clearProperty("standin.firebase.token");
        System.clearProperty("standin.firebase.fail");
        PushTokenHelper.PUSH_TOKEN = "";
    }

    private static List<Object> fetch() {
        final List<Object> answers = new ArrayList<>();
        PushTokenHelper.getInstanceId(new TaskListener() {
            @Override public void onTaskStart() { }
            @Override public void onProgressUpdate(int progress, int max, Object data) { }
            @Override public void onTaskComplete(Object result) { answers.add(result); }
        });
        // The result reaches the listener through the main looper, so without this idle the list
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void tokenReachesListenerAndIsKept() {
        System.setProperty("standin.firebase.token", "device-token-1");
        assertEquals(List.of("device-token-1"), fetch());
        assertEquals("device-token-1", PushTokenHelper.PUSH_TOKEN);
    }

    @Test
    public void failureGivesEmptyTokenAndKeepsTheLastOne() {
        PushTokenHelper.PUSH_TOKEN = "earlier";
        System.setProperty("standin.firebase.fail", "true");
        // On failure the listener still gets exactly one result, and PUSH_TOKEN keeps the value
        // set before the call.
        assertEquals(List.of(""), fetch());
        assertEquals("earlier", PushTokenHelper.PUSH_TOKEN);
    }
}
