/*
 * Reads the liveStreamingDetails part of one video and reports its concurrent viewer count as
 * text, paired with the video id.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

/**
 * A live video's current viewer count ("GetCurrentViewers"; message "" when YouTube gives none).
 * Called with the video id and a token.
 */
public class InfoTask extends YoutubeTask {
    private final String videoId;

    public InfoTask(Context context, String videoId, String accessToken, AuthDialogs.ApiCallback callback) {
        super(context, "GetCurrentViewers", callback);
        this.videoId = videoId;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        VideoListResponse list = youtube.videos().list("liveStreamingDetails").setId(videoId).execute();
        // An empty or missing item list leaves video null, which the next check turns into the
        // empty message instead of a failure.
        Video video = list.getItems() == null || list.getItems().isEmpty() ? null : list.getItems().get(0);
        // A video that isn't live has no details, and YouTube can leave the count out; both give
        // the empty message.
        if (video == null || video.getLiveStreamingDetails() == null || video.getLiveStreamingDetails().getConcurrentViewers() == null)
            return new StatusResult("", videoId);
        // concurrentViewers is a BigInteger, so toString gives its decimal digits, e.g. 1234
        // becomes "1234".
        return new StatusResult(video.getLiveStreamingDetails().getConcurrentViewers().toString(), videoId);
    }
}
