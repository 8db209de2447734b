/*
 * Looks up the channel that belongs to a given access token. credential() builds the credential
 * from that token, and run asks YouTube for the caller's own channel. myChannel is static so that
 * ProfileTask can use it too.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ChannelListResponse;

import java.io.IOException;

/**
 * The channel of a just granted access token, after the device sign-in ("GetProfile"). Called with
 * the account name and the access token.
 */
public class ListTask extends YoutubeTask {
    private final String accessToken;

    public ListTask(Context context, String accountName, String accessToken, AuthDialogs.ApiCallback callback) {
        super(context, "GetProfile", callback);
        this.accessToken = accessToken;
    }

    @Override
    protected Credential credential() {
        // The YouTube calls of this task are signed with the token handed to the constructor.
        return OAuthClient.buildCredential(accessToken);
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        return myChannel(youtube);
    }

    static ChannelInfo myChannel(YouTube youtube) throws IOException {
        // mine=true limits the list to the channels of the token's owner, and only the first of
        // them is kept.
        ChannelListResponse channels = youtube.channels().list("snippet").setMine(true).execute();
        // An account with no channel fails the task with an IOException instead of returning an
        // empty result.
        if (channels.getItems() == null || channels.getItems().isEmpty())
            throw new IOException("The account has no YouTube channel.");
        return new ChannelInfo(channels.getItems().get(0));
    }
}
