/*
 * Read-only view over a YouTube Video model. Each getter returns null when the part it needs
 * (snippet, statistics or contentDetails) was not requested or not returned, so callers must check
 * for null.
 */
package unnamed;

import com.google.api.services.youtube.model.Video;

import java.math.BigInteger;

/**
 * A finished broadcast's video: its title, description, thumbnail and counts.
 */
public class VideoDetails extends ApiResponse {
    private final Video video;

    public VideoDetails(Video video) {
        this.video = video;
    }

    public String getVideoId() {
        return video.getId();
    }

    public String getTitle() {
        return video.getSnippet() == null ? null : video.getSnippet().getTitle();
    }

    public String getDescription() {
        return video.getSnippet() == null ? null : video.getSnippet().getDescription();
    }

    /**
     * The result is null unless the snippet carries a default-size thumbnail; other sizes are not
     * consulted.
     */
    public String getThumbnailUrl() {
        if (video.getSnippet() == null || video.getSnippet().getThumbnails() == null
                || video.getSnippet().getThumbnails().getDefault() == null)
            return null;
        return video.getSnippet().getThumbnails().getDefault().getUrl();
    }

    /**
     * The counts stay BigInteger, as the API model gives them, and are null when statistics was
     * not among the requested parts.
     */
    public BigInteger getViewCount() {
        return video.getStatistics() == null ? null : video.getStatistics().getViewCount();
    }

    public BigInteger getLikeCount() {
        return video.getStatistics() == null ? null : video.getStatistics().getLikeCount();
    }

    public BigInteger getDislikeCount() {
        return video.getStatistics() == null ? null : video.getStatistics().getDislikeCount();
    }

    /** ISO 8601, e.g. PT1M30S. */
    public String getDuration() {
        return video.getContentDetails() == null ? null : video.getContentDetails().getDuration();
    }
}
