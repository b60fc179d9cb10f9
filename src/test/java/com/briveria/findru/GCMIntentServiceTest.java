/*
 * Checks how GCMIntentService turns a GCM RECEIVE intent into a status-bar notification, running
 * the service synchronously through Robolectric and reading posted notifications back from the
 * shadow NotificationManager. push builds the intent with a message, a key and a fixed friend id
 * and name. opens resolves a notification's content PendingIntent back to the Intent a tap would
 * launch. The tests rely on notification ids counting up from 1 in the order pushes arrive, and on
 * a muted setting or an unhandled key posting nothing.
 */
package com.briveria.findru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briveria.utils.SharedStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the broadcast that GCM delivers and runs the service's onHandleIntent on the calling
     * thread, so any notification is already posted when push returns.
     */
    private void push(String key) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Message for " + key).putExtra("key", key)
                .putExtra("fbId", "1302").putExtra("fbName", "Bob");
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /**
     * Maps a notification id to the Intent saved in its content PendingIntent, which is the screen
     * a tap would open; an id with no notification ends in a NullPointerException here.
     */
    private Intent opens(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachPushKeyPostsANotificationOpeningItsScreen() {
        String[] keys = { "share", "accept", "receive", "new", "back" };
        Class<?>[] screens = { FriendProfile.class, Friends.class, FriendRequest.class, Friends.class, Friends.class };
        for (int i = 0; i < keys.length; i++) {
            push(keys[i]);
            // The i-th push is expected to post with id i + 1; for example 'receive' at index 2
            // posts as notification 3 and opens FriendRequest.
            Intent target = opens(i + 1);
            assertEquals(screens[i].getName(), target.getComponent().getClassName());
            assertTrue(target.getBooleanExtra("push", false));
        }
        // Only the 'share' notification (id 1) is checked for the friend extras, which carry the
        // push's fbId and fbName.
        assertEquals("1302", opens(1).getStringExtra("friendId"));
        assertEquals("Bob", opens(1).getStringExtra("friendName"));
        assertEquals(5, shadowOf(notifications).size());
    }

    @Test
    public void mutedOrUnknownPushesPostNothing() {
        // 'chat' is not a handled key. After it, turning the notification check on must also
        // silence 'share', a key that would otherwise post.
        push("chat");
        SharedStorage.getInstance(app).setNotificationCheck(true);
        push("share");
        assertEquals(0, shadowOf(notifications).size());
    }
}
