/*
 * Sets a video's custom thumbnail by uploading the file as image/jpeg through the YouTube
 * thumbnails API. It returns the video id as the message and the default thumbnail's URL as the
 * value.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.http.FileContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ThumbnailSetResponse;

import java.io.File;

/**
 * Uploads a JPEG as a video's thumbnail ("UploadThumbnail"; the value is the new default
 * thumbnail's address). Called with the video id, a token and the file.
 */
public class UploadTask extends YoutubeTask {
    private final String videoId;
    private final File file;

    public UploadTask(Context context, String videoId, String accessToken, File file, AuthDialogs.ApiCallback callback) {
        super(context, "UploadThumbnail", callback);
        this.videoId = videoId;
        this.file = file;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        ThumbnailSetResponse response = youtube.thumbnails().set(videoId, new FileContent("image/jpeg", file)).execute();
        // The value is an empty string when the answer has no items or the first item has no
        // default size, so callers never receive null here.
        String url = response.getItems() == null || response.getItems().isEmpty() || response.getItems().get(0).getDefault() == null
                ? "" : response.getItems().get(0).getDefault().getUrl();
        return new StatusResult(videoId, url);
    }
}
