/*
 * Exercises BroadcastLogger and DeviceInfoLogger against ReplacementServer, which keeps what they
 * send. insertLive's fields are read back from the server's recorded inserts, and the device log
 * is compared with the encoding the test computes itself. checkFacebookEnabled is called three
 * times, and each answer is awaited by the list's size because the calls finish off the test
 * thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.LiveTestBase.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The maker's servers through BroadcastLogger and DeviceInfoLogger. */
@RunWith(RobolectricTestRunner.class)
public class NetMakerTest extends NetTestBase {

    @Test
    public void liveLogIsInsertedAndFacebookSwitchIsRead() throws Exception {
        new BroadcastLogger(context).insertLive("vid1", "Youtube", "720p", "public", "Chan", "Match",
                "https://www.youtube.com/watch?v=vid1", "", "0");
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return server.liveLogInserts().size() == 1;
            }
        });
        // Fields arrive under capitalised keys: the first argument as Id, the sixth as Title.
        Map<String, String> insert = server.liveLogInserts().get(0);
        assertEquals("vid1", insert.get("Id"));
        assertEquals("Match", insert.get("Title"));

        final List<Boolean> answers = new ArrayList<Boolean>();
        BroadcastLogger.FacebookEnabledListener listener = new BroadcastLogger.FacebookEnabledListener() {
            public void onEnabledChecked(boolean enabled) {
                answers.add(enabled);
            }
        };
        // The switch is turned off only after this first check is sent, so its answer is not
        // asserted; the second check must read it as false.
        new BroadcastLogger(context).checkFacebookEnabled(listener);
        server.setFacebookEnabled(false);
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return answers.size() == 1;
            }
        });
        new BroadcastLogger(context).checkFacebookEnabled(listener);
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return answers.size() == 2;
            }
        });
        assertFalse(answers.get(1));

        // No server: a network failure reads as "not enabled".
        server.stop();
        new BroadcastLogger(context).checkFacebookEnabled(listener);
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return answers.size() == 3;
            }
        });
        assertFalse(answers.get(2));
    }

    @Test
    public void deviceLogArrivesEncoded() throws Exception {
        // Logging with 7 must send "07|" followed by the system info, encoded with the Camera key,
        // as computed below.
        DeviceInfoLogger.logDeviceInfo(7, null);
        await(new LiveTestBase.Condition() {
            public boolean holds() {
                return server.deviceLogs().size() == 1;
            }
        });
        assertEquals(new LogEncoder("Camera").encode("07|" + DeviceInfoLogger.buildSystemInfo()), server.deviceLogs().get(0));
    }
}
