/*
 * Holds update and event settings: a newer version string with notify and force flags, an event id
 * with a notify flag, a category and a video id. compareVersion orders the stored new version
 * against another version string. isEventDismissed and markEventDismissed read and set a per-event
 * flag in the default shared preferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalia.camerafi.liveice.intro.IntroActivity;

public class AppSettings {

    private String newVersion;
    private boolean notifyUpdate;
    private boolean forceUpdate;
    private int eventId;
    private boolean notifyEvent;
    private String category;
    private String videoId;

    /**
     * Defaults for a fresh instance: empty new version and video id, category "common", and
     * every other field off or 0.
     */
    public AppSettings() {
        this.setNewVersion("");
        this.setNotifyUpdate(false);
        this.setForceUpdate(false);
        this.setEventId(0);
        this.setNotifyEvent(false);
        this.setCategory("common");
        this.setVideoId("");
    }

    public String getNewVersion() {
        return this.newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isNotifyUpdate() {
        return this.notifyUpdate;
    }

    public void setNotifyUpdate(boolean notifyUpdate) {
        this.notifyUpdate = notifyUpdate;
    }

    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getEventId() {
        return this.eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public boolean isNotifyEvent() {
        return notifyEvent;
    }

    public void setNotifyEvent(boolean notifyEvent) {
        this.notifyEvent = notifyEvent;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    // Compares two four-part version strings after zero-padding the middle parts; returns 0 if either cannot be parsed
    @SuppressLint("DefaultLocale")
    public int compareVersion(String otherVersion) {
        // Dots are turned into commas before splitting, so either character separates the parts. A
        // null otherVersion throws on the next line, before the try is entered.
        String[] versionArr = this.getNewVersion().replace(".", ",").split(",");
        String[] otherArr = otherVersion.replace(".", ",").split(",");

        try {
            String currentVersionFormat = String.format("%d.%04d.%04d.%s", Integer.parseInt(versionArr[0]),
                    Integer.parseInt(versionArr[1]), Integer.parseInt(versionArr[2]), versionArr[3]);

            String otherVersionFormat = String.format("%d.%04d.%04d.%s", Integer.parseInt(otherArr[0]),
                    Integer.parseInt(otherArr[1]), Integer.parseInt(otherArr[2]), otherArr[3]);

            // String.compareTo returns a character or length difference, so callers should test
            // only the sign, not compare against -1 or 1.
            return currentVersionFormat.compareTo(otherVersionFormat);
        } catch (Exception e) {
        }

        // Also reached when a string has fewer than four parts, since the index error is caught as
        // well.
        return 0;
    }

    /**
     * The key uses the event id of IntroActivity.appConfig, not of this instance. For example,
     * event id 2 gives the key not_show_event_2.
     */
    public boolean isEventDismissed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(String.format("not_show_event_%d", IntroActivity.appConfig.getEventId()), false);
    }

    public void markEventDismissed(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(String.format("not_show_event_%d", IntroActivity.appConfig.getEventId()), true);
        // commit writes synchronously, so an isEventDismissed call right after sees true; the
        // returned success flag is not checked.
        editor.commit();
    }

}
