/*
 * Robolectric tests of push handling. push() hands a data-only RemoteMessage to a freshly created
 * MyFirebaseMessagingService, and the notifications it posts are read back from the shadow
 * NotificationManager. The notification id is 9 times the character code of the messageId's first
 * character, so '7' gives 495, and messages that start with the same character replace each other.
 */
package com.abc.alessandro.castup;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTestBase {

    @Test
    public void aNotificationTappedAfterSigningOutAsksToSignInAgain() throws Exception {
        signIn();
        AccessToken.setCurrentAccessToken(null); // as the sign-out in Options, and Home after it, leave it
        FirebaseAuth.getInstance().signOut();
        push("Giulia V.", "challenge from Giulia", "7f3a");
        // A tap is simulated by launching Home with the notification's saved content intent; since
        // both sessions are gone, Home sends the user to sign-in.
        Intent opens = shadowOf(notifications().getNotification(9 * '7').contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, opens).setup();
        idle();
        next(SignInActivity.class);
    }

    @Test
    public void pushMessagePostsANotificationThatOpensHome() {
        push("Giulia V.", "challenge from Giulia", "7f3a");

        ShadowNotificationManager posted = notifications();
        assertEquals(1, posted.size());
        Notification notification = posted.getNotification(9 * '7');
        assertEquals("Giulia V.", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is the message with "New: " in front. It is posted on a single channel with the
        // default id, and auto-cancel removes it once tapped.
        assertEquals("New: challenge from Giulia", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default_notification_channel_id", notification.getChannelId());
        assertEquals(1, posted.getNotificationChannels().size());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void notificationIdIsNineTimesTheFirstCharOfTheMessageId() {
        push("Luca N.", "first", "a1");
        // "a1" and "a2" both map to 9 × 97 = 873, so the second replaces the first. "b1" maps to
        // 882, which leaves 2 notifications.
        push("Luca N.", "second", "a2");
        push("Giulia V.", "third", "b1");

        ShadowNotificationManager posted = notifications();
        assertEquals(2, posted.size());
        assertEquals("New: second", posted.getNotification(9 * 'a').extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New: third", posted.getNotification(9 * 'b').extras.getString(Notification.EXTRA_TEXT));
    }

    private static void push(String title, String message, String messageId) {
        // The three keys are the data fields the service reads: title, message and messageId.
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("messageId", messageId);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }
}
