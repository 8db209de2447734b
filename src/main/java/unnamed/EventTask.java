/*
 * The polling loop runs inside the task's run on its worker thread and shares EventInfo's stopped
 * flag with the UI, with await both spacing the rounds and ending the loop. Broadcast transitions
 * and the end go out through report under fixed names, deletion reaches onChatClosed on the main
 * thread, and onPostExecute passes on only errors. setEnabled pauses polling without ending the
 * loop.
 */
package unnamed;

import android.content.Context;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStreamListResponse;

/**
 * Watches a live event until it is stopped or the broadcast ends. Each round reads the broadcast
 * and its bound stream: a ready broadcast whose stream is active goes to testing (when its monitor
 * stream is on) or live, a testing one goes live ("LiveTransition"); a live broadcast whose stream
 * has stopped is reported once ("AlmostEndTransition"); a complete or revoked one ends the watch
 * ("EndTransition"); a deleted one closes the event (onChatClosed). While disabled, rounds skip.
 */
public class EventTask extends YoutubeTask {
    private final String videoId;
    private final EventInfo info;
    /**
     * volatile so that a change made on another thread is seen by the loop in its next round.
     */
    private volatile boolean enabled = true;

    public EventTask(Context context, String videoId, EventInfo info, AuthDialogs.ApiCallback callback) {
        super(context, "LiveEvent", callback);
        this.videoId = videoId;
        this.info = info;
    }

    public void setEnabled(boolean state) {
        enabled = state;
    }

    /** A stopped event's task is finished for TaskManager, so the next event can start at once. */
    @Override
    public boolean isRunning() {
        return super.isRunning() && !info.isStopped();
    }

    @Override
    protected ApiResponse run(YouTube youtube) throws Exception {
        boolean almostEndReported = false;
        // The first round runs at once with wait 0, and each later round waits POLL_INTERVAL_MS. A
        // continue still runs the update step, so a disabled task still waits 3000 ms per skipped
        // round. Once the event is stopped, await returns false and the loop ends.
        for (long wait = 0; info.await(wait); wait = EventInfo.POLL_INTERVAL_MS) {
            if (!enabled)
                continue;
            LiveBroadcastListResponse list = youtube.liveBroadcasts().list("id,status,contentDetails").setId(videoId).execute();
            if (list.getItems() == null || list.getItems().isEmpty()) {
                closed();
                return null;
            }
            LiveBroadcast broadcast = list.getItems().get(0);
            String status = broadcast.getStatus().getLifeCycleStatus();
            if ("complete".equals(status) || "revoked".equals(status)) {
                report("EndTransition", new StatusResult(status, videoId));
                return null;
            }
            String streamStatus = streamStatus(youtube, broadcast.getContentDetails().getBoundStreamId());
            boolean active = "active".equals(streamStatus);
            // For example, ready with the monitor on goes to testing, while ready with the monitor
            // off, or testing, goes to live. Nothing changes while the stream is not active.
            if (active && ("ready".equals(status) || "testing".equals(status))) {
                boolean monitor = broadcast.getContentDetails().getMonitorStream() != null
                        && Boolean.TRUE.equals(broadcast.getContentDetails().getMonitorStream().getEnableMonitorStream());
                String next = "ready".equals(status) && monitor ? "testing" : "live";
                broadcast = youtube.liveBroadcasts().transition(next, videoId, "status").execute();
                report("LiveTransition", new StatusResult(broadcast.getStatus().getLifeCycleStatus(), videoId));
            } else if ("live".equals(status) && !active && !almostEndReported) {
                almostEndReported = true;
                report("AlmostEndTransition", new StatusResult(status, videoId));
            }
        }
        return null;
    }

    /**
     * Returns null when the broadcast has no bound stream, or when the stream or its status is
     * missing; null never counts as active.
     */
    private String streamStatus(YouTube youtube, String streamId) throws Exception {
        if (streamId == null)
            return null;
        LiveStreamListResponse streams = youtube.liveStreams().list("status").setId(streamId).execute();
        if (streams.getItems() == null || streams.getItems().isEmpty() || streams.getItems().get(0).getStatus() == null)
            return null;
        return streams.getItems().get(0).getStatus().getStreamStatus();
    }

    private void closed() {
        // Posted to the main looper, so onChatClosed runs on the main thread rather than the
        // polling thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onChatClosed();
            }
        });
    }

    /** The watch's own end is no answer; only its reports and errors reach the callback. */
    @Override
    protected void onPostExecute(ApiResponse response) {
        if (hasError())
            super.onPostExecute(response);
    }
}
