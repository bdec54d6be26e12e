/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is logged, and its data
 * payload and notification body go separately to NotificationUtil. Each refreshed token is stored
 * as a user property, sent in an insight event and passed to NotificationUtil. processMessage
 * catches every exception, so a failing payload does not escape the messaging callback.
 */
package com.lanrimex.photo.video.maker.app;

import android.util.Log;

import com.appsdk.core.notifications.NotificationUtil;
import com.xom.kinesis.event.InsightEvent;
import com.xom.kinesis.event.Insights;

import java.util.Map;

public class NotificationService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = NotificationService.class.getName();

    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        NotificationService.processMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        Insights.setUserProperty("fcm_token", refreshedToken);
        Insights.send(new InsightEvent("1042").set("fcm_token", refreshedToken));
        NotificationUtil.processNewToken(this.getApplicationContext());
    }

    /**
     * This function process the messages received
     */
    private static void processMessage(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        try {
            // A message may carry both a data payload and a notification, and the two checks are
            // independent, so both parts are handled.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                Log.d(TAG, "Message data payload: " + data);
                NotificationUtil.processDataNotification(data);
            }

            if (remoteMessage.getNotification() != null) {
                String body = remoteMessage.getNotification().getBody();
                Log.d(TAG, "Message Notification Body: " + body);
                NotificationUtil.processMessageNotification(body);
            }
        } catch (Exception e) {
            // An exception from either handler is only logged.
            Log.e(TAG, "handlePowerwallSdk() got exception:", e);
        }
    }
}
