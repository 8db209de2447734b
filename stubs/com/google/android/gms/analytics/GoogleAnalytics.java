// Stands in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics), which
// cannot load beside play-services-ads 19 (BUILD.md). Same public names; trackers send nothing
// over the network: each hit is written to the log (tag GAv4) as the library's verbose logger does.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context);
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, logger);
    }

    /** Reads the tracking id (string "ga_trackingId") from an XML tracker configuration. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            // Only the ga_trackingId string is read from the configuration; other settings the
            // library takes from this file, such as ga_autoActivityTracking or ga_sessionTimeout,
            // are ignored here.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception ex) {
            logger.error("Error parsing tracker configuration: " + ex);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId, logger);
    }
}
