// Stand-in for com.xom.kinesis.event.Insights (analytics), written for this project: nothing is
// sent anywhere; user properties and events are logged.
package com.xom.kinesis.event;

import android.util.Log;

public class Insights {
    private static final String TAG = "Insights";

    private Insights() {
    }

    public static void setUserProperty(String name, String value) {
        Log.i(TAG, "Property " + name + "=" + value);
    }

    public static void send(InsightEvent event) {
        Log.i(TAG, "Event " + event);
    }
}
