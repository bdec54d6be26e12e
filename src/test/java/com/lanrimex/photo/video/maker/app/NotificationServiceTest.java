/*
 * Builds a NotificationService through Robolectric, feeds it FCM messages and a token, and checks
 * what reaches the NotificationUtil and Insights stubs by reading their log lines for each tag.
 * Each step clears ShadowLog first, so it only sees its own output.
 */
package com.lanrimex.photo.video.maker.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messaging service hands each payload and a new token on to NotificationUtil and Insights. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * create() runs the service's onCreate before any test calls it.
     */
    private final NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

    /**
     * Returns the message texts logged under the tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Takes data as alternating keys and values, so an odd count throws at data[i + 1]; for
     * example, ("New themes", "theme", "7") gives a bundle holding theme=7 and the two gcm.n keys.
     */
    private static RemoteMessage notification(String body, String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // FCM marks a notification payload with gcm.n.e=1.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    @Test
    public void eachPayloadReachesItsHandler() {
        // A data-only message: only the data line is expected, with no "Message" line.
        service.onMessageReceived(new RemoteMessage.Builder("to@gcm").addData("offer", "42").build());
        assertEquals(Arrays.asList("Data offer=42"), logs("NotificationUtil"));

        ShadowLog.clear();
        service.onMessageReceived(notification("Your video is ready"));
        assertEquals(Arrays.asList("Message Your video is ready"), logs("NotificationUtil"));

        ShadowLog.clear();
        service.onMessageReceived(notification("New themes", "theme", "7"));
        // The gcm.n keys are not counted as data, and data is logged before the body.
        assertEquals(Arrays.asList("Data theme=7", "Message New themes"), logs("NotificationUtil"));
    }

    @Test
    public void newTokenReachesInsightsAndNotificationUtil() {
        service.onNewToken("tok-1");
        assertEquals(Arrays.asList("Property fcm_token=tok-1", "Event 1042 {fcm_token=tok-1}"), logs("Insights"));
        // Only the package name is logged, not the token.
        assertEquals(Arrays.asList("New token for com.lanrimex.photo.video.maker"), logs("NotificationUtil"));
    }
}
