/*
 * Makes four YouTube calls in order: it inserts the broadcast, inserts an RTMP stream with the
 * same title, binds the stream to the broadcast, then reads the stream's ingestion details. As a
 * side effect it stores the broadcast's chat id in YoutubePrefs. The result carries the primary
 * and backup ingestion addresses, the stream name and the broadcast id. If any call fails, the
 * exception leaves run and nothing undoes the inserts already made.
 */
package unnamed;

import android.content.Context;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

/**
 * Creates a YouTube broadcast and its stream at the stored resolution, binds them and keeps the
 * broadcast's chat id ("InsertBroadcast", LiveStreamInfo). The start time is RFC 3339; empty
 * means now.
 */
public class BroadcastTask extends YoutubeTask {
    private final String title;
    private final String description;
    private final String privacy;
    private final String scheduledStartTime;
    private final boolean enableStats;

    public BroadcastTask(Context context, String accountName, String title, String description, String privacy,
                         String scheduledStartTime, boolean enableStats, AuthDialogs.ApiCallback callback) {
        super(context, "InsertBroadcast", callback);
        this.title = title;
        this.description = description;
        this.privacy = privacy;
        this.scheduledStartTime = scheduledStartTime;
        this.enableStats = enableStats;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        // A null start time also means now. Any other value must parse as RFC 3339, or
        // DateTime.parseRfc3339 throws and the task fails before any call is made.
        DateTime start = scheduledStartTime == null || scheduledStartTime.isEmpty()
                ? new DateTime(System.currentTimeMillis()) : DateTime.parseRfc3339(scheduledStartTime);
        // enableStats switches the monitor stream on or off. EventTask later reads that flag to
        // send a ready broadcast to testing before it goes live.
        LiveBroadcast broadcast = new LiveBroadcast()
                .setSnippet(new LiveBroadcastSnippet().setTitle(title).setDescription(description).setScheduledStartTime(start))
                .setStatus(new LiveBroadcastStatus().setPrivacyStatus(privacy))
                .setContentDetails(new LiveBroadcastContentDetails()
                        .setMonitorStream(new MonitorStreamInfo().setEnableMonitorStream(enableStats)));
        broadcast = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute();

        LiveStream stream = new LiveStream()
                .setSnippet(new LiveStreamSnippet().setTitle(title))
                .setCdn(new CdnSettings().setFormat(new StreamPrefs(context).getResolution()).setIngestionType("rtmp"));
        stream = youtube.liveStreams().insert("snippet,cdn", stream).execute();

        // Binding needs both server-assigned ids, so it can only follow the two inserts.
        youtube.liveBroadcasts().bind(broadcast.getId(), "id,contentDetails").setStreamId(stream.getId()).execute();
        // The chat id is read from the broadcast the API returned, not from the local object built
        // above.
        new YoutubePrefs(context).setChatId(broadcast.getSnippet().getLiveChatId());

        IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
        return new LiveStreamInfo(ingestion.getIngestionAddress(), ingestion.getStreamName(),
                ingestion.getBackupIngestionAddress(), broadcast.getId());
    }
}
