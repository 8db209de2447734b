/*
 * Moves the given broadcast to the complete state, which ends it on YouTube. It reports the
 * lifecycle status YouTube gives back together with the broadcast id.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;

/**
 * Ends a YouTube broadcast: moves it to "complete" ("CompleteTransition"). Called with the
 * credential setting and the broadcast's video id.
 */
public class LoginTask extends YoutubeTask {
    private final String videoId;

    public LoginTask(Context context, String credential, String videoId, AuthDialogs.ApiCallback callback) {
        super(context, "CompleteTransition", callback);
        this.videoId = videoId;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        // Only the status part is asked for, because the result needs only the lifecycle status
        // and the id.
        LiveBroadcast broadcast = youtube.liveBroadcasts().transition("complete", videoId, "status").execute();
        return new StatusResult(broadcast.getStatus().getLifeCycleStatus(), broadcast.getId());
    }
}
