/*
 * Lists videos by id with the requested parts and wraps the first item in VideoDetails. When the
 * id matches nothing the result is null, which YoutubeTask still passes to onTaskResult as a
 * success, so callbacks must accept a null response.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoListResponse;

/**
 * Reads the given parts of a video (the answer is reported under the action's name, VideoDetails).
 * Called with the video id, the parts, the most results wanted and the action.
 */
public class VideoTask extends YoutubeTask {
    private final String videoId;
    private final String part;
    private final int maxResults;

    public VideoTask(Context context, String videoId, String part, int maxResults, String action, AuthDialogs.ApiCallback callback) {
        super(context, action, callback);
        this.videoId = videoId;
        this.part = part;
        this.maxResults = maxResults;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        VideoListResponse list = youtube.videos().list(part).setId(videoId).setMaxResults((long) maxResults).execute();
        return list.getItems() == null || list.getItems().isEmpty() ? null : new VideoDetails(list.getItems().get(0));
    }
}
