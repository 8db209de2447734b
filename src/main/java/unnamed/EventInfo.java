/*
 * Shared between the screen and its EventTask: start clears the stopped flag and asks TaskManager
 * for a task, stop sets the flag and wakes the waiting task, and the task sleeps between rounds in
 * await. Every access to stopped is synchronized on this object, so the flag and the wake-up stay
 * consistent.
 */
package unnamed;

import android.content.Context;

/**
 * The live event of the current YouTube broadcast: while started, an EventTask watches the
 * broadcast and its stream every POLL_INTERVAL_MS, takes the broadcast live once the stream
 * arrives, and reports the end to the callback.
 */
public class EventInfo {
    public static final long POLL_INTERVAL_MS = 3000;

    private final Context context;
    private final String videoId;
    private final AuthDialogs.ApiCallback callback;
    private boolean stopped;

    public EventInfo(Context context, String credential, String videoId, AuthDialogs.ApiCallback callback) {
        this.context = context;
        this.videoId = videoId;
        this.callback = callback;
    }

    public void start() {
        synchronized (this) {
            stopped = false;
        }
        TaskManager.getInstance().startEventRequest(context, videoId, this, callback);
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    /** Waits up to ms; false once the event is stopped. */
    synchronized boolean await(long ms) throws InterruptedException {
        // wait(0) would block until notified, so a zero delay skips waiting altogether. stop's
        // notifyAll cuts any pending wait short.
        if (!stopped && ms > 0)
            wait(ms);
        return !stopped;
    }
}
