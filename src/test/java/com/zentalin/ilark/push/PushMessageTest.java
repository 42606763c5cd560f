/*
 * Checks how the messaging service handles an incoming message under Robolectric. deliver starts
 * the service, hands it a RemoteMessage, and reads back notification id 0 from the shadow
 * NotificationManager. The data payload's title and body are shown, and the notification payload
 * is used when the data has none. Turning the push switch off with a real click on the settings
 * screen stops any notification.
 */
package com.zentalin.ilark.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.firebase.jobdispatcher.JobService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentalin.ilark.activities.AppStartActivity;
import com.zentalin.ilark.activities.SetupActivity;
import com.zentalin.stopbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message handed to the messaging service becomes a notification that opens the launcher, unless the
 * settings screen's push switch is off.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static Notification deliver(RemoteMessage message) {
        // setupService creates the service and runs its onCreate before the message is handed
        // over.
        MyInstanceIDListenerService service = Robolectric.setupService(MyInstanceIDListenerService.class);
        service.onMessageReceived(message);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is looked up. If nothing was posted the shadow returns null, which the switch
        // test relies on.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void dataMessageShowsNotificationOpeningLauncherAndSchedulesJob() {
        Notification n = deliver(new RemoteMessage.Builder("shop")
                .addData("title", "Sale").addData("body", "Photobooks 20% off").build());

        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Photobooks 20% off", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped inside the notification's PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppStartActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());

        Application app = RuntimeEnvironment.getApplication();
        // Besides the notification, the message starts MyJobService with the job dispatcher's
        // execute action.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertEquals(JobService.ACTION_EXECUTE, job.getAction());
    }

    @Test
    public void notificationPayloadIsUsedWhenDataHasNoText() {
        Notification n = deliver(new RemoteMessage.Builder("shop").setNotification("Hello", "Your book shipped").build());
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your book shipped", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noNotificationWhileThePushSwitchIsOff() {
        Switch push = Robolectric.buildActivity(SetupActivity.class).setup().get().findViewById(R.id.pushSwitch);
        // The switch starts on, so one click turns it off. The service then reads that choice
        // within the same application.
        push.performClick();
        assertFalse(push.isChecked());
        assertNull(deliver(new RemoteMessage.Builder("shop").addData("title", "Sale").addData("body", "Off").build()));
    }
}
