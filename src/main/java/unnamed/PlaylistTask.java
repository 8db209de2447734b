/*
 * Deletes the broadcast with the given id and reports the id and title it was handed.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;

/**
 * Deletes a broadcast from the user's list ("DeleteBroadcast"; value = its title). Called with the
 * broadcast id and its title.
 */
public class PlaylistTask extends YoutubeTask {
    private final String broadcastId;
    private final String title;

    public PlaylistTask(Context context, String broadcastId, String title, AuthDialogs.ApiCallback callback) {
        super(context, "DeleteBroadcast", callback);
        this.broadcastId = broadcastId;
        this.title = title;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        // delete returns no body, and a failed call throws, so the result is built only after a
        // successful delete.
        youtube.liveBroadcasts().delete(broadcastId).execute();
        return new StatusResult(broadcastId, title);
    }
}
