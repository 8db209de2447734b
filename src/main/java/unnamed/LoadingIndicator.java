/*
 * Measures the bytes this app has received and sent since a baseline. refresh stores the current
 * totals for the app's uid as the baseline in StreamPrefs, and getSizes subtracts that baseline
 * from fresh totals. Because the baseline lives in the preferences, a new instance with the same
 * prefs continues the same count.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Counts the app's network traffic during a broadcast: the totals when the broadcast was created
 * are kept in the stream preferences (latestRx/latestTx), and getSizes gives the bytes received
 * and sent since then.
 */
public class LoadingIndicator {
    private int uid;
    private StreamPrefs prefs;
    private int progress;

    public LoadingIndicator(Context context, StreamPrefs prefs) {
        this.uid = context.getApplicationInfo().uid;
        this.prefs = prefs;
    }

    /** Showing the indicator starts the count from the current totals. */
    public void setVisible(boolean visible) {
        // Hiding does nothing, and the baseline stays where it was.
        if (visible) refresh();
    }

    public void refresh() {
        TrafficSnapshot now = new TrafficSnapshot(uid);
        prefs.setLatestRx(now.rxBytes);
        prefs.setLatestTx(now.txBytes);
        progress = 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** [received, sent] bytes since the last refresh; with restart the count starts again. */
    public ArrayList<Long> getSizes(boolean restart) {
        TrafficSnapshot now = new TrafficSnapshot(uid);
        ArrayList<Long> sizes = new ArrayList<Long>();
        // Clamped at 0 for when the current total is below the stored baseline: with a baseline of
        // 5000 and a total of 1200 now, the result is 0 rather than -3800.
        sizes.add(Math.max(0, now.rxBytes - prefs.getLatestRx()));
        sizes.add(Math.max(0, now.txBytes - prefs.getLatestTx()));
        // The sizes are taken before the reset, so this call still reports the bytes up to now and
        // the next call counts from here.
        if (restart) refresh();
        return sizes;
    }
}
