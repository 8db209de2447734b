/*
 * Fetches one page of a live chat's messages with their ids, content and authors. It wraps the
 * page in a LiveChatResult, whose page token and interval drive the next call.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;

/**
 * One page of a YouTube live chat ("GetLiveChat", LiveChatResult). Called with the credential
 * setting, the page token (null for the first page) and the chat id.
 */
public class LiveChatLoadTask extends YoutubeTask {
    private final String pageToken;
    private final String chatId;

    public LiveChatLoadTask(Context context, String credential, String pageToken, String chatId, AuthDialogs.ApiCallback callback) {
        super(context, "GetLiveChat", callback);
        this.pageToken = pageToken;
        this.chatId = chatId;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        // A null page token leaves the parameter out of the request, so YouTube returns the first
        // page.
        return new LiveChatResult(youtube.liveChatMessages().list(chatId, "id,snippet,authorDetails").setPageToken(pageToken).execute());
    }
}
