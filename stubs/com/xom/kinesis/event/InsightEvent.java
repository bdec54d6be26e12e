// Stand-in for com.xom.kinesis.event.InsightEvent, written for this project: an analytics event,
// a name with key/value pairs, sent through Insights.
package com.xom.kinesis.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class InsightEvent {
    private final String name;
    private final Map<String, String> values = new LinkedHashMap<>();

    public InsightEvent(String name) {
        this.name = name;
    }

    public InsightEvent set(String key, String value) {
        values.put(key, value);
        return this;
    }

    /** The name followed by the values, e.g. "1042 {fcm_token=abc}". */
    @Override
    public String toString() {
        return name + " " + values;
    }
}
