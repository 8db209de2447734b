/*
 * Holds one page of a live chat with the token and the wait for the next page. Missing fields are
 * filled in, so callers need no null checks on the list or the interval.
 */
package unnamed;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a YouTube live chat, with the token and the wait (ms) for the next page.
 */
public class LiveChatResult extends ApiResponse {
    private final List<LiveChatMessage> messages;
    private final String pageToken;
    private final long pollingInterval;

    public LiveChatResult(LiveChatMessageListResponse response) {
        // When there are no items the list is empty rather than null.
        messages = response.getItems() == null ? new ArrayList<LiveChatMessage>() : response.getItems();
        pageToken = response.getNextPageToken();
        // A missing interval becomes 0 ms.
        pollingInterval = response.getPollingIntervalMillis() == null ? 0 : response.getPollingIntervalMillis();
    }

    public List<LiveChatMessage> getMessages() {
        return messages;
    }

    public String getPageToken() {
        return pageToken;
    }

    public long getPollingInterval() {
        return pollingInterval;
    }
}
