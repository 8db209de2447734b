/*
 * Static helpers, each of which opens a fresh StreamPrefs or credential store on
 * MainActivity.appContext, so that context must be set before any of them is called. The account
 * and server calls write through StreamPrefs. refresh loads the credential saved under the empty
 * user id, asks for a new access token and saves the result back.
 */
package unnamed;

import android.util.Log;

import com.dradalia.camerafi.liveice.MainActivity;
import com.google.api.client.auth.oauth2.Credential;

import java.io.IOException;

/**
 * The signed-in YouTube account as the app keeps it (StreamPrefs of the app's context): the
 * channel, the selected server, and the stored Google credential.
 */
public class UserSession {

    /** The channel id is the account's key (what getAccountEmail gives back). */
    public static void saveAccount(String channelTitle, String channelId, String thumbnailUrl) {
        new StreamPrefs(MainActivity.appContext).saveAccount(channelId, channelTitle, thumbnailUrl);
    }

    public static void setServer(String server) {
        new StreamPrefs(MainActivity.appContext).setSelectedServer(server);
    }

    public static String getAccountEmail() {
        return new StreamPrefs(MainActivity.appContext).getAccountEmail();
    }

    /** Renews the stored credential's access token with its refresh token, off the caller's thread. */
    public static void refresh() {
        new Thread() {
            @Override
            public void run() {
                SharedPreferencesCredentialStore store = new SharedPreferencesCredentialStore(MainActivity.appContext);
                Credential credential = OAuthClient.buildCredential(null);
                try {
                    // The credential is written back only when load found one and refreshToken
                    // reports a new token; an IOException is only logged, and the caller is never
                    // told about it.
                    if (store.load("", credential) && credential.refreshToken())
                        store.store2("", credential);
                } catch (IOException e) {
                    Log.d("bmw", "refresh failed: " + e.getMessage());
                }
            }
        }.start();
    }
}
