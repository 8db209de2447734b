/*
 * Captures a uid's total sent and received byte counts once, at construction.
 */
package unnamed;

import android.net.TrafficStats;

public class TrafficSnapshot {
    public long txBytes = 0;
    public long rxBytes = 0;

    public TrafficSnapshot(int uid) {
        txBytes = TrafficStats.getUidTxBytes(uid);
        rxBytes = TrafficStats.getUidRxBytes(uid);
    }
}
