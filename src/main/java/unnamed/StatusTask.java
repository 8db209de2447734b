/*
 * Asks the YouTube API for the status part of one broadcast and returns its life-cycle status as
 * the StatusResult message, with the broadcast id as the value. The credential comes from
 * YoutubeTask, not from the accessToken argument.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

/**
 * A broadcast's life-cycle status ("GetStatus"; message e.g. "live", "complete"). Called with the
 * broadcast id and a token.
 */
public class StatusTask extends YoutubeTask {
    private final String broadcastId;

    public StatusTask(Context context, String broadcastId, String accessToken, AuthDialogs.ApiCallback callback) {
        super(context, "GetStatus", callback);
        this.broadcastId = broadcastId;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        LiveBroadcastListResponse list = youtube.liveBroadcasts().list("status").setId(broadcastId).execute();
        // An id that matches nothing yields no items, which is reported as an empty message rather
        // than as an error.
        String status = list.getItems() == null || list.getItems().isEmpty() ? "" : list.getItems().get(0).getStatus().getLifeCycleStatus();
        return new StatusResult(status, broadcastId);
    }
}
