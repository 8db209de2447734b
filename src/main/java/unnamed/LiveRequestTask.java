/*
 * Builds a live chat ban for one channel in one chat and inserts it. It then reports the ban type
 * YouTube recorded together with the id of the new ban.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.model.ChannelProfileDetails;
import com.google.api.services.youtube.model.LiveChatBan;
import com.google.api.services.youtube.model.LiveChatBanSnippet;
import com.google.api.services.youtube.YouTube;

import java.math.BigInteger;

/**
 * Blocks a chat author in the broadcast's live chat ("InsertChatBans"): request type 0 for good,
 * any other for TEMPORARY_BAN_SECONDS. Called with the credential setting, the chat id, the type
 * and the author's channel id.
 */
public class LiveRequestTask extends YoutubeTask {
    /**
     * Length of a temporary ban in seconds: 300, which is five minutes.
     */
    public static final long TEMPORARY_BAN_SECONDS = 300;

    private final String chatId;
    private final int requestType;
    private final String channelId;

    public LiveRequestTask(Context context, String credential, String chatId, int requestType, String channelId, AuthDialogs.ApiCallback callback) {
        super(context, "InsertChatBans", callback);
        this.chatId = chatId;
        this.requestType = requestType;
        this.channelId = channelId;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        LiveChatBanSnippet snippet = new LiveChatBanSnippet().setLiveChatId(chatId)
                .setBannedUserDetails(new ChannelProfileDetails().setChannelId(channelId));
        // Only 0 means permanent; any other value, such as 1 or -1, gives a 300-second temporary
        // ban.
        if (requestType == 0)
            snippet.setType("permanent");
        else
            snippet.setType("temporary").setBanDurationSeconds(BigInteger.valueOf(TEMPORARY_BAN_SECONDS));
        LiveChatBan ban = youtube.liveChatBans().insert("snippet", new LiveChatBan().setSnippet(snippet)).execute();
        // The type is read back from the inserted ban, so it shows what YouTube stored.
        return new StatusResult(ban.getSnippet().getType(), ban.getId());
    }
}
