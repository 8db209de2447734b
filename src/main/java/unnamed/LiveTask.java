/*
 * Edits one field of the broadcast whose id BroadcastPrefs holds. It reads the broadcast, changes
 * its privacy status or its title, writes it back and reports the value YouTube returns. The id is
 * read from the preferences when the task runs, so it has to be stored before then.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

import java.io.IOException;

/**
 * Changes the stored broadcast's "Title" or "Privacy" on YouTube ("Update"; the StatusResult's
 * value is what the server now holds). Called with the account name, its token, the property and
 * the new value.
 */
public class LiveTask extends YoutubeTask {
    private final String property;
    private final String value;

    public LiveTask(Context context, String accountName, String accessToken, String property, String value, AuthDialogs.ApiCallback callback) {
        super(context, "Update", callback);
        this.property = property;
        this.value = value;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        String broadcastId = new BroadcastPrefs(context).getBroadcastId();
        LiveBroadcastListResponse list = youtube.liveBroadcasts().list("id,snippet,status").setId(broadcastId).execute();
        // An unknown or deleted broadcast id fails the task with an IOException that names the id.
        if (list.getItems() == null || list.getItems().isEmpty())
            throw new IOException("No broadcast " + broadcastId);
        LiveBroadcast broadcast = list.getItems().get(0);
        // Only "Privacy" selects the privacy status; any other property, "Title" included, sets
        // the title.
        if ("Privacy".equals(property))
            broadcast.getStatus().setPrivacyStatus(value);
        else
            broadcast.getSnippet().setTitle(value);
        // The update replaces every field of the snippet and status parts, so the whole broadcast
        // read above is sent back with just the one field changed.
        broadcast = youtube.liveBroadcasts().update("snippet,status", broadcast).execute();
        // The value is taken from the server's reply, so if YouTube altered the value, the result
        // shows what YouTube now holds.
        String now = "Privacy".equals(property) ? broadcast.getStatus().getPrivacyStatus() : broadcast.getSnippet().getTitle();
        return new StatusResult(property, now);
    }
}
