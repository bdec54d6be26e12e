// Stand-in for com.appsdk.core.notifications.NotificationUtil, written for this project: it shows
// no notifications, it logs what each push message or token refresh hands it.
package com.appsdk.core.notifications;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    private NotificationUtil() {
    }

    /** The token itself is not handed over, only that a new one arrived. */
    public static void processNewToken(Context context) {
        Log.i(TAG, "New token for " + context.getPackageName());
    }

    public static void processDataNotification(Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Log.i(TAG, "Data " + entry.getKey() + "=" + entry.getValue());
        }
    }

    public static void processMessageNotification(String body) {
        Log.i(TAG, "Message " + body);
    }
}
