/*
 * Inserts a new RTMP live stream with the given title, format and reusability through the YouTube
 * API. It returns where to push video: the ingestion address, the stream name and the backup
 * address, packed in a LiveStreamInfo whose last field is null. The privacy argument is not kept.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamContentDetails;
import com.google.api.services.youtube.model.LiveStreamSnippet;

/**
 * Creates a stream in a format ("720p", ...) with a title; reusable says whether the stream may be
 * used for more than one broadcast ("InsertStream", LiveStreamInfo with no broadcast).
 */
public class StreamTask extends YoutubeTask {
    private final String format;
    private final String title;
    private final boolean reusable;

    public StreamTask(Context context, String format, String privacy, String title, boolean reusable, AuthDialogs.ApiCallback callback) {
        super(context, "InsertStream", callback);
        this.format = format;
        this.title = title;
        this.reusable = reusable;
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        LiveStream stream = new LiveStream()
                .setSnippet(new LiveStreamSnippet().setTitle(title))
                .setCdn(new CdnSettings().setFormat(format).setIngestionType("rtmp"))
                .setContentDetails(new LiveStreamContentDetails().setIsReusable(reusable));
        // The part list names the three sections set above, so the server stores all of them and
        // returns the cdn section with its ingestion info filled in.
        stream = youtube.liveStreams().insert("snippet,cdn,contentDetails", stream).execute();
        IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
        // The answer's cdn and ingestion info are read without null checks.
        return new LiveStreamInfo(ingestion.getIngestionAddress(), ingestion.getStreamName(), ingestion.getBackupIngestionAddress(), null);
    }
}
