/*
 * Checks that the application object sends screen views and camera events to its trackers, reading
 * each hit back from log lines tagged "GAv4". lastHit returns the newest of those messages. A
 * screen view goes to the global tracker. Two camera events go to the app tracker with labels
 * built from a StreamPrefs object. A last call with null settings must add no log line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradalia.camerafi.liveice.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** J34: the Application (Analytics, named in the manifest) tracks screens and camera events. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        // With nothing logged under the tag this asks for index -1 and throws, so it is only
        // called after a hit has been sent.
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void screenAndCameraEventsAreSentThroughTheApplicationsTrackers() {
        // The cast holds only while the test application is an Analytics; otherwise it throws
        // ClassCastException.
        Analytics app = (Analytics) RuntimeEnvironment.getApplication();

        // A screen view on the tracker configured by res/xml/global_tracker.xml.
        app.trackScreen(app.getTracker(Analytics.TrackerName.GLOBAL_TRACKER), "MainActivity");
        assertTrue(lastHit(), lastHit().contains("&cd=MainActivity"));
        assertTrue(lastHit(), lastHit().contains("&t=screenview"));
        assertTrue(lastHit(), lastHit().contains("&tid=UA-XXXXXXXX-X"));

        // A YouTube broadcast started with a USB camera: server, resolution and privacy label it.
        StreamPrefs prefs = new StreamPrefs(app);
        // These three settings make up the event label checked below, joined by spaces in server,
        // resolution, privacy order.
        prefs.setSelectedServer(StreamPrefs.googleServer);
        prefs.setResolution(StreamPrefs.resolution720p);
        prefs.setPrivacyStatus(StreamPrefs.PRIVACY_UNLISTED);
        app.trackCameraEvent(app.getTracker(Analytics.TrackerName.APP_TRACKER), true, Analytics.ACTION_GO, prefs);
        String hit = lastHit();
        assertTrue(hit, hit.contains("&ec=USB Camera") && hit.contains("&ea=Go") && hit.contains("&t=event"));
        assertTrue(hit, hit.contains("&el=Youtube 720p unlisted"));

        // An RTMP server carries no privacy; the built-in camera is its own category.
        prefs.setSelectedServer(StreamPrefs.wowzaServer);
        app.trackCameraEvent(app.getTracker(Analytics.TrackerName.APP_TRACKER), false, Analytics.ACTION_STOP, prefs);
        // Only the server changed, so the label still ends in "720p" but with a comma in place of
        // a privacy word. Passing false selects the built-in camera category.
        assertTrue(lastHit(), lastHit().contains("&el=Wowza 720p,") && lastHit().contains("&ec=Built-in Camera"));

        // No stream settings: nothing is sent.
        int sent = ShadowLog.getLogsForTag("GAv4").size();
        app.trackCameraEvent(app.getTracker(Analytics.TrackerName.APP_TRACKER), true, Analytics.ACTION_END, null);
        assertEquals(sent, ShadowLog.getLogsForTag("GAv4").size());
    }
}
