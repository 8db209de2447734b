/*
 * Lists one page of the user's broadcasts filtered by status and scans it for an exact title
 * match. It returns the next page token and the matching id, so a caller can ask again with that
 * token until a match appears or the token comes back empty.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

/**
 * Looks through one page of the user's broadcasts in a state ("upcoming") for one with the title
 * ("GetUpcoming"; message = the next page's token or "", value = the broadcast's id or "").
 * Called with the parts, the state, the title, the page size and the page token.
 */
public class UpcomingTask extends YoutubeTask {
    private final String part;
    private final String broadcastStatus;
    private final String title;
    private final long maxResults;
    private final String pageToken;

    public UpcomingTask(Context context, String part, String broadcastStatus, String title, long maxResults,
                        String pageToken, AuthDialogs.ApiCallback callback) {
        super(context, "GetUpcoming", callback);
        this.part = part;
        this.broadcastStatus = broadcastStatus;
        this.title = title;
        this.maxResults = maxResults;
        this.pageToken = pageToken;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        LiveBroadcastListResponse list = youtube.liveBroadcasts().list(part).setBroadcastStatus(broadcastStatus)
                .setMaxResults(maxResults).setPageToken(pageToken).execute();
        String id = "";
        // When several broadcasts on the page share the title, the last one wins because the loop
        // keeps overwriting id; a null title never matches anything.
        if (list.getItems() != null)
            for (LiveBroadcast broadcast : list.getItems())
                if (broadcast.getSnippet() != null && title != null && title.equals(broadcast.getSnippet().getTitle()))
                    id = broadcast.getId();
        // An empty message means this was the last page.
        return new StatusResult(list.getNextPageToken() == null ? "" : list.getNextPageToken(), id);
    }
}
