// Stands in for com.google.android.gms.analytics.Tracker (play-services-analytics): keeps the
// tracker's fields and merges them into each hit, which is logged, never sent; see GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.logger = logger;
        set("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : null);
    }

    /** Hits without a tracking id are dropped, as the library does. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        if (params != null) hit.putAll(params);
        if (hit.get("&tid") == null) {
            logger.error("Missing tracking id parameter. Hit dropped.");
            return;
        }
        logger.verbose("Sending hit: " + hit);
    }
}
