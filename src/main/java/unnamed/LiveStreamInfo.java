/*
 * Immutable holder for the four values a new broadcast needs to start streaming. The constructor
 * takes rtmpUrl, streamKey, backupUrl and broadcastId in that order, and because all four are
 * strings, two swapped arguments still compile.
 */
package unnamed;

/**
 * Where to send a new YouTube broadcast's stream: the ingestion address, the stream key, the
 * backup address, and the broadcast's id.
 */
public class LiveStreamInfo extends ApiResponse {
    private final String rtmpUrl;
    private final String streamKey;
    private final String backupUrl;
    private final String broadcastId;

    public LiveStreamInfo(String rtmpUrl, String streamKey, String backupUrl, String broadcastId) {
        this.rtmpUrl = rtmpUrl;
        this.streamKey = streamKey;
        this.backupUrl = backupUrl;
        this.broadcastId = broadcastId;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getBroadcastId() {
        return broadcastId;
    }
}
