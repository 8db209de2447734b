/*
 * Saves and restores an OAuth credential's access token, refresh token and expiry as entries of
 * one private preferences file, each key prefixed with the user id. store2 writes all three from a
 * credential, and load copies them back into a credential the caller has already built.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;

/**
 * Keeps a Google credential's tokens and expiry in the app's SharedPreferences, per user id.
 */
public class SharedPreferencesCredentialStore {
    private static final String FILE = "GoogleCredential";
    private final SharedPreferences prefs;

    public SharedPreferencesCredentialStore(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void store2(String userId, Credential credential) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(userId + "_access_token", credential.getAccessToken());
        editor.putString(userId + "_refresh_token", credential.getRefreshToken());
        // Without an expiry the old key is removed, so a later load leaves the credential's own
        // expiry alone instead of restoring a stale one.
        if (credential.getExpirationTimeMilliseconds() != null)
            editor.putLong(userId + "_expiration", credential.getExpirationTimeMilliseconds());
        else
            editor.remove(userId + "_expiration");
        // commit saves synchronously on the calling thread before returning.
        editor.commit();
    }

    /** Fills credential with the stored tokens; false when none are stored for userId. */
    public boolean load(String userId, Credential credential) {
        String accessToken = prefs.getString(userId + "_access_token", null);
        if (accessToken == null)
            return false;
        credential.setAccessToken(accessToken);
        credential.setRefreshToken(prefs.getString(userId + "_refresh_token", null));
        // Checked with contains because the 0 default of getLong would otherwise set an expiry at
        // the epoch.
        if (prefs.contains(userId + "_expiration"))
            credential.setExpirationTimeMilliseconds(prefs.getLong(userId + "_expiration", 0));
        return true;
    }
}
