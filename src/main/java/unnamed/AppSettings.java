package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalia.camerafi.liveice.intro.IntroActivity;

public class AppSettings {

    private String accountName;
    private boolean loggedIn;
    private boolean muted;
    private int captureMode;
    private boolean eventHidden;
    private String category;
    private String serverUrl;

    /**
     * Defaults for a fresh instance: empty account name and server URL, category "common", and
     * every other field off or 0.
     */
    public AppSettings() {
        this.setAccountName("");
        this.setLoggedIn(false);
        this.setMuted(false);
        this.setCaptureMode(0);
        this.setEventHidden(false);
        this.setCategory("common");
        this.setServerUrl("");
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    public void setLoggedIn(boolean state) {
        this.loggedIn = state;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getCaptureMode() {
        return this.captureMode;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public boolean isEventHidden() {
        return eventHidden;
    }

    public void setEventHidden(boolean eventHidden) {
        this.eventHidden = eventHidden;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    // Compares two four-part version strings after zero-padding the middle parts; returns 0 if either cannot be parsed
    @SuppressLint("DefaultLocale")
    public int compareVersion(String otherVersion) {
        // Dots are turned into commas before splitting, so both characters act as separators.
        String[] versionArr = this.getAccountName().replace(".", ",").split(",");
        String[] otherArr = otherVersion.replace(".", ",").split(",");

        try {
            // Middle parts are padded to four digits so text order follows number order. For
            // example, 1.2.10.x becomes 1.0002.0010.x and sorts after 1.0002.0009.x. The fourth
            // part is compared as plain text. Fewer than four parts throws here.
            String currentVersionFormat = String.format("%d.%04d.%04d.%s", Integer.parseInt(versionArr[0]),
                    Integer.parseInt(versionArr[1]), Integer.parseInt(versionArr[2]), versionArr[3]);

            String otherVersionFormat = String.format("%d.%04d.%04d.%s", Integer.parseInt(otherArr[0]),
                    Integer.parseInt(otherArr[1]), Integer.parseInt(otherArr[2]), otherArr[3]);

            // This is a String.compareTo difference, so only its sign is meaningful.
            return currentVersionFormat.compareTo(otherVersionFormat);
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * The key uses the capture mode of IntroActivity.appConfig, not of this instance. For example,
     * capture mode 2 gives the key not_show_event_2.
     */
    public boolean isEventDismissed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(String.format("not_show_event_%d", IntroActivity.appConfig.getCaptureMode()), false);
    }

    public void markEventDismissed(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(String.format("not_show_event_%d", IntroActivity.appConfig.getCaptureMode()), true);
        // commit() writes synchronously, so the flag is stored before this returns.
        editor.commit();
    }

}
