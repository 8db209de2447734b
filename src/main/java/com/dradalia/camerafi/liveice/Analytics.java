/*
 * Lazily creates and caches one Google Analytics tracker per TrackerName, and sends screen-view
 * and camera-event hits through a tracker the caller passes in. getTracker builds a tracker on its
 * first request for a name and returns that cached instance from then on. trackCameraEvent turns
 * the camera kind into the event category, and turns the selected server, the resolution and, for
 * two servers, the privacy status into the label.
 */
package com.dradalia.camerafi.liveice;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import unnamed.StreamPrefs;
import unnamed.BaseApplication;

public class Analytics extends BaseApplication {
    /**
     * Holds at most one tracker per enum value; it is read and written only inside the
     * synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private static final String TRACKING_ID = "UA-XXXXXXXX-X";

    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_STOP = "Stop";
    public static final String ACTION_GO = "Go";
    public static final String ACTION_END = "End";

    public static int instanceCount = 0;


    /**
     * Synchronized on this Application object, so two threads asking for the same name cannot both
     * create and store a tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker t;

            if(trackerName == TrackerName.APP_TRACKER){
                t = analytics.newTracker(TRACKING_ID);
            }
            else if (trackerName == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                // ECOMMERCE_TRACKER and any other value fall through to this branch.
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            // Set once at creation, so it applies to every later hit from this tracker.
            t.enableAdvertisingIdCollection(true);
            trackers.put(trackerName, t);
        }
        return trackers.get(trackerName);
    }

    public void trackScreen(Tracker tracker, String screenName) {
        // The screen name is set on the tracker itself, so later hits from the same tracker carry
        // it as well.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    public void trackCameraEvent(Tracker tracker, boolean isUSBCamera, String action, StreamPrefs streamPrefs) {
        // Without a tracker or stream settings the event is dropped and nothing is sent.
        if (tracker == null) return;
        if (streamPrefs == null) return;
        String category = "Built-in Camera";
        if (isUSBCamera) category = "USB Camera";
        String label = "";
        if (streamPrefs.getSelectedServer().equals(StreamPrefs.googleServer))
            label += "Youtube";
        else if (streamPrefs.getSelectedServer().equals(StreamPrefs.facebookServer))
            label += "Facebook";
        else if (streamPrefs.getSelectedServer().equals(StreamPrefs.ustreamServer))
            label += "Ustream";
        else if (streamPrefs.getSelectedServer().equals(StreamPrefs.twitchServer))
            label += "Twitch";
        else if (streamPrefs.getSelectedServer().equals(StreamPrefs.wowzaServer))
            label += "Wowza";
        // The space is added even when no server type matched, so an unknown type gives a label
        // starting with a space, e.g. " 720p".
        label += " ";
        label += streamPrefs.getResolution();
        // YouTube and Facebook events carry the privacy status as an extra detail
        if (streamPrefs.getSelectedServer().equals(StreamPrefs.googleServer) || streamPrefs.getSelectedServer().equals(StreamPrefs.facebookServer))
            label += " " + streamPrefs.getPrivacyStatus();

        // Example: a Wowza stream at 720p sends label "Wowza 720p", and a public YouTube one
        // sends "Youtube 720p public".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

    }

}
