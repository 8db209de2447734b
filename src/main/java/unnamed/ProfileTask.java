/*
 * Signs in with an account picked on the device. credential() fetches the account's token through
 * GoogleAuthUtil and keeps the resulting Credential in a field. run reads the account's channel
 * with ListTask.myChannel and only then stores that credential through
 * SharedPreferencesCredentialStore. run therefore relies on credential() having been called first
 * on the same task.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.youtube.YouTube;

/**
 * The picked account's channel after the account picker ("GetProfileOriginal"). The account's
 * token comes from Google's account sign-in on the device (GoogleAuthUtil); once the channel is
 * read it is stored as the signed-in user's credential, which the other tasks use.
 */
public class ProfileTask extends YoutubeTask {
    private final String accountName;
    /**
     * Set by credential() and read by run, which stores it.
     */
    private Credential credential;

    public ProfileTask(Context context, String accountName, AuthDialogs.ApiCallback callback) {
        super(context, "GetProfileOriginal", callback);
        this.accountName = accountName;
    }

    @Override
    protected Credential credential() {
        try {
            credential = OAuthClient.buildCredential(GoogleAuthUtil.getToken(context, accountName, "oauth2:" + OAuthClient.SCOPE));
        } catch (Exception e) {
            // Any failure to get the token is logged, and null is returned instead of a
            // credential.
            Log.d("bmw", "getToken failed: " + e);
            return null;
        }
        return credential;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        ApiResponse channel = ListTask.myChannel(youtube);
        // Runs after myChannel, so an account without a channel throws first and nothing is
        // stored.
        new SharedPreferencesCredentialStore(context).store2("", credential);
        return channel;
    }
}
