/*
 * Copies the id, title and default thumbnail URL out of a Channel at construction. A missing
 * snippet, thumbnail set or default thumbnail gives an empty string rather than null.
 */
package unnamed;

import com.google.api.services.youtube.model.Channel;

/**
 * The signed-in user's YouTube channel.
 */
public class ChannelInfo extends ApiResponse {
    private final String channelId;
    private final String channelTitle;
    private final String thumbnailUrl;

    public ChannelInfo(Channel channel) {
        channelId = channel.getId();
        // When the snippet is present but has no title, the title here is still null.
        channelTitle = channel.getSnippet() == null ? "" : channel.getSnippet().getTitle();
        thumbnailUrl = channel.getSnippet() == null || channel.getSnippet().getThumbnails() == null
                || channel.getSnippet().getThumbnails().getDefault() == null
                ? "" : channel.getSnippet().getThumbnails().getDefault().getUrl();
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
