/*
 * Turns each incoming push message into a system notification that opens MainActivity.
 * onMessageReceived logs the notification part, reads title, message and messageId from the data
 * payload, and hands them to sendMessageNotification. That method derives the notification id from
 * messageId through buildNotificationId, creates the channel where channels are required and posts
 * the notification. Messages whose messageId starts with the same character share one id, so a
 * newer one replaces the older.
 */
package com.abc.alessandro.castup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A new messaging token is only logged; nothing here stores or sends it.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("123", "NEW_TOKEN received");
    }

    //add listener for incoming notifications
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("123", "message received");

        //get the notification info
        try{
            String data = remoteMessage.getData().toString();
            String title = remoteMessage.getNotification().getTitle();
            String msg = remoteMessage.getNotification().getBody();
            Log.d("123", "onMessageReceived: notification data: " + data);
            Log.d("123", "onMessageReceived: notification title: " + title);
            Log.d("123", "onMessageReceived: notification body: " + msg);
        }catch (NullPointerException e){
            Log.d("123", "onMessageReceived: NullPointerException: " + e.getMessage() );
        }

        Log.d("123", "onMessageReceived: new incoming message:");

        // Keys missing from the data map come back null; a null or empty messageId makes
        // buildNotificationId throw, and a null message shows as "null" after the prefix.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String messageId = remoteMessage.getData().get("messageId");

        Log.d("123", "remoteMessage: notification title: " + title);
        Log.d("123", "remoteMessage: notification message: " + message);
        Log.d("123", "remoteMessage: notification message_id: " + messageId);
        sendMessageNotification(title, getString(R.string.notification_new)+message, messageId);
    }

    /**
     * Build a push notification for a chat message
     *
     * @param title
     * @param message
     * @param messageId
     */
    private void sendMessageNotification(String title, String message, String messageId) {
        Log.d("123", "sendChatmessageNotification: building a chatmessage notification");

        //get the notification id
        int notificationId = buildNotificationId(messageId);

        // This channel id must match the one created below, or the notification is not shown at
        // the O level and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default_notification_channel_id");
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, removing any
        // screens already open in the app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent; the intent has no extras, so the update changes nothing for the target.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder
                .setSmallIcon(R.drawable.ic_status_start_new)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_status_start_new))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title))
                .setOnlyAlertOnce(true); //so it only vibrates the first time

        //set the pending intent
        notificationBuilder.setContentIntent(pendingIntent);

        //build the notification and issues it with notification manager.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists has no further effect, so repeating this on every
        // message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("default_notification_channel_id", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Adds the first character's code nine times, so the result is nine times that code; for "m"
     * (109) it gives 981. Only the first character counts, and any two ids starting alike get the
     * same notification id.
     */
    private int buildNotificationId(String id){
        Log.d("123", "buildNotificationId: building a notification id.");

        int notificationId = 0;
        for(int i = 0; i < 9; i++){
            notificationId = notificationId + id.charAt(0);
        }
        Log.d("123", "buildNotificationId: id: " + id);
        Log.d("123", "buildNotificationId: notification id:" + notificationId);
        return notificationId;
    }
}
