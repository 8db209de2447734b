/*
 * Persists the signed-in account and the current broadcast (title, privacy, stream key, broadcast
 * id), plus the latest received and sent byte counts. These live in a private preference file
 * named YoutubeInfo, and the class wraps the given context so subclasses can open further files.
 * Each setter commits its own editor, so writes are not grouped; saveAccount and clearBroadcast
 * chain several setters. A broadcast counts as present when either its stream key or its id is
 * nonempty.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.dradalia.camerafi.liveice.R;

public class BroadcastPrefs extends ContextWrapper {
    public static String PRIVACY_PUBLIC = "public";
    public static String PRIVACY_PRIVATE = "private";
    public static String PRIVACY_UNLISTED = "unlisted";
    public static String PRIVACY_MYFRIENDS = "myfriends";
    /**
     * Localized privacy labels. They are static and are overwritten from string resources by every
     * constructor call, so they hold the last context's strings.
     */
    public static String publicText;
    public static String privateText;
    public static String unlistedText;
    public static String myFriendsText;

    protected String emailKey = "Gmail";
    protected String nameKey = "_Name";
    protected String photoUriKey = "_PhotoUri";
    protected String titleKey = "_Title";
    protected String privacyStatusKey = "Privacy_Status";
    protected String streamKeyKey = "_StreamKey";
    protected String broadcastIdKey = "_BroadcastId";
    protected String latestRxKey = "latestRx";
    protected String latestTxKey = "latestTx";
    private SharedPreferences prefs;

    public BroadcastPrefs(Context base) {
        super(base);
        // YoutubePrefs opens the same file name on the same context, so both preference fields
        // read and write one store.
        prefs = this.getSharedPreferences("YoutubeInfo", Context.MODE_PRIVATE);
        publicText = this.getString(R.string.public_text);
        privateText = this.getString(R.string.private_text);
        unlistedText = this.getString(R.string.unlisted_text);
        myFriendsText = this.getString(R.string.myfriends_text);
    }

    public void saveAccount(final String email, final String name, final String photoUri) {
        // reset below
        setTitle("");
        clearBroadcast();

        // Title and broadcast fields are cleared before the new account is written, so a switched
        // account never keeps the previous stream key or broadcast id. The clears and this write
        // are separate synchronous commits, and their success results are ignored.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(emailKey, email);
        editor.putString(nameKey, name);
        editor.putString(photoUriKey, photoUri);
        editor.commit();
    }

    public String getAccountEmail() {
        return prefs.getString(emailKey, "");
    }

    public String getAccountName() {
        return prefs.getString(nameKey, "");
    }

    public String getPhotoUri() {
        return prefs.getString(photoUriKey, "");
    }

    public void setTitle(final String title) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(titleKey, title);
        editor.commit();
    }

    public String getTitle() {
        return prefs.getString(titleKey, "");
    }

    public void setPrivacyStatus(final String status) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(privacyStatusKey, status);
        editor.commit();
    }

    public String getPrivacyStatus() {
        // With nothing stored, privacy defaults to public.
        return prefs.getString(privacyStatusKey, PRIVACY_PUBLIC);
    }

    public void setStreamKey(final String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(streamKeyKey, key);
        editor.commit();
    }

    public String getStreamKey() {
        return prefs.getString(streamKeyKey, "");
    }

    public void setBroadcastId(final String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(broadcastIdKey, id);
        editor.commit();
    }

    public String getBroadcastId() {
        return prefs.getString(broadcastIdKey, "");
    }

    public void clearBroadcast() {
        setStreamKey("");
        setBroadcastId("");
    }

    public boolean hasNoBroadcast() {
        // True only when both are empty: a stream key alone or a broadcast id alone still counts
        // as a broadcast.
        if ("".equals(getStreamKey()) && "".equals(getBroadcastId())) return true;
        return false;
    }

    public void setLatestRx(final long rx) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(latestRxKey, rx);
        editor.commit();
    }

    public void setLatestTx(final long tx) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(latestTxKey, tx);
        editor.commit();
    }

    public long getLatestRx() {
        // 0 means no count has been stored yet.
        return prefs.getLong(latestRxKey, 0);
    }

    public long getLatestTx() {
        return prefs.getLong(latestTxKey, 0);
    }
}
