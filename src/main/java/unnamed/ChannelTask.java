/*
 * Looks up the channel of a token pair passed in directly. credential() is overridden to build
 * from these tokens, and run delegates the lookup to ListTask.myChannel.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.youtube.YouTube;

/**
 * The channel of a given token pair ("GetChannel", ChannelInfo). Called with the parts, the access
 * token and the refresh token.
 */
public class ChannelTask extends YoutubeTask {
    private final String accessToken;
    private final String refreshToken;

    public ChannelTask(Context context, String part, String accessToken, String refreshToken, AuthDialogs.ApiCallback callback) {
        super(context, "GetChannel", callback);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    @Override
    protected Credential credential() {
        // Built from the tokens the constructor received.
        return OAuthClient.buildCredential(accessToken).setRefreshToken(refreshToken);
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        return ListTask.myChannel(youtube);
    }
}
