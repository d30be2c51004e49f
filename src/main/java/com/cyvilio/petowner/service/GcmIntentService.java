/*
 * Turns Firebase data messages into local notifications and sends refreshed push tokens to the
 * backend. onMessageReceived hands the message to handleIncomingMessage. That method copies the
 * known data keys into a GcmNotificationModel and passes the model to showLocalNotification.
 * showLocalNotification makes sure a high-importance channel exists on Android O and later, builds
 * a notification showing the message text, and attaches a pending intent that opens LoginActivity
 * or MainActivity with the model as an extra. Every notification takes the next value of a static
 * counter, which is shared across service instances and serves as both the notification id and the
 * pending-intent request code.
 */
package com.cyvilio.petowner.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvilio.petowner.PPApplication;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.LoginActivity;
import com.cyvilio.petowner.activity.MainActivity;
import com.cyvilio.petowner.dataModels.models.alert.GcmNotificationModel;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.util.UserDefaults;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Firebase push messages and shows them
 * as local notifications
 */
public class GcmIntentService extends FirebaseMessagingService {
    /**
     * The builder below uses the same id as the channel; on Android O and later a notification is
     * only shown if its channel id matches a created channel.
     */
    private static final String CHANNEL_ID = "CHANNEL_ID";
    /**
     * Reassigned on every showLocalNotification call; no other method reads it.
     */
    private NotificationManager mNotificationManager;
    /**
     * Starts at 1 and is pre-incremented before use, so the first notification gets id 2, the next
     * 3, and so on. As a static field it goes back to 1 whenever the process restarts.
     */
    public static int sNOTIFICATION_ID = 1;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is saved under "device_id" only when the backend reports success; on failure
        // nothing is stored locally.
        DataManager.getInstance().updatePushNotification(getApplicationContext(), token, null, success -> {
            if (success) {
                UserDefaults.getInstance().putString(getApplicationContext(), "device_id", token);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        handleIncomingMessage(remoteMessage);
    }

    protected void handleIncomingMessage(RemoteMessage remoteMessage) {
        Map<String, String> extras = remoteMessage.getData();
        // A message with an empty data map is dropped and no notification is shown.
        if (extras.size() > 0) {
            GcmNotificationModel notificationModel = new GcmNotificationModel();
            // If the "message" key is absent, the model gets null and the notification has no body
            // text.
            notificationModel.setMessage(extras.get("message"));
            if (extras.containsKey("messageKey")) {
                notificationModel.setMessageKey(extras.get("messageKey"));
            }
            String petId = extras.get("petid");
            if (petId != null) {
                // A non-numeric "petid" makes parseInt throw NumberFormatException, which nothing
                // here catches, so no notification is shown for that message.
                notificationModel.setPetId(Integer.parseInt(petId));
            }
            String insightId = extras.get("insightId");
            if (insightId != null) {
                notificationModel.setInsightId(insightId);
            }

            String messageType = extras.get("messageType");
            if (messageType != null) {
                notificationModel.setMessageType(messageType);
            }

            // "alertData" must be a JSON object string. Its "messageKey" overrides any top-level
            // one set above. The three getString calls run in order, and a missing key throws
            // JSONException. Example: if "rule" is missing, sensor is set, rule and messageKey are
            // skipped, and the notification is still shown.
            if (extras.containsKey("alertData")) {
                String alertData = extras.get("alertData");

                try {
                    JSONObject json = new JSONObject(alertData);

                    notificationModel.setSensor(json.getString("sensor"));
                    notificationModel.setRule(json.getString("rule"));
                    notificationModel.setMessageKey(json.getString("messageKey"));
                } catch (JSONException ex) {
                    // Ignored
                }
            }
            showLocalNotification(notificationModel);
        }
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.ic_notification;
    }

    private void showLocalNotification(GcmNotificationModel gcmModel) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists is allowed and only updates its name and
        // description, so this can safely run on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, "Cyvilio", importance);
            mChannel.setDescription("Push Notifications");
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // The message is used both as the collapsed content text and as the expanded big-text
        // body.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(GcmIntentService.this, CHANNEL_ID)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle("CyviLio Notification")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(gcmModel.getMessage()))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(gcmModel.getMessage());


        // Choice of activity: app not visible and no logged-in user gives LoginActivity. App
        // visible gives MainActivity even without a user. App not visible with a user also gives
        // MainActivity.
        boolean wasAppVisible = PPApplication.isAnyActivityVisible();

        Class<?> activityClass = !wasAppVisible && DataManager.getInstance().getUser() == null
                ? LoginActivity.class : MainActivity.class;

        Intent mainIntent = new Intent(this, activityClass);
        // putExtra accepts the model directly, so GcmNotificationModel is Serializable or
        // Parcelable.
        mainIntent.putExtra("GCM_NOTIFICATION_MODEL", gcmModel);

        if (!wasAppVisible) {
            // No activity is visible, so the activity is started in a new task
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The notification's own id is the request code, so its pending intent keeps its own
        // model; FLAG_UPDATE_CURRENT does not replace the extras of earlier notifications.
        int notificationId = incrementNotifIdAndGet();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Ids keep increasing, so each message adds a new notification instead of replacing the
        // previous one.
        mNotificationManager.notify(notificationId, builder.build());
    }

    private int incrementNotifIdAndGet() {
        return ++sNOTIFICATION_ID;
    }
}
