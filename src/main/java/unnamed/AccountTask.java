/*
 * Runs one videos.list call for a single id, asking for snippet, statistics and content details,
 * and wraps the first match in VideoDetails. When no video has that id, the task's result is null.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoListResponse;

/**
 * Fetches a finished broadcast's video (title, description, thumbnail, counts) for the result
 * dialog ("GetLiveResult"). Called with the credential setting, the video id and the account.
 */
public class AccountTask extends YoutubeTask {
    private final String videoId;

    public AccountTask(Context context, String credential, String videoId, String accountName, AuthDialogs.ApiCallback callback) {
        super(context, "GetLiveResult", callback);
        this.videoId = videoId;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        VideoListResponse videos = youtube.videos().list("snippet,statistics,contentDetails").setId(videoId).execute();
        return videos.getItems() == null || videos.getItems().isEmpty() ? null : new VideoDetails(videos.getItems().get(0));
    }
}
